/*
 * Watches Wi-Fi broadcasts and tells a listener when the phone joins a target network or when
 * authentication fails. setSsid sets the name to wait for and whether it must match fully or only
 * in part. onReceive then checks each CONNECTED network-state broadcast against that name through
 * wifiConnected, wifiConnected2 and checkWifiName. The isConnected flag makes onConnected fire
 * once per target, until a non-matching or disconnected state or a new setSsid clears it.
 */
package com.velrivik.setupnet.receiver;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.velrivik.tsmart.utils.MyLogger;

import java.util.List;

public class WifiConnectReceiver extends BroadcastReceiver {
    private ConnectedListener mConnectedListener;
    //连接的wifi ssid
    private String ssid = "";
    private boolean isConnected = false;
    private boolean isFullName = true;

    /**
     * Keeps the first non-null listener, and once one is held later calls are ignored.
     */
    public void setConnectedListener(ConnectedListener connectedListener) {
        if (mConnectedListener == null) {
            this.mConnectedListener = connectedListener;
        }
    }

    /**
     * A null ssid is ignored and the old target stays. Clearing isConnected lets the next matching
     * broadcast report onConnected again for the new name.
     */
    public void setSsid(String ssid, boolean isFullName) {
        if (ssid != null) {
            this.ssid = ssid;
            this.isFullName = isFullName;
            MyLogger.debugLog().d("ssid:" + ssid);
            isConnected = false;
        }
    }

    public boolean isConnected() {
        return isConnected;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            NetworkInfo networkInfo = intent
                    .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                WifiInfo wifiInfo = intent.getExtras().getParcelable(WifiManager.EXTRA_WIFI_INFO);
                // The connection is accepted when the live connection info matches, or the
                // broadcast's own WifiInfo matches. It is also accepted when the broadcast has no
                // WifiInfo and fine location permission is missing, since the name cannot then be
                // checked.
                if (wifiConnected(context)
                        || wifiConnected2(context, wifiInfo)
                        || (wifiInfo == null && (!isLocationPermission(context)))) {
                    if (mConnectedListener != null && !isConnected) {
                        isConnected = true;
                        mConnectedListener.onConnected();
                        MyLogger.debugLog().d("onReceive:NETWORK_STATE_CHANGED_ACTION--CONNECTED---isConnected1:" + isConnected);
                        return;
                    }
                    // Already reported for this target, so the method returns with the flag
                    // unchanged and repeated CONNECTED broadcasts stay silent.
                    if (isConnected) {
                        return;
                    }
                }
                MyLogger.debugLog().d("onReceive:NETWORK_STATE_CHANGED_ACTION--CONNECTED---isConnected2:" + isConnected);
                // Reached on no match; the flag is cleared.
                isConnected = false;
            } else {
                MyLogger.debugLog().d("onReceive:NETWORK_STATE_CHANGED_ACTION--CONNECTED---isConnected3:" + isConnected);
                isConnected = false;
            }
        } else if (intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
            SupplicantState supl_state = (SupplicantState) intent
                    .getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
            int supl_error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
            // Only an authentication error triggers onPasswordError, and nothing happens without a
            // listener.
            if (supl_error == WifiManager.ERROR_AUTHENTICATING) {
                if (mConnectedListener != null) {
                    MyLogger.debugLog().d("onReceive:SUPPLICANT_STATE_CHANGED_ACTION--ERROR_AUTHENTICATING---isConnected4:" + isConnected);
                    mConnectedListener.onPasswordError();
                    isConnected = false;
                }
            }
        }
    }

    /**
     * Runs the same check as wifiConnected, but on the WifiInfo carried by the broadcast, and
     * returns false when there is none.
     */
    public boolean wifiConnected2(Context context, WifiInfo wifiInfo) {
        if (wifiInfo == null) {
            return false;
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String wifiId = wifiInfo.getSSID().replaceAll("\"", "");
        int netId = wifiInfo.getNetworkId();
        List<WifiConfiguration> configuration = wifiManager.getConfiguredNetworks();
        for (WifiConfiguration wifiConfiguration : configuration) {
            if (wifiConfiguration.networkId == netId) {
                wifiId = wifiConfiguration.SSID.replaceAll("\"", "");
            }
        }
        MyLogger.debugLog().d("onReceive:WifiConnectReceiver连接到网络 " + wifiId + "ip-->" + wifiInfo.getIpAddress());
        return checkWifiName(wifiId) && wifiInfo.getIpAddress() != 0;
    }

    /**
     * 判断是否已经连接到有效的Wi-Fi网络
     */
    public boolean wifiConnected(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String wifiId = wifiInfo.getSSID().replaceAll("\"", "");
        int netId = wifiInfo.getNetworkId();
        // The SSID of the saved configuration whose networkId matches replaces the one in
        // WifiInfo, and the last match wins. Quotes are stripped, so "Home" in quotes becomes
        // Home.
        List<WifiConfiguration> configuration = wifiManager.getConfiguredNetworks();
        for (WifiConfiguration wifiConfiguration : configuration) {
            if (wifiConfiguration.networkId == netId) {
                wifiId = wifiConfiguration.SSID.replaceAll("\"", "");
            }
        }
        MyLogger.debugLog().d("onReceive:WifiConnectReceiver连接到网络 " + wifiId + "ip-->" + wifiInfo.getIpAddress());
        // An IP address of 0 means none has been assigned yet, so the network does not count as
        // connected.
        return checkWifiName(wifiId) && wifiInfo.getIpAddress() != 0;
    }

    private boolean isLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * With isFullName the name must equal ssid; otherwise containing it is enough, so target Home
     * matches Home_5G. An empty real name never matches, but an empty target in partial mode
     * matches any non-empty name.
     */
    private boolean checkWifiName(String realSSID) {
        return isFullName ? (!TextUtils.isEmpty(realSSID) && realSSID.equals(ssid)) : (!TextUtils.isEmpty(realSSID) && realSSID.contains(ssid));
    }


    public interface ConnectedListener {
        void onConnected();

        void onPasswordError();

        void onConnectOtherWifi();
    }
}
