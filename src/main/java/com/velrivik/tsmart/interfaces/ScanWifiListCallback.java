package com.velrivik.tsmart.interfaces;

import com.velrivik.tsmart.tcp.entity.ApWifiInfo;

import java.util.List;

/**
 * The Wi-Fi networks the phone sees, after each scan until stopScanWifi2.
 */
public interface ScanWifiListCallback {
    void scanWifiResult(List<ApWifiInfo> wifiInfos);

    /**
     * TSmartAP reports code -1 when Wi-Fi is off or unavailable.
     */
    void scanWifiFailed(int code, String msg);
}
