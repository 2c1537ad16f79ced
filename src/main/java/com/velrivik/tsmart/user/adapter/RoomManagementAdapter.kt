package com.velrivik.tsmart.user.adapter

import android.content.Context
import android.widget.TextView
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import com.velrivik.tsmart.user.R

/**
 * @Description  房间管理列表：房间名和设备数
 */
class RoomManagementAdapter(context: Context, list: List<FamilyRoomEntity>) :
    BaseRvAdapter<FamilyRoomEntity>(context, list) {
    override fun getLayoutViewId(viewType: Int): Int = R.layout.user_item_room_management
    override fun convert(h: BaseRvHolder?, entity: FamilyRoomEntity?, position: Int) {
        h?.getView<TextView>(R.id.tv_room_name)?.text = entity?.roomName
        // user_device_num is a format string filled with the device count; a null count is
        // formatted as "null".
        h?.getView<TextView>(R.id.tv_device_num)?.text = String.format(context.getString(R.string.user_device_num), entity?.deviceNum)
    }
}
