/*
 * Shows each device in a room as a single title holding its translated name; a null entity passes
 * a null name to the translation.
 */
package com.velrivik.smartlib.adapter

import android.content.Context
import android.widget.TextView
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.utils.TranslateUtils
import com.velrivik.smartlib.R
import com.velrivik.tsmart.cloud.entity.TBDevice

class RoomDeviceAdapter(
    context: Context,
    list: List<TBDevice>
) : BaseRvAdapter<TBDevice>(context, list) {

    /**
     * Keeps the constructor's context so convert can use it to translate device names.
     */
    private var mContext: Context = context

    override fun getLayoutViewId(viewType: Int): Int = R.layout.smart_layout_room_device_item

    override fun convert(h: BaseRvHolder?, entity: TBDevice?, position: Int) {
        h?.getView<TextView>(R.id.tv_title)?.text = TranslateUtils.getDeviceName(
            mContext,
            entity?.deviceName
        )
    }


}
