/*
 * Backs a Wi-Fi setup screen through LiveData. It decides whether the connect button may be
 * enabled, checks and opens the location settings, and scans for access points through
 * TSmartTcp.getTSmartAP(). A scan shows loading, and its result or failure hides loading and posts
 * to currentWifiLiveData, so observers get either the matching network or null.
 */
package com.velrivik.setupnet.vm

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.velrivik.tsmart.interfaces.ScanWifiListCallback
import com.velrivik.tsmart.interfaces.TSmartTcp
import com.velrivik.tsmart.tcp.entity.ApWifiInfo

open class NetFirstVM : BaseNetViewModel() {
    //当前连接的wifi信息
    val currentWifiLiveData: MutableLiveData<ApWifiInfo> = MutableLiveData<ApWifiInfo>()
    val isConnectBtnClickable = MutableLiveData<Boolean>()
    /**
     * Enabled only with a non-empty ssid and either a password or isEmptyPassword set; for
     * example, ssid "Home" with an empty pwd and isEmptyPassword false posts false.
     */
    fun checkConnectBtnClickable(
        apWifiInfo: ApWifiInfo
    ) {
        isConnectBtnClickable.postValue(
            !(TextUtils.isEmpty(apWifiInfo.ssid) || (TextUtils.isEmpty(apWifiInfo.pwd) && !apWifiInfo.isEmptyPassword))
        )
    }

    fun openLocation(context: Activity) {
        // Request code 100 is the code the calling activity receives in its activity result when
        // the user comes back from the location settings.
        context.startActivityForResult(
            Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
            100
        )
    }


    fun isOpenLocation(context: Context): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                val locationMode = Settings.Secure.getInt(
                    context.contentResolver,
                    Settings.Secure.LOCATION_MODE
                )
                // Any mode other than off counts as enabled, including battery-saving or
                // sensors-only; a missing setting falls through to return false.
                return locationMode != Settings.Secure.LOCATION_MODE_OFF
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
            }
        } else {
            val locationProviders: String = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED
            )
            // Before KitKat, location counts as on when at least one provider is allowed.
            return !TextUtils.isEmpty(locationProviders)
        }
        return false
    }

    fun startScanWifiList(entity: ApWifiInfo) {
        showLoading(true)
        TSmartTcp.getTSmartAP().startScanWifiList2(object : ScanWifiListCallback {
            override fun scanWifiResult(
                infos: List<ApWifiInfo>
            ) {
                showLoading(false)
                stopScanWifi()
                var apWifi: ApWifiInfo? = null
                for (apWifiInfo in infos) {
                    // Only the first 2.4 GHz network whose ssid and bssid both equal the entity's
                    // is taken; if none matches, null is posted, the same as a failed scan.
                    if (apWifiInfo.is24GHz && entity.ssid == apWifiInfo.ssid && entity.bssid == apWifiInfo.bssid) {
                        apWifi = apWifiInfo
                        break
                    }
                }
                currentWifiLiveData.postValue(
                    apWifi
                )
            }

            override fun scanWifiFailed(code: Int, msg: String) {
                showLoading(false)
                currentWifiLiveData.postValue(null)
            }
        }
        )
    }

    fun stopScanWifi() {
        TSmartTcp.getTSmartAP().stopScanWifi2()
    }

    /**
     * Opens this app's system details page, where the user can change its permissions.
     */
    fun starAppSetting(activity: Activity) {
        var intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val uri: Uri = Uri.parse("package:" + activity.packageName)
        intent.data = uri
        activity.startActivity(intent)
    }

}
