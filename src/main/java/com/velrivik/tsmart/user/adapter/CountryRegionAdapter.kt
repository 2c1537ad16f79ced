/*
 * Binds countries to rows showing a grouping letter, the English name and a check mark for the
 * country whose id matches select.
 */
package com.velrivik.tsmart.user.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.tsmart.cloud.entity.CountryEntity
import com.velrivik.tsmart.user.R

class CountryRegionAdapter(context: Context, list: List<CountryEntity>) :
    BaseRvAdapter<CountryEntity>(context, list) {

    var select: String? = null
        set(value) {
            // Assigning select rebinds every row, so the old check mark clears and the new one
            // appears.
            field = value
            notifyDataSetChanged()
        }

    override fun getLayoutViewId(viewType: Int): Int = R.layout.user_item_country_region_list
    override fun convert(h: BaseRvHolder?, entity: CountryEntity?, position: Int) {
        val textWord = h?.getView<TextView>(R.id.text_word)
        val textCountryName = h?.getView<TextView>(R.id.text_country_name)
        val imageSelect = h?.getView<ImageView>(R.id.image_select)
        // The letter shows only where word differs from the previous row's, so words A, A, B show
        // it on rows 0 and 2; unsorted data would repeat letters.
        if (position == 0) {
            textWord?.visibility = View.VISIBLE
        } else {
            //去重
            textWord?.visibility =
                if (entity?.word == data[position - 1].word) View.GONE else View.VISIBLE
        }
        textWord?.text = entity?.word
        textCountryName?.text = entity?.nameEn
        //当前选择的国家
        imageSelect?.visibility = if (select == entity?.id) View.VISIBLE else View.GONE
    }
}
