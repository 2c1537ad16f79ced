package com.velrivik.lib.ble.callbacks;

import com.velrivik.lib.ble.entity.BleData;

/**
 * The result of one queued write (BleData.isSendResult), on the main looper.
 */
public interface BleSendDataCallback {
    /**
     * When isSendResult is false, getErrorDes may hold the reason.
     */
    void onBleSendData(BleData bleData);
}
