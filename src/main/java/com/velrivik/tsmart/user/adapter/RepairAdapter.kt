/*
 * Binds repair bills to list rows showing the number, product name, time, a status label, an edit
 * icon, an unread dot and a product image. Each row is filled from one RepairBillEntity in
 * convert, and the status value chooses the colors and which icons appear.
 */
package com.velrivik.tsmart.user.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.view.RoundImageView
import com.velrivik.tsmart.cloud.entity.RepairBillEntity
import com.velrivik.tsmart.user.R

class RepairAdapter(context: Context, list: List<RepairBillEntity>) :
    BaseRvAdapter<RepairBillEntity>(context, list) {

    override fun getLayoutViewId(viewType: Int): Int = R.layout.user_item_repair_list

    override fun convert(holder: BaseRvHolder?, t: RepairBillEntity?, position: Int) {
        holder?.getView<TextView>(R.id.text_service_number_value)?.let {
            it.text = t?.id
        }

        holder?.getView<TextView>(R.id.text_device_name)?.let {
            it.text = t?.productName
        }

        holder?.getView<TextView>(R.id.text_time)?.let {
            it.text = t?.createTime
        }

        // Status -1 gets the red untreated label, and every other value, including a null item,
        // gets the processed label.
        val textStatus = holder?.getView<TextView>(R.id.text_status)
        if (t?.status == -1) {
            textStatus?.setTextColor(ContextCompat.getColor(context, R.color.color_red))
            textStatus?.text = context.getString(R.string.user_untreated)
        } else {
            textStatus?.setTextColor(ContextCompat.getColor(context, R.color.color_text_action))
            textStatus?.text = context.getString(R.string.user_processed)
        }

        // The edit icon appears only for status -1, matching the untreated label.
        holder?.getView<ImageView>(R.id.image_repair_edit)?.let {
            it.visibility = if (t?.status == -1) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        // The dot needs both isRead == -1 and status == 0, so a row labeled processed with status
        // 1 shows no dot.
        holder?.getView<ImageView>(R.id.imag_repair_dot)?.let {
            it.visibility = if (t?.isRead == -1 && t.status == 0) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        holder?.getView<RoundImageView>(R.id.image_repair_icon)?.let {
            // The default equipment drawable serves both as placeholder while loading and as the
            // image on load error.
            Glide.with(context).load(t?.productImage)
                .apply(RequestOptions.errorOf(R.drawable.home_equipmentdefault_image1))
                .apply(RequestOptions.placeholderOf(R.drawable.home_equipmentdefault_image1))
                .into(it)

        }
    }
}
