package com.velrivik.tsmart.user.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.tsmart.cloud.entity.UserGuideData
import com.velrivik.tsmart.user.R

/**
 * User guide list: a title and a picture for each guide.
 */
class UserGuideAdapter(context: Context, list: List<UserGuideData>) :
    BaseRvAdapter<UserGuideData>(context, list) {
    override fun getLayoutViewId(viewType: Int): Int = R.layout.user_item_user_guide
    override fun convert(h: BaseRvHolder?, entity: UserGuideData?, position: Int) {
        h?.getView<TextView>(R.id.tv_guide_title)?.text = entity?.title
        // into() replaces any earlier request on the same view, so a recycled row never shows the
        // previous guide's picture.
        h?.getView<ImageView>(R.id.iv_guide)?.let { Glide.with(context).load(entity?.image).into(it) }
    }
}
