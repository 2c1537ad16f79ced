/*
 * Shows a scene's actions in a RecyclerView, optionally followed by one extra footer row that asks
 * the listener to add an action. Each action row is either a delay row with a clock icon and the
 * delay split by 60, or a device-command row. A device-command row parses the command JSON into
 * TBAttribute entries and shows them joined with slashes, beside the translated device name and a
 * Glide-loaded image. The isFooter flag is read together by getItemCount, getItemViewType and
 * onBindViewHolder, so the footer is always the last position, past the data. isDelete controls
 * the remove button, the arrow and whether the row is enabled, and taps reach
 * OnClickActionOperationListener with the bound position.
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
import com.velrivik.base.utils.TranslateUtils
import com.velrivik.base.view.sidemenu.SwipeMenuLayout
import com.velrivik.lib.itv.TBAttribute
import com.velrivik.smartlib.R
import com.velrivik.tsmart.cloud.entity.SceneActionEntity

import java.util.Locale

class SceneActionAdapter(context: Context, list: List<SceneActionEntity>,var isFooter:Boolean= true,var isDelete:Boolean= true) :
    BaseRvAdapter<SceneActionEntity>(context, list) {
    companion object {
        const val TYPE_NORMAL = 0
        const val TYPE_FOOTER = 1
    }

    /**
     * 监听
     */
    var onClickActionOperationListener: OnClickActionOperationListener? = null

    override fun getLayoutViewId(viewType: Int): Int = R.layout.smart_layout_scene_action_item

    /**
     * The footer type goes only to the last position, and only when isFooter is true; because
     * getItemCount adds one row for it, that position has no data item behind it.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == itemCount - 1 && isFooter) {
            TYPE_FOOTER
        } else {
            TYPE_NORMAL
        }
    }

    /**
     * Holds the most recently inflated footer view; it is replaced each time a footer holder is
     * created.
     */
    private var foot: View? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRvHolder {
        return if (viewType == TYPE_FOOTER) {
            // The footer uses its own layout, while normal rows fall through to getLayoutViewId
            // via the base class.
            foot = LayoutInflater.from(context)
                .inflate(R.layout.smart_layout_add_action_foot, parent, false)
            BaseRvHolder(foot as View)
        } else {
            super.onCreateViewHolder(parent, viewType)
        }
    }

    /**
     * With isFooter true, 3 actions give 4 rows: positions 0 to 2 are data and 3 is the footer; an
     * empty list gives the footer alone.
     */
    override fun getItemCount(): Int {
        return if (isFooter) {
            super.getItemCount() + 1
        } else {
            super.getItemCount()
        }
    }

    override fun onBindViewHolder(holder: BaseRvHolder, position: Int) {
        // Returning early keeps the base class from looking up a data item at the footer's extra
        // index.
        if (getItemViewType(position) == TYPE_FOOTER) {
            holder.getView<View>(R.id.v_common_btn).setOnClickListener {
                this.onClickActionOperationListener?.onAddAction()
            }
            return
        }
        super.onBindViewHolder(holder, position)
    }

    override fun convert(holder: BaseRvHolder?, entity: SceneActionEntity?, position: Int) {
        // Adapter context; inside view scopes plain `context` would be the view's own
        val adapterContext = this@SceneActionAdapter.context
        entity?.run {
            // A delay of -1 or below marks a device-command action; 0 and above is shown as a
            // delay.
            if (entity.delay > -1) {
                holder?.getView<TextView>(R.id.tv_action_name)?.run {
                    text = adapterContext.getString(R.string.smart_delay)
                }
                holder?.getView<TextView>(R.id.tv_action_value)?.run {
                    // Examples: a delay of 45 gives quotient 0, so smart_time3 is used with 45;
                    // 120 has remainder 0, so smart_time2 is used with 2; 125 uses smart_time with
                    // 2 and 5.
                    val timer = if (entity.delay / 60 == 0) {
                        String.format(Locale.ENGLISH, adapterContext.getString(R.string.smart_time3), entity.delay % 60)
                    } else {
                        if (entity.delay % 60 == 0) {
                            String.format(Locale.ENGLISH, adapterContext.getString(R.string.smart_time2), entity.delay / 60)
                        } else {
                            String.format(Locale.ENGLISH, adapterContext.getString(R.string.smart_time), entity.delay / 60, entity.delay % 60)
                        }
                    }
                    text = timer
                }
                holder?.getView<ImageView>(R.id.image_action_icon)?.run {
                    setImageResource(R.drawable.scene_clock_icon)
                }
            } else {
                // The TypeToken keeps the generic list type so Gson builds TBAttribute objects
                // instead of maps.
                val type = object : TypeToken<List<TBAttribute?>?>() {}.type
                val list =
                    Gson().fromJson<MutableList<TBAttribute>>(entity.command, type)

                val stringBuilder = StringBuilder()
                // The slash goes only between entries, so three attributes give "a/b/c" with no
                // leading or trailing slash.
                list.forEachIndexed { index, tbAttribute ->
                    if (index > 0) {
                        stringBuilder.append("/")
                    }
                    stringBuilder.append(tbAttribute.n)
                }

                holder?.getView<TextView>(R.id.tv_action_name)?.run {
                    text = TranslateUtils.getDeviceName(adapterContext,entity.deviceName)
                }
                holder?.getView<TextView>(R.id.tv_action_value)?.run {
                    text = stringBuilder.toString()
                }
                holder?.getView<ImageView>(R.id.image_action_icon)?.run {
                    // Glide shows the default equipment image while loading and on failure, and
                    // crops the result to a circle.
                    Glide
                        .with(adapterContext)
                        .load(entity.image)
                        .apply(RequestOptions.errorOf(R.drawable.scene_equipmentdefault_image))
                        .apply(RequestOptions.placeholderOf(R.drawable.scene_equipmentdefault_image))
                        .apply(RequestOptions.circleCropTransform())
                        .into(this)
                }
            }
        }

        // These controls are set up even when entity is null, so every normal row gets its remove,
        // tap and arrow state.
        holder?.getView<TextView>(R.id.tv_remove)?.run {
            visibility = if (isDelete){
                View.VISIBLE
            } else {
                View.GONE
            }
            // The swipe menu is closed before the listener is told, so the row's menu is collapsed
            // by the time the removal is handled.
            setOnClickListener {
                holder?.getView<SwipeMenuLayout>(R.id.sml)?.quickClose()
                // The position passed is the one captured when this row was last bound.
                onClickActionOperationListener?.onRemoveAction(it,position)
            }
        }
        holder?.getView<ConstraintLayout>(R.id.cl_tiem)?.run {
            // A disabled view does not fire its click listener, so onItem is reported only while
            // isDelete is true.
            isEnabled = isDelete
            setOnClickListener {
                onClickActionOperationListener?.onItem(it,position)
            }
        }
        holder?.getView<ImageView>(R.id.image_right)?.run {
            visibility = if (isDelete){
                View.VISIBLE
            }else{
                View.GONE
            }
        }
    }

    /**
     * Receives row taps, footer taps and remove taps; the position arguments are adapter positions
     * of data rows.
     */
    interface OnClickActionOperationListener{
        fun onItem(view: View, position: Int)

        fun onAddAction()

        fun onRemoveAction(view: View,position: Int)
    }
}
