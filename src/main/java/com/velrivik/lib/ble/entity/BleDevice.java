package com.velrivik.lib.ble.entity;

import android.bluetooth.BluetoothDevice;

/**
 * A device found by a BLE scan, with its signal strength and advertisement (scan record).
 */
public class BleDevice {
    /**
     * scanRecord is stored as given, not copied, so later writes to the caller's array show
     * through getScanRecord.
     */
    private final BluetoothDevice device;
    private final int rssi;
    private final byte[] scanRecord;

    public BleDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * Assumes a non-null device.
     */
    public String getMac() {
        return device.getAddress();
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }
}
