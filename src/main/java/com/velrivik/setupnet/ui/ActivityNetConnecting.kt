/*
 * Runs the stage where the phone, on the device's Wi-Fi access point, connects to the device,
 * sends it network settings and waits for the bind result. initData asks the system for a Wi-Fi
 * network, binds the process to it when one becomes available, finds the ApWifiInfo from the
 * intent or from local storage by the current BSSID, and then starts the view model's connection.
 * LiveData observers move through the stages in turn: a matching connectState starts setup, a
 * non-null bind result saves the AP info and opens the success screen, and timeouts, mismatches
 * and bind errors open the fail screen. Sticky EventBus events fill in the family and room, and
 * onDestroy undoes the network binding, releases the view model and unregisters from the bus.
 */
package com.velrivik.setupnet.ui

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.text.TextUtils

import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.FamilyEvent
import com.velrivik.base.bean.FamilyRoomEvent
import com.velrivik.base.utils.ActivityManager
import com.velrivik.base.utils.NetWorkUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.view.ArcProgressView
import com.velrivik.setupnet.utils.ApWifiInfoUtils
import com.velrivik.setupnet.utils.CommonUtil
import com.velrivik.setupnet.vm.NetConnectingVM
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import com.velrivik.tsmart.setupnet.R
import com.velrivik.tsmart.tcp.entity.ApWifiInfo

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class  ActivityNetConnecting:BaseActivity<NetConnectingVM>() {

    private var mApWifiInfo: ApWifiInfo? = null
    private lateinit var mProductId: String
    /**
     * Held so onDestroy can unregister the request and clear the process binding; it stays null if
     * the request threw, and onDestroy then skips that cleanup.
     */
    private var mNetworkCallback: ConnectivityManager.NetworkCallback? = null
    var mFamilyRoomEntity: FamilyRoomEntity? =null
    lateinit var mFamilyEntity: FamilyEntity

    override fun getCenterLayoutId(): Int {
        return R.layout.net_activity_connecting
    }

    override fun initData() {
        // Registering first means sticky FamilyEvent and FamilyRoomEvent already posted are
        // delivered straight away to the subscribers below.
        EventBus.getDefault().register(this)
        try {
            val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val builder = NetworkRequest.Builder()
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            val callback = object : ConnectivityManager.NetworkCallback() {
                // Called whenever a Wi-Fi network that meets the request becomes available,
                // possibly more than once while this screen is open.
                override fun onAvailable(network: Network) {
                    CommonUtil.bindProcessToNetwork(this@ActivityNetConnecting, network)
                }
            }
            connectivityManager.requestNetwork(builder.build(), callback)
            mNetworkCallback = callback
        } catch (e: Exception) {
            e.printStackTrace()
        }
        mApWifiInfo = intent.getParcelableExtra("WIFI_INFO")
        mProductId = intent.getStringExtra("productId") ?: ""
        // Fallback when no WIFI_INFO extra was passed: the first stored entry for the current
        // BSSID is used; with no match mApWifiInfo stays null, and later ssid and auth reads give
        // null.
        if(mApWifiInfo==null){
            val bssid = NetWorkUtil.getBSSID(applicationContext)
            val apWifiFormLocal = ApWifiInfoUtils.getApWifiInfoByBssid(bssid);
            if(apWifiFormLocal.isNotEmpty()){
                mApWifiInfo = apWifiFormLocal[0]
            }
        }
        // Called only after mApWifiInfo has been resolved, because the observers below read it
        // when the connection reports back.
        vm.startConnectDevice(this)
    }

    override fun initUi() {
        mTitleBar.setLeftText(getString(R.string.common_string_cancel))
        mTitleBar.setTitleText(getString(R.string.net_add_device))
        mTitleBar.setLeftDrawable(0)
    }

    override fun initLiveData() {
        vm.connectProgress.observe(this,{progress->
            progress?.let {
                findViewById<ArcProgressView>(R.id.pb_net_connecting).progress = progress.toFloat()
            }
        })
       vm.connectTimeOutLiveData.observe(this,{
            // A null or false value is ignored; only true counts as a timeout.
            if(it!=null&&it){
                startBindFailActivity(true)
            }
        })
        vm.connectState.observe(this,{
            // A null state, or a productId differing from mProductId (which is "" when the extra
            // was missing), is treated as failing to connect to the access point.
            if(it!=null&&mProductId == it.productId){
                vm.startSetupNet(NetWorkUtil.getHostIP(this),10086,mApWifiInfo)
            }else{
                playToast(getString(R.string.net_connect_ap_fail))
                startBindFailActivity(true)
            }
        })


        vm.setupNetState.observe(this,SetupNetStateObserver(this))

        vm.bindDeviceResult.observe(this,{
            if(it!=null){
                mApWifiInfo?.let {config->
                    if(TextUtils.isEmpty(config.bssid)){
                        config.bssid = config.ssid
                    }
                    ApWifiInfoUtils.insertOrReplace(config)
                }
                val intent = Intent(this,ActivityNetBindSuccess::class.java)
                intent.putExtra("content",getString(R.string.net_bind_success))
                startActivity(intent)
                finish()
            }else{
                // A null bind result goes to the fail screen without rejoining the device access
                // point.
                startBindFailActivity(false)
            }
        })

        vm.bindDeviceErrorResult.observe(this,{
            startBindFailActivity(false,it)
        })


    }
    /**
     * 需要时重连设备热点，然后跳转到绑定失败界面
     */
    private fun startBindFailActivity(reConnectDeviceWifi:Boolean,tip:String?=null){
        if(reConnectDeviceWifi){
            // Rejoins the device access point with an empty password and "WPA" when no auth is
            // known; this starts before the fail screen opens.
            vm.connectWifi(this,mApWifiInfo?.ssid,"",mApWifiInfo?.auth?:"WPA",false)
        }

        RouterRuler.getInstance().startNetBindFailActivity(this,mProductId,tip)
        // Finishing keeps the user from returning to this screen from the fail screen.
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN,sticky = true)
    fun onFamilyChange(item: FamilyEvent){
        mFamilyEntity = item.familyEntity
    }


    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onRoom(item: FamilyRoomEvent) {
        mFamilyRoomEntity = item.familyRoomEntity
    }
    override fun onBackPressed() {
        // After the normal back handling, the earlier setup screens are closed too, so back leaves
        // the whole flow.
        super.onBackPressed()
        ActivityManager.getManager().CloseActivity(ActivityNetSetupWifiFail::class.java)
        ActivityManager.getManager().CloseActivity(ActivityNetSecond::class.java)
        ActivityManager.getManager().CloseActivity(ActivityNetFirst::class.java)

    }


    override fun onDestroy() {
        super.onDestroy()
        mNetworkCallback?.let { callback ->
            mNetworkCallback = null
            try {
                val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                connectivityManager.unregisterNetworkCallback(callback)
                // On API 23 and above, passing null to bindProcessToNetwork removes the binding;
                // older versions use the deprecated static call for the same effect.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    connectivityManager.bindProcessToNetwork(null)
                } else {
                    @Suppress("DEPRECATION")
                    ConnectivityManager.setProcessDefaultNetwork(null)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        vm.release()
        EventBus.getDefault().unregister(this)
    }


}
