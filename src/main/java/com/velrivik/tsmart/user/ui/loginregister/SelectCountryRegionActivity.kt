/*
 * Lets the user pick a country or region and returns it to the caller once the server gives that
 * country a domain list. The view model's country list fills mList, and the adapter's select field
 * holds the chosen id. That id starts as the one saved in SPHelper, or else the first entry's id.
 * The confirm button opens a prompt dialog, and its confirm button finds the entity whose id
 * equals select and asks the view model for its domains. A non-empty domain reply saves the id,
 * sends RESULT_OK with the caller's TYPE and the entity, and finishes.
 */
package com.velrivik.tsmart.user.ui.loginregister

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.base.BaseActivity
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.base.view.LetterNavigationView
import com.velrivik.tsmart.cloud.entity.CountryEntity
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.adapter.CountryRegionAdapter
import com.velrivik.tsmart.user.vm.SelectCountryRegionActivityVM

/**
 * 选择国家/地区
 */
@Route(path = "/user/SelectCountryRegionActivity")
class SelectCountryRegionActivity : BaseActivity<SelectCountryRegionActivityVM>() {

    private lateinit var mCountryRegionAdapter: CountryRegionAdapter
    /**
     * Set only by the dialog's confirm button and read when the domain list arrives, so the result
     * carries the country that was confirmed.
     */
    private var mCountryEntity: CountryEntity?= null
    //公共弹窗实体类
    private lateinit var mDialogCommonEntity: DialogCommonEntity
    //国家列表
    private var mList: MutableList<CountryEntity> = mutableListOf()

    override fun getCenterLayoutId(): Int {
        return R.layout.user_activity_select_country_region
    }

    override fun initData() {
        //获取配置的国家列表
        vm.getCountryList()
        //设置公共弹窗布局数据
        mDialogCommonEntity = DialogCommonEntity()
        //标题
        mDialogCommonEntity.title = getString(R.string.common_prompt)
        //提示语（使用副标题文案）
        mDialogCommonEntity.msg = getString(R.string.user_country_region_sub_title)
        //提示语Gravity
        mDialogCommonEntity.msgGravity = Gravity.CENTER
        //左侧按钮文案
        mDialogCommonEntity.leftBtnText = getString(R.string.common_string_cancel)
        //右侧按钮文案
        mDialogCommonEntity.rightBtnText = getString(R.string.common_text_confirm)
        //左侧按钮点击事件
        mDialogCommonEntity.leftClick = View.OnClickListener {
            DialogUtil.dismissDialog()
        }
        //右侧按钮点击事件
        mDialogCommonEntity.rightClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            //查找选中的国家或地区
            for (countryEntity: CountryEntity in mList) {
                // Only the first entry with a matching id is used; if none matches, the dialog
                // just closes and no domain request is sent.
                if (mCountryRegionAdapter.select == countryEntity.id) {
                    //记录点击的国家
                    mCountryEntity = countryEntity
                    //获取域名详情列表
                    vm.domainGet(countryEntity.id)
                    break
                }
            }
        }
    }

    override fun initUi() {
        findViewById<TextView>(R.id.tv_top_title).text = getString(R.string.user_country_region)
        findViewById<TextView>(R.id.tv_top_title_hint1).text = getString(R.string.user_country_region_sub_title)
        mCountryRegionAdapter = CountryRegionAdapter(this, mList)
        findViewById<RecyclerView>(R.id.rv_country_region).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_country_region).adapter = mCountryRegionAdapter
        findViewById<RecyclerView>(R.id.rv_country_region).isNestedScrollingEnabled = false
    }

    override fun initLiveData() {
        findViewById<TextView>(R.id.btn_confirm).setOnClickListener(this)

        //监听（右侧）字母可点击控件导航滚动事件
        findViewById<LetterNavigationView>(R.id.letter_view).setOnNavigationScrollerListener(object : LetterNavigationView.OnNavigationScrollerListener {
            override fun onSelect(s: String?, position: Int) {
                //根据手指触摸的字母滚动recyclerView的内容
                for (i in 0 until mList.size) {
                    // Scrolls to the first entry whose word equals the touched letter; a letter
                    // with no entry scrolls nowhere.
                    if (mList[i].word.equals(s)) {
                        findViewById<RecyclerView>(R.id.rv_country_region).smoothScrollToPosition(i)
                        break
                    }
                }
            }
        })
        //列表项选中item事件
        mCountryRegionAdapter.setOnRvItemClickListener(object : BaseRvAdapter.OnRvItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                //保存列表选中item
                mCountryRegionAdapter.select = mList[position].id
            }
        })
        //获取配置的国家列表成功观察者
        vm.countryListLiveData.observe(this, {
            //更新国家列表
            if (it != null) {
                mList.clear()
                mList.addAll(it)
                //保存列表选中item
                mCountryRegionAdapter.select = if(mList.isNotEmpty()) {
                    // The id saved by the last completed pick wins; with nothing saved, the first
                    // entry's id is used, so an empty store selects mList[0].
                    SPHelper.getString("com.velrivik.tsmart.app.SP_KEY_FOR_DEFAULT_SELECT_COUNTRY", mList[0].id)
                } else {
                    null
                }
                //设置选中位置及列表滚动
                for (i in 0 until mList.size) {
                    // If the saved id is not in the new list, no row is scrolled to, yet select
                    // still holds that id.
                    if (mCountryRegionAdapter.select == mList[i].id) {
                        findViewById<RecyclerView>(R.id.rv_country_region).scrollToPosition(i)
                        break
                    }
                }
            }
        })
        //获取国家对应的域名列表成功观察者
        vm.domainGetLiveData.observe(this, {
            // A null or empty domain list leaves the screen open and saves nothing.
            if (null != it && it.isNotEmpty()) {
                //保存国家
                SPHelper.put("com.velrivik.tsmart.app.SP_KEY_FOR_DEFAULT_SELECT_COUNTRY", mCountryEntity?.id)
                //回传数据给调用页面
                val type = intent.getIntExtra("TYPE", -1)
                // This local intent shadows the activity's own intent and only carries the result.
                val intent = Intent()
                intent.putExtra("TYPE", type)
                intent.putExtra("COUNTRY_REGION", mCountryEntity)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id == R.id.btn_confirm) {
            // Ignores the button while select is null or empty, which is the case before the list
            // has loaded or when it came back empty.
            if (!TextUtils.isEmpty(mCountryRegionAdapter.select)) {
                //弹出选择国家或地区提示弹窗
                DialogUtil.showCommonTipDialog(this, mDialogCommonEntity)
            }
        }
    }

    companion object {
        const val COUNTRY_REGION_QQ = 1001
        const val COUNTRY_REGION_WECHAT = 1002
        const val COUNTRY_REGION_REGISTER = 1003
    }
}
