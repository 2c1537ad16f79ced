package com.velrivik.setupnet.utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velrivik.base.utils.SPHelper
import com.velrivik.tsmart.tcp.entity.ApWifiInfo

/**
 * The Wi-Fi networks that a device was set up on, kept on the phone (a JSON list in SPHelper),
 * found again by their BSSID (case ignored).
 */
object ApWifiInfoUtils {
    private const val SP_KEY = "com.velrivik.setupnet.SP_KEY_FOR_AP_WIFI_INFO"

    /**
     * The whole list is read on every call; with nothing stored, the "[]" default gives an empty
     * list.
     */
    private fun all(): MutableList<ApWifiInfo> =
        Gson().fromJson(SPHelper.getString(SP_KEY, "[]"), object : TypeToken<MutableList<ApWifiInfo>>() {}.type)

    @JvmStatic
    fun getApWifiInfoByBssid(bssid: String?): List<ApWifiInfo> =
        all().filter { it.bssid != null && it.bssid.equals(bssid, true) }

    @JvmStatic
    fun getWifiInfoPwd(bssid: String): String? = getApWifiInfoByBssid(bssid).firstOrNull()?.pwd

    @JvmStatic
    fun insertOrReplace(info: ApWifiInfo) {
        val list = all()
        // This keeps at most one entry per BSSID: the old one, matched ignoring case, is removed
        // before the new one is appended.
        list.removeAll { it.bssid.equals(info.bssid, true) }
        list.add(info)
        SPHelper.put(SP_KEY, Gson().toJson(list))
    }
}
