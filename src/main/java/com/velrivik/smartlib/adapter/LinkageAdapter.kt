/*
 * Binds each linkage rule to a list row that shows a numbered scene image, the rule's name, a
 * "/"-joined summary of its actions and an on/off switch. An enable value of 0 means the linkage
 * is on, and that value drives both the switch and the selected state of the two texts. Each row's
 * switch gets its own listener, which writes the new enable value back into the entity and then
 * passes the change and the row position to the one listener registered through
 * setOnCheckedChangeListener.
 */
package com.velrivik.smartlib.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.utils.TranslateUtils
import com.velrivik.base.view.RoundImageView
import com.velrivik.smartlib.R
import com.velrivik.tsmart.cloud.entity.LinkageActionEntity
import com.velrivik.tsmart.cloud.entity.LinkageEntity
import java.util.Locale

class LinkageAdapter(
        context: Context,
        list: List<LinkageEntity>
) : BaseRvAdapter<LinkageEntity>(context, list) {

    private var mOnSwitchLinkageListener: OnSwitchLinkageListener? = null


    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.smart_layout_linkage_item
    }

    override fun convert(h: BaseRvHolder?, entity: LinkageEntity?, position: Int) {
        if (entity != null) {
            val resources = context.resources
            // The pic value is zero-padded to two digits, so a pic of 3 looks up the drawable
            // named scene_images_a03.
            val imageName = "scene_images_a" + String.format(Locale.ENGLISH, "%02d", entity.pic?.toInt())
            var imageId = resources.getIdentifier(imageName, "drawable", context.packageName)
            // getIdentifier returns 0 when no drawable has that name, so an unknown pic value
            // falls back to the first scene image.
            if (imageId <= 0) {
                imageId = R.drawable.scene_images_a01
            }
            h?.getView<RoundImageView>(R.id.image_icon)?.setImageResource(imageId)
            h?.getView<TextView>(R.id.tv_linkage_name)?.text = entity.linkName
            h?.getView<TextView>(R.id.tv_device_list)?.text = getDeviceNames(entity.linkageActions)

            h?.getView<TextView>(R.id.tv_linkage_name)?.isSelected = (entity.enable == 0)
            h?.getView<TextView>(R.id.tv_device_list)?.isSelected = (entity.enable == 0)
            // The old listener is detached before isChecked is set, so rebinding a recycled row
            // does not report a change for the entity it showed before.
            h?.getView<Switch>(R.id.switch_linkage)?.setOnCheckedChangeListener(null)
            h?.getView<Switch>(R.id.switch_linkage)?.isChecked = (entity.enable == 0)
            h?.getView<Switch>(R.id.switch_linkage)?.setOnCheckedChangeListener(ConvertCheckedChangeListener(entity, this, h, position))

        }
    }

    interface OnSwitchLinkageListener {
        fun onCheckedChanged(buttonView: View, isChecked: Boolean,position: Int)
    }

    fun setOnCheckedChangeListener(listener: OnSwitchLinkageListener) {
        mOnSwitchLinkageListener = listener
    }

    private class ConvertCheckedChangeListener(
            private val linkageEntity: LinkageEntity,
            private val adapter: LinkageAdapter,
            private val holder: BaseRvHolder?,
            private val positon: Int,
    ) : CompoundButton.OnCheckedChangeListener {
        private var lastIsCheck = false

        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            // Skips a callback whose state equals both the last reported state and the entity's
            // current state. lastIsCheck starts false, so turning an enabled linkage (enable 0)
            // off still passes this check.
            if (lastIsCheck == isChecked && lastIsCheck == (linkageEntity.enable == 0)) return
            lastIsCheck = isChecked
            linkageEntity.enable = if (isChecked) 0 else 1
            adapter.mOnSwitchLinkageListener?.onCheckedChanged(buttonView!!, isChecked,positon)
        }
    }

    private fun getDeviceNames(linkageActionEntities: List<LinkageActionEntity>): String {
        val builder = StringBuilder()
        // Actions are ordered by deviceName, with null names first, and scene actions are ordered
        // this way too. Type 0 adds the translated device name and type 1 adds the scene name,
        // while other types and empty names are skipped. For example, a device "Lamp" that sorts
        // first and a scene "Night" give "Lamp/Night".
        linkageActionEntities.sortedBy { it.deviceName }.forEach {
            if (it.actionType == 0) {
                if (!TextUtils.isEmpty(it.deviceName)) {
                    if (!TextUtils.isEmpty(builder)) {
                        builder.append("/")
                    }
                    builder.append(TranslateUtils.getDeviceName(context, it.deviceName))
                }
            } else if (it.actionType == 1) {
                if (!TextUtils.isEmpty(it.sceneName)) {
                    if (!TextUtils.isEmpty(builder)) {
                        builder.append("/")
                    }
                    builder.append(it.sceneName)
                }
            }
        }

        return builder.toString()
    }
}
