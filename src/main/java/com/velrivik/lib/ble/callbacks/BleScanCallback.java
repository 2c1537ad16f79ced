package com.velrivik.lib.ble.callbacks;

import com.velrivik.lib.ble.entity.BleDevice;

/**
 * Scan results of BleManager.startScan, on the main looper.
 */
public interface BleScanCallback {
    void onBleScan(BleDevice device);

    void onBleScanError(String errMsg);

    void onBleScanFinish();
}
