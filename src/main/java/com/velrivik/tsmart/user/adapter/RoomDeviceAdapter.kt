/*
 * Lists a room's devices with an optional add or remove button on each row. The type passed in
 * picks the mode: 0 removes devices, any other value adds them, and 1 also shows each device's
 * current room. Button taps are forwarded to the registered OnRoomDeviceOperationListener with the
 * row position.
 */
package com.velrivik.tsmart.user.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.utils.TranslateUtils
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.user.R

class RoomDeviceAdapter(context: Context, list: List<TBDevice>, private var type: Int) :
    BaseRvAdapter<TBDevice>(context, list) {

    /**
     * Until this is set, convert leaves the operation icon's visibility untouched, so
     * setFamilyEntity should run before rows bind.
     */
    private var mFamilyEntity: FamilyEntity? = null

    override fun getLayoutViewId(viewType: Int): Int = R.layout.user_item_room_device_list

    override fun convert(holder: BaseRvHolder?, t: TBDevice?, position: Int) {
        val imageOperation = holder?.getView<ImageView>(R.id.image_operation)
        mFamilyEntity?.let {
            // Only userType 0 or 3 gets the button; other user types have it hidden.
            if (it.userType == 0 || it.userType == 3) {
                imageOperation?.visibility = View.VISIBLE
                imageOperation?.setImageResource(
                    if (type == 0) R.drawable.mine_delete_icon else R.drawable.menu_add_icon
                )
                // The position is captured at bind time. The listener itself is read at tap time,
                // so it may be set after binding.
                imageOperation?.setOnClickListener {
                    if (type == 0) {
                        mOnRoomDeviceOperationListener?.onRemoveDevice(position)
                    } else {
                        mOnRoomDeviceOperationListener?.onAddDevice(position)
                    }
                }
            } else {
                imageOperation?.visibility = View.GONE
            }
        }

        holder?.getView<TextView>(R.id.tv_device_name)?.let {
            it.text = TranslateUtils.getDeviceName(context, data[position].getDeviceName())
        }

        holder?.getView<TextView>(R.id.tv_room_name)?.let {
            it.text = if (type == 1) {
                data[position].getRoomName()
            } else {
                ""
            }
        }
    }

    interface OnRoomDeviceOperationListener {

        fun onAddDevice(position: Int)

        fun onRemoveDevice(position: Int)
    }

    private var mOnRoomDeviceOperationListener: OnRoomDeviceOperationListener? = null

    fun setFamilyEntity(entity: FamilyEntity) {
        this.mFamilyEntity = entity
    }

    fun setOnRoomDeviceOperationListener(listener: OnRoomDeviceOperationListener) {
        this.mOnRoomDeviceOperationListener = listener
    }

}
