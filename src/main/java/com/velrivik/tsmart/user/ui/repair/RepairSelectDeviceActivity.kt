package com.velrivik.tsmart.user.ui.repair

import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.velrivik.base.BaseActivity
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.adapter.MyFragmentPagerAdapter
import com.velrivik.tsmart.user.vm.repair.RepairSelectDeviceActivityVM

/**
 * 选择报修设备：每个家庭一页设备列表，点选后以 deviceId/deviceName 返回
 */
class RepairSelectDeviceActivity : BaseActivity<RepairSelectDeviceActivityVM>() {

    override fun getCenterLayoutId(): Int = R.layout.user_activity_repair_select_device

    override fun initData() {
        vm.getFamilyList()
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.user_repair_select_device))
    }

    override fun initLiveData() {
        // Each result rebuilds the pager with one page per family; null gives no pages. The tabs
        // are rebuilt from the new adapter.
        vm.getFamilyListLiveData.observe(this, Observer { families ->
            val viewPager = findViewById<ViewPager>(R.id.vp_family)
            viewPager.adapter = MyFragmentPagerAdapter(this, supportFragmentManager,
                (families ?: emptyList()).map { FragmentFamilyDevice.newInstance(it) })
            findViewById<TabLayout>(R.id.tab_family).setupWithViewPager(viewPager)
        })
    }
}
