/*
 * Application entry point that sets up the cloud SDK, push, map, database, Bluetooth and React
 * Native support when the process starts, and sends the user to login when the account is kicked.
 * onCreate stores the instance in the companion and then runs init, which sets HOST_TYPE before
 * calling initCloud. The React Native host is built once and returned on every getReactNativeHost
 * call. releaseCloud tears down the RN packages and the SDKs that initCloud set up.
 */
package com.velrivik.tsmart.app

import android.os.Bundle
import android.util.Log

import com.clj.fastble.BleManager
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.soloader.SoLoader
import com.reactnativecommunity.picker.RNCPickerPackage
import com.velrivik.amaplib.AMapManager
import com.velrivik.base.BaseApplication
import com.velrivik.base.utils.ActivityManager
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.WebAppInterface
import com.velrivik.lib.authorize.AuthorizePlatformFactory
import com.velrivik.lib.rn.RnPackages
import com.velrivik.lib.rn.TBReactNative
import com.velrivik.messagecenter.push.PushManager
import com.velrivik.messagecenter.ui.MessageTransferActivity
import com.velrivik.tsmart.TSmartFullSdk
import com.velrivik.tsmart.TSmartPush
import com.velrivik.tsmart.cloud.db.GreenDaoHelper
import com.velrivik.tsmart.interfaces.AccountKickCallback
import com.velrivik.tsmart.user.ui.loginregister.ActivityLogin

class MyApp : BaseApplication(), ReactApplication, AccountKickCallback {

    companion object {
        /**
         * Assigned once in onCreate and readable across the app; reading it before onCreate runs
         * throws, since it is lateinit with a private setter.
         */
        lateinit var myApp: MyApp
            private set
    }

    /**
     * The same instance is added to the RN package list and released in releaseCloud, so what is
     * registered is what gets released.
     */
    val mRnPackages=RnPackages()

    override fun onCreate() {
        super.onCreate()
        myApp = this
        init()
    }

    private fun init() {
        HOST_TYPE = 3
        Log.i("HostLog", "HOST_TYPE == $HOST_TYPE")
        initCloud()
        //初始化WebApp
        WebAppInterface.getInstance().init(this)
        //初始化消息中心
        PushManager.instance.init(this)
        //初始化地图相关信息
        AMapManager.getInstance().init(this);
        //RN
        SoLoader.init(this, false)

        /**
         * greenDao数据库初始化
         */
        GreenDaoHelper.init(this)

        /**
         * 蓝牙
         */
        //蓝牙管理器
        BleManager.getInstance().init(this)
        //是否启用日志
        BleManager.getInstance()
            .enableLog(true)
            //设置重连间隔次数
            .setReConnectCount(1, 5000)
            //设置大数据写时数据包分包的大小
            .setSplitWriteNum(240)
            //设置连接超时时间
            .setConnectOverTime(10000).operateTimeout = 5000
    }

    /**
     * Developer support is off, so JS always comes from a bundle and never from a dev server. When
     * TBReactNative.rnAsset is true, getJSBundleFile returns null and the bundle is read from
     * assets at rnBundleName/index.android.jsbundle. Otherwise getJSBundleFile gives that path as
     * a file, and the asset name falls back to index.android.bundle.
     */
    private val mReactNativeHost: ReactNativeHost = object : ReactNativeHost(this) {
        override fun getUseDeveloperSupport(): Boolean {
            return false
        }

        override fun getPackages(): List<ReactPackage> {
            // PackageList supplies the autolinked packages, and the app's own RN packages plus the
            // picker package are appended to that list.
            val packages = PackageList(this).packages
            //添加自己的RN组件
            packages.add(mRnPackages)
            packages.add(RNCPickerPackage())
            return packages
        }

        override fun getJSMainModuleName(): String {
            return "index"
        }

        override fun getJSBundleFile(): String? {
            return if (TBReactNative.rnAsset) null else TBReactNative.rnBundleName + "/index.android.jsbundle"
        }

        override fun getBundleAssetName(): String {
            return if (TBReactNative.rnAsset) TBReactNative.rnBundleName + "/index.android.jsbundle" else "index.android.bundle"
        }
    }

    override fun getReactNativeHost(): ReactNativeHost {
        return mReactNativeHost
    }

    override fun initCloud() {
        super.initCloud()
        AuthorizePlatformFactory.init(this, true)
        TSmartFullSdk.init(this, 3, true)
        TSmartFullSdk.setMultipointLogin(true, this)
        val tsmartPush = TSmartPush.instance()
        tsmartPush.setLocalBindTag(false)
        tsmartPush.MiPushRegister(
            this,
            "MI_PUSH_APP_ID",
            "MI_PUSH_APP_KEY"
        )
        tsmartPush.HuaWeiRegister(this)
        tsmartPush.setChannelName(getString(R.string.app_name_release))
        tsmartPush.setPopWindow(MessageTransferActivity::class.java.name)
    }

    override fun releaseCloud() {
        // RN packages are released before super.releaseCloud, then the authorization and SDK
        // layers started in initCloud are released.
        mRnPackages.release()
        super.releaseCloud()
        AuthorizePlatformFactory.release()
        TSmartFullSdk.release()
    }

    /**
     * Puts the code under kikt and the message under message, then opens login. With a current
     * activity, login starts from it unless it already is ActivityLogin, so no second login screen
     * is stacked; with none, the application context is used instead.
     */
    override fun onAccountKick(code: Int, msg: String?) {
        //处理强制下线
        val bundle = Bundle()
        bundle.putInt("kikt", code)
        bundle.putString("message", msg)
        if (ActivityManager.getManager().currentActivity != null) {
            if (ActivityManager.getManager().currentActivity !is ActivityLogin) {
                RouterRuler.getInstance()
                    .startLoginActivity(ActivityManager.getManager().currentActivity, bundle)
            }
        } else {
            RouterRuler.getInstance().startLoginActivity(applicationContext, bundle)
        }
    }
}
