package com.velrivik.setupnet.ui

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velrivik.base.BaseActivity
import com.velrivik.setupnet.vm.ScanWifiVM
import com.velrivik.tsmart.setupnet.R
import com.velrivik.tsmart.tcp.entity.ApWifiInfo

/**
 * The Wi-Fi picker of ActivityNetFirst: the 2.4 GHz networks around; the one tapped goes back as
 * the result's WIFI_INFO.
 */
class ActivityScanWifi : BaseActivity<ScanWifiVM>() {
    /**
     * The adapter holds this list itself, so it is refilled in place, never replaced.
     */
    private val wifiList = ArrayList<ApWifiInfo>()
    private val adapter = object : BaseQuickAdapter<ApWifiInfo, BaseViewHolder>(R.layout.net_item_scan_wifi, wifiList) {
        override fun convert(helper: BaseViewHolder, item: ApWifiInfo) {
            helper.setText(R.id.tv_wifi_ssid, item.ssid)
        }
    }

    override fun getCenterLayoutId(): Int = R.layout.net_activity_scan_wifi

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.net_scan_wifi_titlebar_title))
        val rvWifi = findViewById<RecyclerView>(R.id.rv_wifi_list)
        rvWifi.layoutManager = LinearLayoutManager(this)
        rvWifi.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            setResult(Activity.RESULT_OK, Intent().putExtra("WIFI_INFO", wifiList[position]))
            finish()
        }
    }

    override fun initData() {
        vm.startScanWifiList()
    }

    override fun initLiveData() {
        vm.scanWifiResult.observe(this, Observer {
            wifiList.clear()
            wifiList.addAll(it)
            adapter.notifyDataSetChanged()
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the scan whenever the picker closes, with or without a result.
        vm.stopScanWifi()
    }
}
