/*
 * Lists the actions of a scene or automation, and convert binds each row according to actionType:
 * a device action with its parsed command names, a scene to run, or a delay. When isFooter is
 * true, one extra row past the data holds an add button. getItemCount, getItemViewType,
 * onCreateViewHolder and onBindViewHolder all treat that last position as the footer. Taps on add,
 * remove and the row go to onClickActionOperationListener, and isDelete decides whether rows show
 * the remove button and the right arrow and accept taps.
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
import com.velrivik.tsmart.cloud.entity.LinkageActionEntity
import java.util.Locale

/**
 * 场景动作adapter,自动化场景动作adapter
 *
 */
class LinkageActionAdapter(
    context: Context,
    list: List<LinkageActionEntity>,
    var isFooter: Boolean = true,
    var isDelete: Boolean = true
) :
    BaseRvAdapter<LinkageActionEntity?>(context, list) {

    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.smart_layout_scene_action_item
    }

    override fun getItemViewType(position: Int): Int {
        // With three actions and isFooter true, itemCount is 4 and only position 3 is the footer;
        // with isFooter false, every position is a normal row.
        return if (position == itemCount - 1 && isFooter) TYPE_FOOTER else TYPE_NORMAL
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRvHolder {
        val holder: BaseRvHolder
        if (viewType == TYPE_FOOTER) {
            // The footer uses its own layout, and the last one inflated is kept in foot.
            foot = LayoutInflater.from(context)
                .inflate(R.layout.smart_layout_add_action_foot, parent, false)
            holder = BaseRvHolder(foot as View)
        } else {
            holder = super.onCreateViewHolder(parent, viewType)
        }
        return holder
    }

    override fun getItemCount(): Int {
        // Adds the footer slot on top of the data count from the base adapter.
        return if (isFooter) super.getItemCount() + 1 else super.getItemCount()
    }

    override fun onBindViewHolder(h: BaseRvHolder, position: Int) {
        val viewType = getItemViewType(position)
        // The footer has no entity, so it is wired here and never passes through the base binding.
        if (viewType == TYPE_FOOTER) {
            val addAction = h.getView(R.id.v_common_btn) as View
            addAction.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (onClickActionOperationListener != null) {
                        onClickActionOperationListener!!.onAddAction()
                    }
                }
            })
        } else {
            super.onBindViewHolder(h, position)
        }
    }

    override fun convert(h: BaseRvHolder?, entity: LinkageActionEntity?, position: Int) {
        if (entity == null) {
            return
        }
        when (entity.actionType) {
            // 1为场景、2为延时,其余均按设备动作处理
            !in 1..2 -> {
                val command = entity.command
                val builder = StringBuilder()
                if (command != null) {
                    // The command is a JSON array of TBAttribute, and each element's n is joined
                    // with slashes, so two elements with n "On" and "50" give "On/50".
                    val list = Gson().fromJson<List<TBAttribute>>(
                        command, object : TypeToken<List<TBAttribute>>() {}.type
                    )
                    var j = 0
                    for (info in list) {
                        if (j > 0) {
                            builder.append("/")
                        }
                        builder.append(info.n)
                        j++
                    }
                    if (h != null) {
                        val actionValue = h.getView(R.id.tv_action_value) as TextView?
                        if (actionValue != null) {
                            actionValue.text = builder.toString()
                        }
                    }
                }
                if (h != null) {
                    val deviceName = h.getView(R.id.tv_action_name) as TextView?
                    if (deviceName != null) {
                        deviceName.text =
                            TranslateUtils.getDeviceName(context, entity.deviceName)
                    }
                }
                if (h != null) {
                    val imageIcon = h.getView(R.id.image_action_icon) as ImageView?
                    if (imageIcon != null) {
                        // Glide loads entity.image into a circular icon and shows the default
                        // equipment drawable while loading and when the load fails.
                        Glide.with(context)
                            .load(entity.image)
                            .apply(RequestOptions.errorOf(R.drawable.scene_equipmentdefault_image))
                            .apply(RequestOptions.placeholderOf(R.drawable.scene_equipmentdefault_image))
                            .apply(RequestOptions.circleCropTransform())
                            .into(imageIcon)
                    }
                }
            }
            1 -> {
                if (h != null) {
                    val deviceName = h.getView(R.id.tv_action_name) as TextView?
                    if (deviceName != null) {
                        deviceName.text = entity.sceneName
                    }
                }
                if (h != null) {
                    val actionValue = h.getView(R.id.tv_action_value) as TextView?
                    if (actionValue != null) {
                        actionValue.text = context.getString(R.string.smart_execute_scene)
                    }
                }
                if (h != null) {
                    val imageIcon = h.getView(R.id.image_action_icon) as ImageView?
                    if (imageIcon != null) {
                        val resources = context.resources
                        // The scene icon is looked up by resource name: image "7" becomes the
                        // drawable "scene_images_b07".
                        var resId = resources.getIdentifier(
                            "scene_images_b" + String.format(
                                Locale.ENGLISH,
                                "%02d",
                                entity.image?.toInt()
                            ),
                            "drawable",
                            context.packageName
                        )
                        // getIdentifier returns 0 when no such drawable exists, so unknown numbers
                        // fall back to scene_images_a01.
                        resId = if (resId > 0) resId else R.drawable.scene_images_a01
                        Glide.with(context)
                            .load(resId)
                            .apply(RequestOptions.circleCropTransform())
                            .into(imageIcon)
                    }
                }
            }
            2 -> {
                if (h != null) {
                    val deviceName = h.getView(R.id.tv_action_name) as TextView?
                    if (deviceName != null) {
                        deviceName.text = context.getString(R.string.smart_delay)
                    }
                }
                if (h != null) {
                    val actionValue = h.getView(R.id.tv_action_value) as TextView?
                    if (actionValue != null) {
                        // The delay is split by 60 into a whole part and a remainder, which picks
                        // one of three formats. 45 gives smart_time3 with 45, 120 gives
                        // smart_time2 with 2, and 125 gives smart_time with 2 and 5. A delay of 0
                        // also takes the first format, with 0.
                        actionValue.text =
                            if (entity.delay / 60 == 0) String.format(
                                Locale.ENGLISH, context.getString(R.string.smart_time3), entity.delay % 60
                            ) else if (entity.delay % 60 == 0) String.format(
                                Locale.ENGLISH, context.getString(R.string.smart_time2), entity.delay / 60
                            ) else String.format(
                                Locale.ENGLISH,
                                context.getString(R.string.smart_time),
                                entity.delay / 60,
                                entity.delay % 60
                            )
                    }
                }
                if (h != null) {
                    val imageIcon = h.getView(R.id.image_action_icon) as ImageView?
                    if (imageIcon != null) {
                        imageIcon.setImageResource(R.drawable.scene_timer_icon)
                    }
                }
            }
        }
        // The remove button, row click and arrow are set up after the when, so all three action
        // kinds share them.
        if (h != null) {
            val tvRemove = h.getView(R.id.tv_remove) as TextView?
            if (tvRemove != null) {
                tvRemove.visibility = if (isDelete) View.VISIBLE else View.GONE
                // Closes the swipe menu before reporting the removal, so the row is not left open.
                tvRemove.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if (h != null) {
                            val sml = h.getView(R.id.sml) as SwipeMenuLayout?
                            if (sml != null) {
                                sml.quickClose()
                            }
                        }
                        if (onClickActionOperationListener != null) {
                            // position is the one captured when the row was bound, so the listener
                            // receives that index.
                            onClickActionOperationListener!!.onRemoveAction(v, position)
                        }
                    }
                })
            }
        }
        if (h != null) {
            val clItem = h.getView(R.id.cl_tiem) as ConstraintLayout?
            if (clItem != null) {
                // When isDelete is false, the row is disabled and the remove button and the arrow
                // below are hidden, which makes the list read-only.
                clItem.isEnabled = isDelete
                clItem.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if (onClickActionOperationListener != null) {
                            onClickActionOperationListener!!.onItem(v, position)
                        }
                    }
                })
            }
        }
        if (h != null) {
            val next = h.getView(R.id.image_right) as ImageView?
            if (next != null) {
                next.visibility = if (isDelete) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Set by the owner to receive add, remove and item taps; while it is null, these taps are
     * ignored.
     */
    var onClickActionOperationListener: OnClickActionOperationListener? = null
    private var foot: View? = null

    /**
     * 操作
     */
    interface OnClickActionOperationListener {
        /**
         * Called when the footer's add button is tapped.
         */
        fun onAddAction()

        /**
         * Called with the tapped view and the row position after the row's swipe menu is closed.
         */
        fun onRemoveAction(view: View, position: Int)
        /**
         * Called with the row container and position when an enabled row is tapped.
         */
        fun onItem(view: View, position: Int)
    }

    companion object {
        /**
         * View types returned by getItemViewType; only TYPE_FOOTER changes how a row is created
         * and bound.
         */
        const val TYPE_NORMAL = 0
        const val TYPE_FOOTER = 1
    }
}
