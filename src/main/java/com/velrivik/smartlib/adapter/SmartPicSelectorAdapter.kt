/*
 * Shows a grid of numbered scene images and marks the one whose number equals selector. Images are
 * found by resource name, with scene_images_a01 as the fallback.
 */
package com.velrivik.smartlib.adapter

import android.content.Context
import android.widget.ImageView

import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.view.RoundImageView
import com.velrivik.smartlib.R

import java.util.Locale

class SmartPicSelectorAdapter(context: Context, list: List<Int>) :
    BaseRvAdapter<Int>(context, list) {

    override fun getLayoutViewId(viewType: Int): Int =
        R.layout.smart_layout_smart_pic_selector_item

    /**
     * Setting selector rebinds every row, so both the old and the new choice redraw.
     */
    var selector = 0
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun convert(holder: BaseRvHolder?, entity: Int?, position: Int) {
        // The number 12 gives "scene_images_a12"; a missing drawable gives 0 and falls back to
        // a01.
        val resID = context.resources.getIdentifier(
            "scene_images_a${String.format(Locale.ENGLISH,"%02d",entity)}", "drawable",
            context.packageName
        )
        holder?.getView<RoundImageView>(R.id.image_icon)?.run {
            setImageResource(if (resID > 0) resID else R.drawable.scene_images_a01)
        }
        holder?.getView<ImageView>(R.id.image_selector)?.run {
            // Selection compares the item's value, not its position, so duplicate values would all
            // appear selected.
            isSelected = entity != null && selector == entity
        }
    }
}
