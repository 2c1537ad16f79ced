package com.velrivik.lib.ble.callbacks;

/**
 * Connection changes of BleManager, on the main looper.
 */
public interface BleConnectChangeCallback {
    /**
     * @param state 2: timed out, 1: connected (services discovered), 0: disconnected
     */
    void onConnectChange(int state);
}
