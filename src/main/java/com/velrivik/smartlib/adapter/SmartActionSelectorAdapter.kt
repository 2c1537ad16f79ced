package com.velrivik.smartlib.adapter

import android.content.Context
import android.widget.TextView
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.smartlib.R

/** The options of the add-action and add-condition dialogs, one label a row. */
class SmartActionSelectorAdapter(context: Context, list: List<String>) : BaseRvAdapter<String>(context, list) {
    override fun getLayoutViewId(type: Int) = R.layout.smart_layout_smart_action_selector_item

    override fun convert(h: BaseRvHolder?, t: String?, position: Int) {
        // A null holder is skipped, and a null label leaves the row blank.
        h?.getView<TextView>(R.id.tv_title)?.text = t
    }
}
