/*
 * Shown after a failed connection, this screen sends the user to the system Wi-Fi settings and
 * waits for a WifiConnectReceiver to report a connection before moving on. Pressing the button
 * registers the receiver for Wi-Fi state broadcasts and opens settings. When the receiver calls
 * onConnected, the receiver is unregistered and mConnectRunnable starts ActivityNetConnecting
 * after 1000 ms, passing on the same WIFI_INFO and productId extras. The registered flag pairs
 * registerReceiver with unregisterReceiver, so the receiver is registered at most once and
 * onDestroy can always call unregisterReceiver.
 */
package com.velrivik.setupnet.ui

import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.ImageView

import com.velrivik.base.BaseActivity
import com.velrivik.setupnet.receiver.WifiConnectReceiver
import com.velrivik.setupnet.vm.NetSetupWifiFailVM
import com.velrivik.tsmart.setupnet.R
import com.velrivik.tsmart.tcp.entity.ApWifiInfo
import com.velrivik.tsmart.utils.AppLanguageUtils
import com.velrivik.tsmart.utils.Languages

/**
 * 连接失败提示 引导去连接设备热点
 *
 */
class ActivityNetSetupWifiFail : BaseActivity<NetSetupWifiFailVM>(), WifiConnectReceiver.ConnectedListener {
    /**
     * wifi连接广播接收器
     */
    private var mWifiConnectReceiver: WifiConnectReceiver = WifiConnectReceiver()
    /**
     * Actions are added to this filter on each button press, but it is only passed to
     * registerReceiver while registered is false.
     */
    private var mIntentFilter: IntentFilter = IntentFilter()

    /**
     * 是否已注册监听wifi广播接收器
     */
    private var registered: Boolean = false
    /**
     * Both values are read in initData and only forwarded to ActivityNetConnecting.
     */
    private lateinit var mApWifiInfo: ApWifiInfo
    private lateinit var mProductId: String

    override fun getCenterLayoutId(): Int {
        return R.layout.net_activity_setup_wifi_fail
    }

    override fun initData() {
        // The WIFI_INFO extra is required, and a missing extra throws here. productId falls back
        // to an empty string.
        mApWifiInfo = intent.getParcelableExtra("WIFI_INFO")!!
        mProductId = intent.getStringExtra("productId") ?: ""
    }

    override fun initUi() {
        mTitleBar.setLeftText(getString(R.string.common_string_cancel))
        mTitleBar.setTitleText(getString(R.string.net_bind_fail_title2))
        mTitleBar.setLeftDrawable(0)
        if (AppLanguageUtils.getAppLanguage() == Languages.ARABIC){
            findViewById<ImageView>(R.id.iv_net_setup_wifi_fail).setImageResource(R.drawable.add_image_phone_english)
        } else{
            findViewById<ImageView>(R.id.iv_net_setup_wifi_fail).setImageResource(R.drawable.add_image_phone_english)
        }
    }

    override fun onResume() {
        super.onResume()
        // If the receiver already reports a connection when the activity comes back to the
        // foreground, the same delayed hand-off as onConnected is queued.
        if (mWifiConnectReceiver.isConnected()) {
            mHandler.postDelayed(mConnectRunnable, 1000)
        }
    }

    override fun initLiveData() {
        findViewById<Button>(R.id.btn_setup_wifi).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_setup_wifi -> {
                //跳转到设置页面去连接
                mWifiConnectReceiver.setConnectedListener(this)
                mIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                mIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
                mIntentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)
                mIntentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                // The flag stops a second press from registering the same receiver twice while it
                // is still registered.
                if (!registered) {
                    registered = true

                    mWifiConnectReceiver.setSsid("T-Smart_", false)
                    registerReceiver(mWifiConnectReceiver, mIntentFilter)
                }
                startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
            }
        }
    }

    override fun onConnectOtherWifi() {

    }

    /**
     * unregisterReceiver() dismisses the loading view, so showLoading must come after it. The
     * pending runnable is removed first so that only one hand-off is queued.
     */
    override fun onConnected() {
        unregisterReceiver()
        showLoading()
        mHandler.removeCallbacks(mConnectRunnable)
        mHandler.postDelayed(mConnectRunnable, 1000)
    }

    override fun onPasswordError() {

    }

    /**
     * Called both from onConnected and from onDestroy. The flag makes a second call skip the
     * Android unregister, which would fail for a receiver that is not registered.
     */
    private fun unregisterReceiver() {
        dismissLoading()
        if (registered) {
            registered = false
            mWifiConnectReceiver.setConnectedListener(null)
            unregisterReceiver(mWifiConnectReceiver)
        }
    }


    private val mConnectRunnable = object : Runnable {
        override fun run() {
            dismissLoading()
            // Removes any other queued copy of this runnable, so ActivityNetConnecting is started
            // only once per post.
            mHandler.removeCallbacks(this)
            val intent = Intent(this@ActivityNetSetupWifiFail, ActivityNetConnecting::class.java)
            intent.putExtra("WIFI_INFO", mApWifiInfo)
            intent.putExtra("productId", mProductId)
            startActivity(intent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver()
    }
}
