package com.velrivik.tsmart.user.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.entity.LocalRoomEntity

/**
 * @Description  新增家庭/房间时的房间选择列表；showAdd 时末尾多一行“添加房间”
 */
class FamilyRoomAdapter(context: Context, list: List<LocalRoomEntity>, private val showAdd: Boolean) :
    BaseRvAdapter<LocalRoomEntity>(context, list) {
    companion object {
        const val TYPE_NORMAL = 0
        const val TYPE_ADD = 1
    }

    override fun getLayoutViewId(viewType: Int): Int = R.layout.user_item_family_room

    /**
     * The add row is always the last position and only exists with showAdd: 3 rooms give itemCount
     * 4, and position 3 is TYPE_ADD.
     */
    override fun getItemViewType(position: Int): Int =
        if (showAdd && position == itemCount - 1) TYPE_ADD else TYPE_NORMAL

    /**
     * The add row has no entry in data, so data.size stays the number of rooms.
     */
    override fun getItemCount(): Int = if (showAdd) super.getItemCount() + 1 else super.getItemCount()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRvHolder =
        if (viewType == TYPE_ADD)
            BaseRvHolder(LayoutInflater.from(context).inflate(R.layout.user_item_family_room_add, parent, false))
        else super.onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(h: BaseRvHolder, position: Int) {
        // The add row has no data entry, so super.onBindViewHolder, which would read data at that
        // position, is skipped for it.
        if (getItemViewType(position) == TYPE_ADD) {
            h.itemView.setOnClickListener { mOnClickAddRoomListener?.onAddRoom() }
        } else {
            super.onBindViewHolder(h, position)
            h.itemView.setOnClickListener {
                // Flips the room's check; notifyItemChanged rebinds the row so convert shows the
                // new state.
                data[position].mSelector = !data[position].mSelector
                notifyItemChanged(position)
            }
        }
    }

    override fun convert(h: BaseRvHolder?, entity: LocalRoomEntity?, position: Int) {
        h?.getView<TextView>(R.id.tv_room_name)?.text = entity?.mRoomName
        // A null entity or flag shows as unchecked.
        h?.getView<ImageView>(R.id.iv_select)?.isSelected = entity?.mSelector == true
    }

    private var mOnClickAddRoomListener: OnClickAddRoomListener? = null
    fun setOnClickAddRoomListener(listener: OnClickAddRoomListener) {
        mOnClickAddRoomListener = listener
    }

    interface OnClickAddRoomListener {
        fun onAddRoom()
    }
}
