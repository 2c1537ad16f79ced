/*
 * Renders each family device as a single row that shows only its device name.
 */
package com.velrivik.tsmart.user.adapter

import android.content.Context
import android.widget.TextView
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.user.R

class FamilyDeviceAdapter(context: Context, list: List<TBDevice>) :
    BaseRvAdapter<TBDevice>(context, list) {
    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.user_layout_family_device_item
    }
    override fun convert(h: BaseRvHolder?, entity: TBDevice?, position: Int) {
        val tvTitle = h?.getView<TextView>(R.id.tv_title)
        // A null entity or device name sets the title to null, which a TextView shows as empty.
        tvTitle?.text = entity?.deviceName
    }

}
