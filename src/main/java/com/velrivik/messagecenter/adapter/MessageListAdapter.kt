package com.velrivik.messagecenter.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.messagecenter.entity.MessageBean
import com.velrivik.tsmart.messagecenter.R

/** Messages: title, text, time, a dot while unread, and the select mark in edit mode. */
class MessageListAdapter(context: Context, list: List<MessageBean>, val productId: String?) :
    BaseRvAdapter<MessageBean>(context, list) {
    override fun getLayoutViewId(type: Int) = R.layout.message_center_item_message

    override fun convert(h: BaseRvHolder?, t: MessageBean?, position: Int) {
        if (t == null) return
        h?.getView<TextView>(R.id.tv_message_title)?.text = t.title
        // Falls back to content when text is null or empty.
        h?.getView<TextView>(R.id.tv_message_content)?.text = if (TextUtils.isEmpty(t.text)) t.content else t.text
        h?.getView<TextView>(R.id.tv_message_time)?.text = t.time
        // Any isRead other than 1, including the default 0, shows the dot.
        h?.getView<View>(R.id.v_unread_dot)?.visibility = if (t.isRead == 1) View.GONE else View.VISIBLE
        // Both visibility and selected are set on every bind, since a recycled row keeps its last
        // values.
        h?.getView<View>(R.id.tv_message_select)?.run {
            visibility = if (t.canSelect) View.VISIBLE else View.GONE
            isSelected = t.select
        }
    }
}
