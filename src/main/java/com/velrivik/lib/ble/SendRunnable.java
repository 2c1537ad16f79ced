package com.velrivik.lib.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import com.velrivik.lib.ble.entity.BleData;

import java.util.Arrays;

/**
 * Writes one queued BleData to its characteristic on BleManager's send thread, in chunks of 20
 * bytes (the payload of the default MTU, which this library never raises) with the send delay
 * between them, then reports the result through BleManager, which moves the queue on.
 */
class SendRunnable implements Runnable {
    private static final int CHUNK = 20;
    private final BleData mBleData;
    private final BleManager mBleManager;

    SendRunnable(BleData mBleData, BleManager mBleManager) {
        this.mBleData = mBleData;
        this.mBleManager = mBleManager;
    }

    @Override
    public void run() {
        BluetoothGattCharacteristic characteristic = mBleManager.getGattCharacteristic(mBleData.getUuidServices(), mBleData.getUuidCharacteristic());
        if (characteristic == null) {
            mBleData.setSendResult(false);
            mBleData.setErrorDes("Characteristic not found");
            // A missing characteristic goes through the same MSG_SEND path as any other result.
            mBleManager.getHandler().obtainMessage(BleManager.MSG_SEND, mBleData).sendToTarget();
            return;
        }
        // Empty data writes nothing, yet reports success below.
        byte[] data = mBleData.getData();
        boolean ok = true;
        try {
            // The loop stops at the first refused write, and the remaining chunks are not sent.
            // Example: 45 bytes go as 0–19, 20–39 and 40–44, with two delays.
            for (int i = 0; ok && i < data.length; i += CHUNK) {
                if (i > 0) {
                    // The delay falls only between chunks, never before the first.
                    Thread.sleep(mBleManager.getSendDelay());
                }
                characteristic.setValue(Arrays.copyOfRange(data, i, Math.min(data.length, i + CHUNK)));
                // The result says only whether the stack accepted the write request.
                ok = mBleManager.getGatt().writeCharacteristic(characteristic);
            }
        } catch (InterruptedException e) {
            // disconnect() shut the send thread down: the queue is already cleared
            return;
        }
        mBleManager.onCharacteristicWrite(characteristic, ok);
    }
}
