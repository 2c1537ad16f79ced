/*
 * Shows each scene with an image chosen from its pic number, its name, and the names of the
 * devices its actions use. The image is looked up by resource name and falls back to
 * scene_images_a01 when no drawable matches.
 */
package com.velrivik.smartlib.adapter

import android.content.Context
import android.text.TextUtils
import android.widget.TextView

import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.utils.TranslateUtils
import com.velrivik.base.view.RoundImageView
import com.velrivik.smartlib.R
import com.velrivik.tsmart.cloud.entity.SceneActionEntity
import com.velrivik.tsmart.cloud.entity.SceneEntity

import java.util.Locale

class SceneAdapter(context: Context, list: List<SceneEntity>) :
    BaseRvAdapter<SceneEntity>(context, list) {
    override fun getLayoutViewId(viewType: Int): Int = R.layout.smart_layout_scene_item

    override fun convert(holder: BaseRvHolder?, entity: SceneEntity?, position: Int) {
        entity?.run {
            // Builds a name such as "scene_images_a07" from pic 7; a null pic formats as "null",
            // and getIdentifier returns 0 for an unknown name, which selects the fallback below.
            val resID = context.resources.getIdentifier(
                "scene_images_a${String.format(
                    Locale.ENGLISH,
                    "%02d",
                    entity.pic?.toInt()
                )}", "drawable", context.packageName
            )
            holder?.getView<RoundImageView>(R.id.image_icon)?.run {
                setImageResource(if (resID > 0) resID else R.drawable.scene_images_a01)
            }
            holder?.getView<TextView>(R.id.tv_scene_name)?.run {
                text = entity.sceneName
            }
            holder?.getView<TextView>(R.id.tv_device_list)?.run {
                text = getDeviceNames(entity.sceneActions)
            }
        }
    }

    /**
     * Sorts by the raw deviceName and keeps only actions with delay below 0, joining the
     * translated names with "/"; a scene with only delays gives an empty string.
     */
    private fun getDeviceNames(list: List<SceneActionEntity>): String {
        val stringBuilder = StringBuilder()
        list.sortedBy { it.deviceName }.forEach {
            if (it.delay < 0) {
                if (!TextUtils.isEmpty(stringBuilder)) {
                    stringBuilder.append("/")
                }
                stringBuilder.append(TranslateUtils.getDeviceName(context, it.deviceName))
            }
        }
        return stringBuilder.toString()
    }
}
