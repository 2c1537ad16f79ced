/*
 * Shows device reset instructions, then on Next either passes the user to Bluetooth setup or scans
 * for the device's access point and joins it. The netSetupMethod extra chooses the path: 0 opens
 * BleSecondActivity, and any other value fills the intent filter with Wi-Fi actions and starts a
 * scan whose results go to ScanWifiResultObserver. startConnectAp registers WifiConnectReceiver
 * and asks the view model to join the AP, and the receiver's callbacks then open
 * ActivityNetConnecting or stop listening. The registered flag ties registration and
 * unregistration together, and a timeout opens ActivityNetSetupWifiFail with the same WIFI_INFO
 * and productId extras.
 */
package com.velrivik.setupnet.ui

import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.clj.fastble.BleManager
import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.NetWorkUtil
import com.velrivik.setupnet.receiver.WifiConnectReceiver
import com.velrivik.setupnet.ui.bluetooth.BleSecondActivity
import com.velrivik.setupnet.view.PopWindowForList
import com.velrivik.setupnet.vm.NetSecondVM
import com.velrivik.tsmart.setupnet.R
import com.velrivik.tsmart.tcp.entity.ApWifiInfo
import com.velrivik.tsmart.utils.AppLanguageUtils
import com.velrivik.tsmart.utils.Languages

class ActivityNetSecond:BaseActivity<NetSecondVM>(), WifiConnectReceiver.ConnectedListener{

    private val mWifiConnectReceiver = WifiConnectReceiver()
    private val mIntentFilter = IntentFilter()
    /**
     * Set only while mWifiConnectReceiver is registered, so the receiver is registered once and
     * unregistered only when it is registered; Android throws when unregistering a receiver that
     * is not registered.
     */
    private var registered = false
    lateinit var mListPopWindow: PopWindowForList
    private lateinit var mApWifiInfo: ApWifiInfo
    private var netSetupMethod:Int = 0
    private lateinit var mProductId: String

    override fun getCenterLayoutId(): Int {
        return R.layout.net_activity_second
    }

    override fun initData() {
        // WIFI_INFO is required: if the extra is missing, the !! throws here.
        mApWifiInfo = intent.getParcelableExtra("WIFI_INFO")!!
        mProductId = intent.getStringExtra("productId") ?: ""
        netSetupMethod = intent.getIntExtra("netSetupMethod",0)
        // This one product id gets the air-conditioner image and four lines of tips; other
        // products keep the layout's defaults, with only the image changed for Arabic.
        if(mProductId=="7d13d137131e4e99b77a1d250851942d"){
            if(AppLanguageUtils.getAppLanguage()== Languages.ARABIC){
                findViewById<ImageView>(R.id.image_head).setImageResource(R.drawable.ac_add_image_airconditioner_arab)
            }else{
                findViewById<ImageView>(R.id.image_head).setImageResource(R.drawable.ac_add_image_airconditioner)
            }
            val tips = getString(R.string.ac_reset_device_tips_1) + "\n" +
                    getString(R.string.ac_reset_device_tips_2) + "\n" +
                    getString(R.string.ac_reset_device_tips_3) + "\n" +
                    getString(R.string.ac_reset_device_tips_4)

            findViewById<TextView>(R.id.text_tips).text = tips
        }else{
            if (AppLanguageUtils.getAppLanguage() == Languages.ARABIC) {
                findViewById<ImageView>(R.id.image_head).setImageResource(R.drawable.add_image_refrigerator_arab)
            }
        }
    }

    override fun initUi() {
        mTitleBar.setLeftText(getString(R.string.common_string_cancel))
        mTitleBar.setTitleText(getString(R.string.net_reset_network_titlebar_title))
        mTitleBar.setLeftDrawable(0)
        // Clicks go to the onClick override below.
        findViewById<Button>(R.id.btn_next).setOnClickListener(this)
        mListPopWindow = PopWindowForList(this)

    }

    override fun initLiveData() {
        vm.scanWifiResult.observe(this,ScanWifiResultObserver(this))
        vm.timeOutLiveData.observe(this,{
            if (it!=null&&it) {
                playToast(getString(R.string.net_connect_timeout))
                setupNetWifiFail()
            }
        })
    }


    fun startConnectAp(apName:String){
        // Further calls are ignored while registered, so one receiver and one connect attempt run
        // at a time; mIntentFilter only holds actions after the Wi-Fi branch of onClick has run.
        if(!registered){
            registered = true
            mWifiConnectReceiver.setConnectedListener(this)
            mWifiConnectReceiver.setSsid(apName, true)
            // The receiver is registered before the connect request so it does not miss broadcasts
            // sent early in the join.
            registerReceiver(mWifiConnectReceiver, mIntentFilter)
            vm.startConnectWifi(this, apName)
        }
    }

    /**
     * 配网失败，跳转到配网失败界面
     */
    fun setupNetWifiFail(){
        val intent = Intent(this,ActivityNetSetupWifiFail::class.java)
        intent.putExtra("WIFI_INFO",mApWifiInfo)
        intent.putExtra("productId",mProductId)
        startActivity(intent)
        finish()
    }


    override fun onClick(view: View) {
        super.onClick(view)
        when(view.id){
            R.id.btn_next -> {
                // 通过蓝牙配网
                if (netSetupMethod == 0) {
                    // On devices without BLE support, the click does nothing.
                    if (BleManager.getInstance().isSupportBle) {
                        if (!BleManager.getInstance().isBlueEnable) {
                            playToast(getString(R.string.net_please_enable_bluetooth))
                        } else {
                            val intent = Intent(this, BleSecondActivity::class.java)
                            intent.putExtra("WIFI_INFO", mApWifiInfo)
                            intent.putExtra("productId",this.intent.getStringExtra("productId")?: "")
                            startActivity(intent)
                            finish()
                        }
                    }
                }else{
                    // The actions are added before the scan starts, so the filter is ready when
                    // startConnectAp registers the receiver.
                    mIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                    mIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
                    mIntentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)
                    mIntentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                    vm.startScanWifiList(this,NetWorkUtil.getHostIP(this),10086)
                }

            }
            else ->{

            }
        }
    }

    /**
     * The next screen gets the same WIFI_INFO and productId, and this one finishes.
     */
    override fun onConnected() {
        val intent = Intent(this,ActivityNetConnecting::class.java)
        intent.putExtra("WIFI_INFO",mApWifiInfo)
        intent.putExtra("productId",mProductId)
        startActivity(intent)
        finish()
    }

    /**
     * After a password error the receiver stops listening and loading is dismissed, but the screen
     * stays open so the user can try again.
     */
    override fun onPasswordError() {
        unregisterReceiver()
    }


    override fun onConnectOtherWifi() {
    }


    /**
     * This no-argument overload is distinct from the platform's unregisterReceiver(receiver),
     * which it calls; loading is dismissed even when nothing is registered.
     */
    private fun unregisterReceiver(){
        dismissLoading()
        if(registered){
            registered = false
            mWifiConnectReceiver.setConnectedListener(null)
            unregisterReceiver(mWifiConnectReceiver)
        }
    }

  

    override fun onDestroy() {
        super.onDestroy()
        // The view model is released first, then the receiver is removed if it is still
        // registered.
        vm.release()
        unregisterReceiver()
    }
}
