/*
 * Runs the Bluetooth network-setup progress screen. It reads the Wi-Fi info, product id and device
 * from the launching intent and asks the view model to connect. It then follows the view model's
 * LiveData in order: a connection state leads to MTU setup, the configuring status leads to a
 * location lookup and a bind request, and the bind result opens the success screen or the failure
 * route. Family and room come from sticky EventBus events. Every failure goes through
 * startBindFailActivity, which finishes this screen.
 */
package com.velrivik.setupnet.ui.bluetooth

import android.app.Activity
import android.content.Intent
import android.text.TextUtils

import androidx.lifecycle.Observer

import com.velrivik.amaplib.AMapManager
import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.FamilyEvent
import com.velrivik.base.bean.FamilyRoomEvent
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.view.ArcProgressView
import com.velrivik.setupnet.entity.BleEntity
import com.velrivik.setupnet.ui.ActivityNetBindSuccess
import com.velrivik.setupnet.utils.ApWifiInfoUtils
import com.velrivik.setupnet.vm.BleNetConnectingVM
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import com.velrivik.tsmart.setupnet.R
import com.velrivik.tsmart.tcp.entity.ApWifiInfo

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @description:  蓝牙连接进度界面
 */
class ActivityBleNetConnecting : BaseActivity<BleNetConnectingVM>() {

    private lateinit var mApWifiInfo: ApWifiInfo
    internal lateinit var device:BleEntity
    private lateinit var mMac: String
    internal lateinit var mProductId: String
    internal lateinit var mFamilyEntity: FamilyEntity
    internal var mFamilyRoomEntity: FamilyRoomEntity? = null
    override fun getCenterLayoutId(): Int {
        return R.layout.activity_ble_net_connecting
    }

    /**
     * Registering before the connection starts lets any sticky FamilyEvent and FamilyRoomEvent
     * arrive at once. This fills the family and room fields that the bind step reads later.
     */
    override fun initData() {
        EventBus.getDefault().register(this)
        mApWifiInfo = intent.getParcelableExtra<ApWifiInfo>("WIFI_INFO")
        mProductId = intent.getStringExtra("productId") ?: ""
        device = intent.getParcelableExtra<BleEntity>("device")
        mMac = intent.getStringExtra("mac") ?: ""
        // The connection uses device.bleMac, while binding later sends device.mac.
        vm.startConnectDevice(this, device.bleMac, mApWifiInfo)
    }

    override fun initUi() {
        mTitleBar.setLeftText(getString(R.string.common_string_cancel))
        mTitleBar.setTitleText(getString(R.string.net_add_device))
        mTitleBar.setLeftDrawable(0)
    }

    /**
     * Back reports RESULT_CANCELED to the caller and closes the screen.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun initLiveData() {
        vm.mConnectProgress.observe(this, Observer {
            // Each emitted value is multiplied by 100 before the arc view draws it.
            it?.let { findViewById<ArcProgressView>(R.id.pb_net_connecting).setProgress(it * 100) }
        })
        vm.mConnectTimeOutLiveData.observe(this, Observer {
            if (it == true) {
                startBindFailActivity(true, null)
            }
        })
        // A non-null state moves on to MTU setup. A null state counts as a failed connection, so
        // it shows a toast and takes the Wi-Fi-reconnecting failure route.
        vm.mConnectState.observe(this, Observer {
            if (it != null) {
                vm.setBleMtu(it)
            } else {
                playToast(getString(R.string.net_connect_ap_fail))
                startBindFailActivity(true, null)
            }
        })
        vm.mSetupNetState.observe(this, Observer {
            when (it) {
                BleNetConnectingVM.STATUS_CONNECT_FAIL -> {
                    startBindFailActivity(true, null)
                }
                BleNetConnectingVM.STATUS_SEND_FAIL -> {
                    startBindFailActivity(true, null)
                }
                BleNetConnectingVM.STATUS_CONFIGURING -> {
                    // 定位后绑定设备，定位失败则不带经纬度绑定
                    val thread = object :Runnable{
                        override fun run() {
                            AMapManager.getInstance()
                                .getGPSLocation2(object : AMapManager.AAMapLocationListener{
                                    override fun onLocation(latitude: Double, longitude: Double) {
                                        vm.bindDevice(mFamilyEntity.id, mFamilyRoomEntity?.id,mProductId, device.mac, latitude, longitude)
                                    }

                                    override fun onFailure() {
                                        // Here the room id may still be null because no
                                        // FamilyRoomEvent arrived.
                                        vm.bindDevice(mFamilyEntity.id, mFamilyRoomEntity?.id,mProductId, device.mac, null, null)
                                    }
                                })
                        }
                    }
                    // run() is called directly, so the location request starts on the calling
                    // thread. The callback then decides whether the bind includes coordinates.
                    thread.run()
                }
            }
        })
        vm.mBindDeviceResult.observe(this, Observer {
            if (it != null) {
                // Before the Wi-Fi info is inserted or replaced, an empty bssid is filled with the
                // ssid.
                mApWifiInfo?.let {
                    if (TextUtils.isEmpty(it.bssid)) {
                        it.bssid = it.ssid
                    }
                    ApWifiInfoUtils.insertOrReplace(it)
                }
                val intent = Intent(this, ActivityNetBindSuccess::class.java)
                intent.putExtra("content", getString(R.string.net_bind_success))
                startActivity(intent)
                finish()
            } else {
                startBindFailActivity(false, null)
            }
        })
        // The error value is passed to the failure screen as its tip, and Wi-Fi is not
        // reconnected.
        vm.mBindDeviceErrorResult.observe(this, Observer {
            startBindFailActivity(false, it)
        })
    }

    /**
     * connectWifi is true for connection, send and timeout failures. It reconnects to the stored
     * ssid with an empty password, and the auth falls back to "WPA" when it is null. Bind failures
     * pass false. In both cases the router then opens the failure screen with the product id and
     * tip.
     */
    private fun startBindFailActivity(connectWifi: Boolean, tip: String? = null) {
        if (connectWifi) {
            vm.connectWifi(this, mApWifiInfo.ssid, "", mApWifiInfo.auth ?: "WPA", false)
        }
        RouterRuler.getInstance().startNetBindFailActivity(this, mProductId, tip)

        finish()
    }
    /**
     * Because sticky is true, the most recently posted event is also delivered during register.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onFamilyChange(event : FamilyEvent){
        mFamilyEntity = event.familyEntity
    }
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onRoom(event : FamilyRoomEvent){
        mFamilyRoomEntity = event.familyRoomEntity
    }

    /**
     * The view model is released and EventBus is unregistered, so events stop reaching this
     * finished activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        vm.release()
        EventBus.getDefault().unregister(this)
    }
}
