/*
 * Joins the phone to a Wi-Fi network through WifiManager. connectWifi turns Wi-Fi on, then reuses
 * a saved configuration whose SSID matches or else builds and adds one for the given security
 * type. It then disconnects and switches to that network id.
 */
package com.velrivik.setupnet.vm;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.velrivik.base.BaseViewModel;
import com.velrivik.base.utils.DialogUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class BaseNetViewModel extends BaseViewModel {

    /**
     * @param ssid         wifi name
     * @param password     wifi password
     * @param security     Encryption method
     * @param isShowLoading isShowLoading
     */
    public void connectWifi(Context context, String ssid, String password, String security, boolean isShowLoading) {
        // Opens a loading dialog only when none is showing, so repeated calls do not stack
        // dialogs.
        if (!DialogUtil.isLoading()) {
            showLoading(isShowLoading);
        }

        onDialogCancel(context);
        int netId;
        // WifiConfiguration stores the SSID and key in double quotes; quoting here, before
        // isExist, lets the saved-network lookup compare like with like, e.g. MyNet becomes
        // "MyNet".
        ssid = "\"" + ssid + "\"";
        password = "\"" + password + "\"";
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        openWifi(wifiManager);

        WifiConfiguration tempConfig = isExist(wifiManager, ssid);
        if (tempConfig == null) {
            WifiConfiguration wifiConfig = createWifiConfiguration(security, ssid, password);
            netId = wifiManager.addNetwork(wifiConfig);
        } else {
            netId = tempConfig.networkId;
        }
        // addNetwork returns -1 on failure; returning here leaves the current connection
        // untouched.
        if (netId == -1) {
            return;
        }

        wifiManager.disconnect();
        // Passing true disables the other saved networks so the device attaches to this one on
        // reconnect.
        wifiManager.enableNetwork(netId, true);
        wifiManager.reconnect();
    }

    @NotNull
    private WifiConfiguration createWifiConfiguration(String Security, String ssid, String password) {
        WifiConfiguration wifiConfig = new WifiConfiguration();
        wifiConfig.SSID = ssid;
        // A null security string throws NullPointerException from this switch; any value other
        // than OPEN or WPA falls to the WEP branch with the password as key 0.
        switch (Security) {
            case "OPEN":
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
            case "WPA":
                wifiConfig.preSharedKey = password;
                break;

            default:
                wifiConfig.wepKeys[0] = password;
                wifiConfig.wepTxKeyIndex = 0;
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                break;
        }
        return wifiConfig;
    }

    private WifiConfiguration isExist(WifiManager wifiManager, String ssid) {
        List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
        // getConfiguredNetworks may return null; the first entry with an equal quoted SSID wins.
        if (existingConfigs != null && existingConfigs.size() > 0) {
            for (WifiConfiguration existingConfig : existingConfigs) {
                if (existingConfig.SSID != null && existingConfig.SSID.equals(ssid)) {
                    return existingConfig;
                }
            }
        }
        return null;
    }

    /**
     * Returns true when Wi-Fi is already on, otherwise the result of the enable request.
     */
    public boolean openWifi(WifiManager wifiManager) {
        boolean flag = true;
        // If wifi is not enabled, turn it on
        if (!wifiManager.isWifiEnabled()) {
            flag = wifiManager.setWifiEnabled(true);
        }
        return flag;
    }
}
