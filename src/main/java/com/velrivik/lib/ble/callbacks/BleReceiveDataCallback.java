package com.velrivik.lib.ble.callbacks;

import com.velrivik.lib.ble.entity.BleData;

/**
 * Reads and notifications from the connected device, on the main looper.
 */
public interface BleReceiveDataCallback {
    /**
     * The BleData carries the source service and characteristic UUIDs along with the received
     * bytes.
     */
    void onBleReceive(BleData bleData);
}
