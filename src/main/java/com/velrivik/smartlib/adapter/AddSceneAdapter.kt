package com.velrivik.smartlib.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.smartlib.R
import com.velrivik.tsmart.cloud.entity.SceneEntity
import java.util.Locale

/** The family's scenes to run from a linkage; the chosen ones are marked. */
class AddSceneAdapter(context: Context, list: List<SceneEntity>, val selected: MutableList<SceneEntity>) :
    BaseRvAdapter<SceneEntity>(context, list) {
    override fun getLayoutViewId(type: Int) = R.layout.smart_layout_add_scene_item

    override fun convert(h: BaseRvHolder?, t: SceneEntity?, position: Int) {
        if (t == null) return
        // The icon is the drawable "scene_images_aNN", with NN being pic padded to two digits (pic
        // 7 gives scene_images_a07); Locale.ENGLISH keeps the digits ASCII. If there is no such
        // drawable, the id is 0 and a01 is used.
        var imageId = context.resources.getIdentifier("scene_images_a" + String.format(Locale.ENGLISH, "%02d", t.pic?.toInt()), "drawable", context.packageName)
        if (imageId <= 0) imageId = R.drawable.scene_images_a01
        h?.getView<ImageView>(R.id.image_icon)?.setImageResource(imageId)
        h?.getView<TextView>(R.id.tv_scene_name)?.text = t.sceneName
        // Selection is matched by id, not by object.
        h?.getView<ImageView>(R.id.image_selector)?.isSelected = selected.any { it.id == t.id }
    }
}
