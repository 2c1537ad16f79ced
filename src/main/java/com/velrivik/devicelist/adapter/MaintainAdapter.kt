package com.velrivik.devicelist.adapter

import android.content.Context
import android.widget.TextView
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.tsmart.cloud.entity.MaintainEntity
import com.velrivik.tsmart.devicelist.R

/** A repair point: name, address and phone. */
class MaintainAdapter(context: Context, list: List<MaintainEntity>) : BaseRvAdapter<MaintainEntity>(context, list) {
    override fun getLayoutViewId(viewType: Int): Int = R.layout.device_list_item_maintain

    /**
     * A null holder skips binding. A null entity sets the three texts to null, which shows them
     * empty.
     */
    override fun convert(h: BaseRvHolder?, entity: MaintainEntity?, position: Int) {
        h?.getView<TextView>(R.id.tv_maintain_name)?.text = entity?.name
        h?.getView<TextView>(R.id.tv_maintain_address)?.text = entity?.address
        h?.getView<TextView>(R.id.tv_maintain_phone)?.text = entity?.phone
    }
}
