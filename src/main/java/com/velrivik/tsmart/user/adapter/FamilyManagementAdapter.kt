/*
 * Binds each family to a row showing its name and a status label on the right.
 */
package com.velrivik.tsmart.user.adapter

import android.content.Context
import android.widget.TextView
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.user.R

/**
 * @Description  家庭列表适配器
 */
class FamilyManagementAdapter(context: Context, list: List<FamilyEntity>) :
    BaseRvAdapter<FamilyEntity>(context, list) {
    override fun getLayoutViewId(viewType: Int): Int = R.layout.user_item_family_list

    override fun convert(h: BaseRvHolder?, entity: FamilyEntity?, position: Int) {
        h?.getView<TextView>(R.id.tv_family_name)?.let {
            //默认家庭名称显示为本地化文本
            it.text = if (entity?.familyName == "我的家庭") context.getString(R.string.user_family) else entity?.familyName
        }
        h?.getView<TextView>(R.id.tv_right_icon)?.let {
            //家庭状态 2：待接受
            it.text = if (entity?.flag == 2) context.getString(R.string.user_wait_join) else ""
        }
    }
}
