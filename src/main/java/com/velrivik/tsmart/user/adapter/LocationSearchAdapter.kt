/*
 * Lists map POI search results by title, with a divider line under every row except the last.
 */
package com.velrivik.tsmart.user.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.amap.api.services.core.PoiItem
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.tsmart.user.R

/**
 * @Description  搜索地址地址的适配器
 */
class LocationSearchAdapter(context: Context, list: List<PoiItem>) :
    BaseRvAdapter<PoiItem>(context, list) {
    override fun getLayoutViewId(viewType: Int): Int = R.layout.user_item_location_search
    override fun convert(h: BaseRvHolder?, entity: PoiItem?, position: Int) {
        entity?.let {
            h?.getView<TextView>(R.id.tv_location)?.text = it.title
            // itemCount is read at bind time, so after items are appended the former last row
            // keeps its hidden line until it is rebound.
            h?.getView<View>(R.id.line)?.visibility = if (position < itemCount - 1) View.VISIBLE else View.GONE
        }
    }
}
