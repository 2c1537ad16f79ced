/*
 * Binds each room to a row showing its name and its device count.
 */
package com.velrivik.tsmart.user.adapter

import android.content.Context
import android.widget.TextView
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import com.velrivik.tsmart.user.R

class MoveToRoomAdapter(context: Context, list: List<FamilyRoomEntity>) :
    BaseRvAdapter<FamilyRoomEntity>(context, list) {
    override fun getLayoutViewId(viewType: Int): Int = R.layout.user_item_move_to_room
    override fun convert(h: BaseRvHolder?, entity: FamilyRoomEntity?, position: Int) {
        h?.getView<TextView>(R.id.text_room_name)?.text = entity?.roomName
        // The user_device_num string is used as a format pattern filled with deviceNum; a null
        // count is formatted as the text null.
        h?.getView<TextView>(R.id.text_device_num)?.text = String.format(context.getString(R.string.user_device_num), entity?.deviceNum)

    }

}
