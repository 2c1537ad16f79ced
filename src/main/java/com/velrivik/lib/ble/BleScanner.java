/*
 * Runs one BLE scan at a time for BleManager: the android.bluetooth.le ScanCallback API on
 * Lollipop and later, the adapter's LeScanCallback before it. start clears earlier results, starts
 * the scan on a new thread, and posts timeoutRunnable on the manager's main-thread handler;
 * stopScan cancels that timeout and stops the scan. Each advertisement is parsed, checked against
 * the optional BleFilter, stored by MAC so a repeat sighting replaces the earlier one, and passed
 * to BleManager.onScanResult. The scan thread and stopScan both hold the instance lock while they
 * change isScaning.
 */
package com.velrivik.lib.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.velrivik.lib.ble.entity.BleDevice;
import com.velrivik.lib.ble.entity.BleFilter;
import com.velrivik.lib.ble.entity.ParsedUuid;
import com.velrivik.lib.ble.util.BleBaseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BleScanner {
    private Context context;
    private BluetoothAdapter bleAdapter;
    private boolean isScaning;
    /**
     * Typed as Object because it holds either a ScanCallback or a LeScanCallback depending on API
     * level; each use casts it to match.
     */
    private Object leScanCallback;
    private BleManager mBleManager;
    /**
     * Keyed by MAC so a device seen again replaces its earlier entry; mDeviceList is rebuilt from
     * these values after each result.
     */
    private Map<String, BleDevice> mDeviceMap = new HashMap<>(0);
    private List<BleDevice> mDeviceList = new ArrayList<>();
    private BleFilter mBleFilter;

    BleScanner(Context context, BleManager mBleManager) {
        this.context = context;
        this.mBleManager = mBleManager;
        bleAdapter = ((BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        getScanCallback();
    }

    void setUuidFilter(BleFilter mBleFilter) {
        this.mBleFilter = mBleFilter;
    }

    /**
     * Runs once, from the constructor, so one callback object serves every scan.
     */
    private void getScanCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            leScanCallback = new ScanCallback() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    // A result without a scan record is passed on with an empty byte array.
                    if (result.getScanRecord() == null)
                        doFilter(result.getDevice(), result.getRssi(), new byte[0]);
                    else
                        doFilter(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    mBleManager.onScanError("onScanFailed:" + errorCode);
                }
            };
        } else {
            leScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    doFilter(device, rssi, scanRecord);
                }
            };
        }
    }

    /**
     * The record is parsed even when no filter is set. With a filter, a device is reported only
     * when all four name and UUID checks pass.
     */
    private void doFilter(BluetoothDevice device, int rssi, byte[] scanRecord) {
        ParsedUuid parsedUuid = BleBaseUtil.parseData(scanRecord);
        if (null == mBleFilter) {
            setScanResult(device, rssi, scanRecord);
            return;
        }
        if (mBleFilter.isContainName(device.getName()) &&
                mBleFilter.isContainUuid(parsedUuid.uuids) &&
                mBleFilter.startWith(device.getName()) &&
                mBleFilter.endWith(device.getName())) {
            setScanResult(device, rssi, scanRecord);
        }
    }

    /**
     * The timeout is removed first, so stopping by hand also cancels the pending automatic stop.
     * Only the Lollipop branch calls onScanFinsh, so on older API levels no MSG_SCAN_FINISH is
     * posted.
     */
    synchronized void stopScan() {
        Log.i("BLE", "stopScan");
        mBleManager.getHandler().removeCallbacks(timeoutRunnable);
        if (!isScaning)
            return;

        if (null != bleAdapter && null != leScanCallback) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                BluetoothLeScanner scanner = bleAdapter.getBluetoothLeScanner();
                if (scanner != null) {
                    scanner.stopScan((ScanCallback) leScanCallback);
                }
                mBleManager.onScanFinsh();
            } else {
                bleAdapter.stopLeScan((BluetoothAdapter.LeScanCallback) leScanCallback);
            }
        }
        isScaning = false;

    }

    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    /**
     * Does nothing while a scan runs. It fails at once, through onScanError, when there is no
     * adapter or the adapter is running classic discovery.
     */
    public void start(final int timeOut) {
        if (isScaning) {
            return;
        }

        mDeviceMap.clear();
        mDeviceList.clear();
        isScaning = true;
        if (bleAdapter == null || bleAdapter.isDiscovering()) {
            isScaning = false;
            mBleManager.onScanError("onScanFailed:BleAdapter error");
            return;
        }

        new Thread() {
            @Override
            public void run() {
                synchronized (BleScanner.this) {
                    // A stopScan between start and this point has already cleared isScaning, so
                    // the thread then starts nothing.
                    if (!isScaning)
                        return;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        BluetoothLeScanner scanner = bleAdapter.getBluetoothLeScanner();
                        if (scanner == null) {
                            isScaning = false;
                            mBleManager.onScanError("onScanFailed:BleAdapter error");
                            return;
                        }
                        scanner.startScan((ScanCallback) leScanCallback);
                        // timeOut is in seconds: 12 stops the scan after 12000 ms.
                        mBleManager.getHandler().postDelayed(timeoutRunnable, timeOut * 1000);
                    } else {
                        bleAdapter.startLeScan((BluetoothAdapter.LeScanCallback) leScanCallback);
                        mBleManager.getHandler().postDelayed(timeoutRunnable, timeOut * 1000);
                    }
                }
            }
        }.start();
    }

    /**
     * Replacing the entry by MAC and rebuilding the list keeps one entry per device, in HashMap
     * iteration order, not the order devices were found.
     */
    private void setScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        Log.i("BLE", "ScanResult:" + device.getAddress());
        BleDevice mBleDevice = new BleDevice(device, rssi, scanRecord);
        mDeviceMap.put(mBleDevice.getMac(), mBleDevice);
        mDeviceList.clear();
        mDeviceList.addAll(mDeviceMap.values());
        mBleManager.onScanResult(mBleDevice);
    }

    /**
     * Returns the live list, which each new result clears and refills.
     */
    List<BleDevice> getScanDevices() {
        return mDeviceList;
    }

    public boolean isScaning() {
        return isScaning;
    }
}
