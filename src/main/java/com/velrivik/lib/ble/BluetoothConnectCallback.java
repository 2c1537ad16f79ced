/*
 * Receives GATT events from the Bluetooth stack for BleManager's connection and feeds them back
 * into the manager. A link is reported connected only after service discovery succeeds; on
 * disconnect the GATT is closed and then reported down. Reads and notifications with a non-empty
 * value become BleData passed to onCharacteristicRead, and the read flag tells the two apart.
 */
package com.velrivik.lib.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.velrivik.lib.ble.entity.BleData;

public class BluetoothConnectCallback extends BluetoothGattCallback {
    private BleManager mBleManager;
    private final String LOG = "BLE";

    public BluetoothConnectCallback(BleManager mBleManager) {
        this.mBleManager = mBleManager;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                        int newState) {

        // Stores the GATT on every state change, so the manager always holds the GATT that raised
        // the latest event.
        this.mBleManager.setGatt(gatt);
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // Connection alone does not mark the link connected; onServicesDiscovered reports
            // that.
            gatt.discoverServices();
            Log.i(LOG, "BLE onConnectionStateChange STATE_CONNECTED");
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            Log.i(LOG, "BLE onConnectionStateChange STATE_DISCONNECTED");
            // close runs first, refreshing the cache and closing the GATT, and then the drop is
            // reported through connectStatusChange.
            this.mBleManager.close();
            this.mBleManager.connectStatusChange(false);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.i(LOG, "BLE onServicesDiscovered GATT_SUCCESS");
            this.mBleManager.setGatt(gatt);
            this.mBleManager.connectStatusChange(true);
        } else {
            Log.i(LOG, "BLE onServicesDiscovered GATT_Fail：" + status);
            this.mBleManager.connectStatusChange(false);
            // For this status only, disconnect also clears the write queue and stops the send
            // executor; other failures just report disconnected.
            if (status == 0x0101) {
                this.mBleManager.disconnect();
            }
        }

    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt,
                                     BluetoothGattCharacteristic characteristic, int status) {
        Log.i("BLE", "onCharacteristicRead");
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Successful reads with an empty value produce no event.
            if (characteristic.getValue().length > 0) {
                BleData mBleData = new BleData();
                mBleData.setUuidCharacteristic(characteristic.getUuid());
                mBleData.setUuidServices(characteristic.getService().getUuid());
                mBleData.setData(characteristic.getValue());
                mBleData.setRead(true);
                mBleManager.onCharacteristicRead(mBleData);
            }
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt,
                                      BluetoothGattCharacteristic characteristic, int status) {
        // Only logs; the write result that advances BleManager's queue does not come from here.
        Log.i(LOG, "onCharacteristicWrite== " + status);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt,
                                        BluetoothGattCharacteristic characteristic) {
        Log.i("BLE", "onCharacteristicChanged");
        // Empty notifications are ignored; the read flag false marks this data as a notification,
        // not an explicit read.
        if (characteristic.getValue().length > 0) {
            BleData mBleData = new BleData();
            mBleData.setRead(false);
            mBleData.setUuidCharacteristic(characteristic.getUuid());
            mBleData.setUuidServices(characteristic.getService().getUuid());
            mBleData.setData(characteristic.getValue());
            mBleManager.onCharacteristicRead(mBleData);
        }
    }
}
