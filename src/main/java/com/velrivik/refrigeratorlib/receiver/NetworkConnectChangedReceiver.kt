/*
 * Turns Wi-Fi network-state and connectivity broadcasts into one connected or disconnected
 * boolean, which goes to the callback given at construction.
 */
package com.velrivik.refrigeratorlib.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager

import com.velrivik.airConditionLib.callback.NetWorkChangeCallback

class NetworkConnectChangedReceiver(private var netWorkChangeCallback : NetWorkChangeCallback) : BroadcastReceiver() {
    /*
 * 网路发生变化时接收广播 回调
 */
    override fun onReceive(context: Context?, intent: Intent?) {
        // For Wi-Fi state broadcasts, the result is simply the isConnected flag of the NetworkInfo
        // extra.
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION == intent?.action) {
            val netWorkState = intent!!.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO).isConnected
            netWorkChangeCallback.onNetConnectChange(netWorkState)
        } else if (ConnectivityManager.CONNECTIVITY_ACTION == intent?.action) {
            var netWorkInfo: NetworkInfo = intent!!.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO)
            if (netWorkInfo != null) {
                // The result is true only when the state is CONNECTED and isAvailable is also
                // true. Any other state, for example CONNECTING, reports false.
                if (NetworkInfo.State.CONNECTED.equals(netWorkInfo?.getState()) && netWorkInfo.isAvailable()) {
                    netWorkChangeCallback.onNetConnectChange(true)
                } else {
                    netWorkChangeCallback.onNetConnectChange(false)
                }
            }
        }
    }
}
