/*
 * Turns Android connectivity and Wi-Fi broadcasts into a single boolean for the callback given to
 * the constructor.
 */
package com.velrivik.airConditionLib.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager

import com.velrivik.airConditionLib.callback.NetWorkChangeCallback

// 网络变化的广播接收器
class NetworkConnectChangedReceiver(callback: NetWorkChangeCallback) : BroadcastReceiver() {
    private val netWorkChangeCallback = callback
    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent or action is compared as an empty string and matches neither branch.
        // General connectivity counts as connected only when the state is CONNECTED and the
        // network is available. If the NetworkInfo extra is missing, no callback is sent.
        if (ConnectivityManager.CONNECTIVITY_ACTION == (intent?.action ?: "")) {
            val info = intent!!.getParcelableExtra<NetworkInfo?>(ConnectivityManager.EXTRA_NETWORK_INFO)
            if (info != null) {
                if (NetworkInfo.State.CONNECTED == info.state && info.isAvailable) {
                    netWorkChangeCallback.onNetConnectChange(true)
                } else {
                    netWorkChangeCallback.onNetConnectChange(false)
                }
            }
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION == intent?.action) {
            // For Wi-Fi network state changes, only isConnected is reported.
            val isConnected =
                intent.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO).isConnected
            netWorkChangeCallback.onNetConnectChange(isConnected)
        }
    }
}
