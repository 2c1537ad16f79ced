/*
 * Shows repair photos in a list and collects the ones backed by local files. Each
 * RepairImageEntity may carry a File, an imagePath, or both.
 */
package com.velrivik.tsmart.user.adapter

import android.content.Context

import com.bumptech.glide.Glide
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.view.RoundImageView
import com.velrivik.tsmart.cloud.entity.RepairImageEntity
import com.velrivik.tsmart.user.R

import java.io.File

class RepairImageAdapter(context: Context, list: List<RepairImageEntity>) :
    BaseRvAdapter<RepairImageEntity>(context, list) {

    override fun getLayoutViewId(viewType: Int): Int = R.layout.user_item_repair_image

    /**
     * Recomputed on every read. It keeps only entities whose file is set and still exists on disk,
     * so entries with only an imagePath are left out.
     */
    val fileList: List<File>
        get() {
            val list: MutableList<File> = mutableListOf()
            for (entity in data) {
                if (entity.file != null && entity.file!!.exists()) {
                    list.add(entity.file!!)
                }
            }
            return list
        }

    override fun convert(holder: BaseRvHolder?, t: RepairImageEntity?, position: Int) {
        holder?.getView<RoundImageView>(R.id.image_item_pic)?.let {
            // A set file takes precedence over imagePath.
            Glide.with(context).load(if (t?.file != null) t?.file else t?.imagePath).into(it)
        }
    }
}
