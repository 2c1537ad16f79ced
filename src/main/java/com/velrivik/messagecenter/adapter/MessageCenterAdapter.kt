package com.velrivik.messagecenter.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.utils.TranslateUtils
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.messagecenter.R

/** The message centre's device rows: the device's name, and a dot while it has unread messages. */
class MessageCenterAdapter(context: Context, list: List<TBDevice>, private val unread: Map<String, Boolean>) :
    BaseRvAdapter<TBDevice>(context, list) {
    override fun getLayoutViewId(type: Int) = R.layout.message_center_item_device

    /**
     * unread is read at each bind, so its owner can refill it and call notifyDataSetChanged.
     */
    override fun convert(h: BaseRvHolder?, t: TBDevice?, position: Int) {
        if (t == null) return
        h?.getView<TextView>(R.id.tv_device_name)?.text = TranslateUtils.getDeviceName(context, t.deviceName)
        // Only an entry that is exactly true shows the dot; a missing device or false hides it.
        h?.getView<View>(R.id.v_unread_dot)?.visibility = if (unread[t.deviceId] == true) View.VISIBLE else View.GONE
    }
}
