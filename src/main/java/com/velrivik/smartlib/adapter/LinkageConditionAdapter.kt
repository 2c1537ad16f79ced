/*
 * Lists the conditions that trigger a linkage, optionally followed by a footer row for adding a
 * condition. When isFooter is set, getItemCount reports one more than the data size and the last
 * position gets TYPE_FOOTER, so onCreateViewHolder inflates the footer and onBindViewHolder wires
 * its button instead of calling convert. A data row shows either a timer built from a cron value
 * or a device with its attribute names. isDelete decides whether rows can be removed or opened and
 * whether they show their arrow. All clicks go to the single OnClickConditionOperationListener
 * along with the bound position.
 */
package com.velrivik.smartlib.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.utils.CronUtil
import com.velrivik.base.utils.TranslateUtils
import com.velrivik.base.view.sidemenu.SwipeMenuLayout
import com.velrivik.lib.itv.TBAttribute
import com.velrivik.smartlib.R
import com.velrivik.tsmart.cloud.entity.LinkageConditionEntity
import com.velrivik.tsmart.interfaces.TSmartApi

class LinkageConditionAdapter(context: Context, list: List<LinkageConditionEntity>,
                              var isFooter: Boolean = true, var isDelete: Boolean = true)
    :BaseRvAdapter<LinkageConditionEntity>(context,list){

    companion object {
        const val TYPE_NORMAL = 0
        const val TYPE_FOOTER = 1
    }

    /**
     * Holds the footer view inflated most recently; it is replaced each time a footer holder is
     * created.
     */
    private var foot: View? = null
    var onClickConditionOperationListener: OnClickConditionOperationListener? = null

    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.smart_layout_scene_action_item
    }
    override fun getItemViewType(position: Int): Int {
        // Because the footer takes the last position, data rows keep positions equal to their list
        // indices, so the positions passed to the listener can index the data list directly.
        return if (position == itemCount - 1 && isFooter) TYPE_FOOTER else TYPE_NORMAL
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRvHolder {
        if (viewType == TYPE_FOOTER) {
            foot = LayoutInflater.from(context).inflate(R.layout.smart_layout_add_action_foot, parent, false)
            foot?.findViewById<TextView>(R.id.tv_title)?.text = context.getString(R.string.smart_add_condition)
            return BaseRvHolder(foot as View)
        }
        return super.onCreateViewHolder(parent, viewType)
    }

    override fun getItemCount(): Int {
        return if (isFooter) super.getItemCount() + 1 else super.getItemCount()
    }

    override fun onBindViewHolder(h: BaseRvHolder, position: Int) {
        if (getItemViewType(position) == TYPE_FOOTER) {
            // The click is attached to v_common_btn inside the footer layout, not to the whole
            // footer row.
            h.getView<View>(R.id.v_common_btn).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    onClickConditionOperationListener?.onAddCondition()
                }
            })
        } else {
            super.onBindViewHolder(h, position)
        }
    }


    override fun convert(h: BaseRvHolder?, entity: LinkageConditionEntity?, position: Int) {
        var list: MutableList<TBAttribute>? = null
        var str = ""
        if (null != entity) {
            val device = TSmartApi.TSmartDevice()?.getDeviceByDeviceUid(entity.uid)
            //定时
            if (entity.inputType == 1) {
                // Input type 1 is a timed condition. The title shows the time read from the cron
                // value in inputValue, and the subtitle shows that value's weekdays joined by "/".
                h?.getView<TextView>(R.id.tv_action_name)?.text = context.getString(R.string.smart_timing) + " " + CronUtil.getTime((entity.inputValue))
                h?.getView<TextView>(R.id.tv_action_value)?.text = CronUtil.getWeekCycle(context, entity.inputValue, "/")
                h?.getView<ImageView>(R.id.image_action_icon)?.setImageResource(R.drawable.scene_clock_icon)
            } else {
                try {
                    // indexInfo holds a JSON array of attributes, and only each attribute's n
                    // value is shown, so attributes named A and B give "A/B".
                    list = Gson().fromJson(entity.indexInfo, object : TypeToken<MutableList<TBAttribute>>() {}.type)
                    val builder = StringBuilder()
                    list?.forEachIndexed { index, attribute ->
                        if (index > 0) builder.append("/")
                        builder.append(attribute.n)
                    }
                    str = builder.toString()

                } catch (e: Throwable) {
                    throw e
                }
                h?.getView<TextView>(R.id.tv_action_name)?.text = TranslateUtils.getDeviceName(context, device?.deviceName)
                // The left-to-right override and pop directional formatting characters keep the
                // joined names in left-to-right order even inside a right-to-left layout.
                h?.getView<TextView>(R.id.tv_action_value)?.text = "\u202D$str\u202C"
                h?.getView<ImageView>(R.id.image_action_icon)?.let {
                    // The device image is cropped to a circle, and the default equipment drawable
                    // is shown while loading and when loading fails.
                    Glide.with(context)
                            .load(device?.imagePath)
                            .apply(RequestOptions.errorOf(R.drawable.scene_equipmentdefault_image))
                            .apply(RequestOptions.placeholderOf(R.drawable.scene_equipmentdefault_image))
                            .apply(RequestOptions.circleCropTransform())
                            .into(it)
                }
            }
        }
        h?.getView<TextView>(R.id.tv_remove)?.apply {
            visibility = if (isDelete) {
                View.VISIBLE
            } else {
                View.GONE
            }
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The swipe menu is closed before the removal is reported, so the row is not
                    // left swiped open.
                    h?.getView<SwipeMenuLayout>(R.id.sml)?.quickClose()
                    onClickConditionOperationListener?.onRemoveCondition(v, position)
                }
            })
        }
        h?.getView<ConstraintLayout>(R.id.cl_tiem)?.apply {
            // When isDelete is false the row is disabled, and a disabled row does not deliver the
            // click set below to onItem.
            isEnabled = isDelete
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    onClickConditionOperationListener?.onItem(v, position)
                }
            })
        }
        h?.getView<ImageView>(R.id.image_right)?.apply {
            visibility = if (isDelete) View.VISIBLE else View.GONE
        }
    }
    interface OnClickConditionOperationListener {
        fun onAddCondition()
        fun onRemoveCondition(view: View, position: Int)
        fun onItem(view: View, position: Int)
    }
}
