package com.velrivik.tsmart.user.ui.personalcenter

import android.content.Intent
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.base.BaseListActivity
import com.velrivik.base.CommonWebPageActivity
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.constant.Constant
import com.velrivik.tsmart.cloud.entity.TBProduct
import com.velrivik.tsmart.cloud.entity.UserGuideData
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.adapter.UserGuideAdapter
import com.velrivik.tsmart.user.vm.UserGuideVM

/**
 * 用户指南: the guides of the product in the "product" extra; a guide opens as a web page.
 */
@Route(path = "/user/ActivityUserGuide")
class ActivityUserGuide : BaseListActivity<UserGuideVM, UserGuideData>() {

    override fun initUi() {
        super.initUi()
        setTitle(getString(R.string.user_personal_user_guide))
    }

    override fun getListAdapter(): BaseRvAdapter<*> = UserGuideAdapter(this, listData)

    override fun initData() {
        // The "product" extra is required; without it the `!!` throws. The view model gets it
        // before refreshList so the first load already has the product.
        vm.init(intent.getParcelableExtra<TBProduct>("product")!!)
        refreshList()
    }

    override fun initListener() {
        super.initListener()
        listAdapter.setOnRvItemClickListener(object : BaseRvAdapter.OnRvItemClickListener {
            // pos indexes listData, the same list the adapter was built on, so the tapped row's
            // own title and url open.
            override fun onItemClick(v: View?, pos: Int) {
                val intent = Intent(this@ActivityUserGuide, CommonWebPageActivity::class.java)
                intent.putExtra(Constant.KEY_FOR_WEB_PAGE_TITLE, listData[pos].title)
                intent.putExtra(Constant.KEY_FOR_WEB_PAGE_URL, listData[pos].url)
                startActivity(intent)
            }
        })
    }
}
