// Replacement for FastBLE (com.clj.fastble), a library that no registry serves: written from the
// calls of MyApp and setupnet, over android.bluetooth.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One scan at a time and one GATT connection a device (by address). Every callback is delivered on
 * the main looper, and the methods are called there. A GATT request (MTU, notification, write)
 * fails when no answer comes within the operate timeout.
 */
public class BleManager {
    private static final String TAG = "FastBle";
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int ERROR_TIMEOUT = 100;
    private static final int ERROR_GATT = 101;
    private static final int ERROR_OTHER = 102;
    private static final BleManager INSTANCE = new BleManager();

    private final Handler main = new Handler(Looper.getMainLooper());
    private Application context;
    private BluetoothAdapter adapter;
    private boolean log;
    private int reConnectCount;
    private long reConnectInterval;
    private int splitWriteNum = 20;
    private long connectOverTime = 10000;
    private int operateTimeout = 5000;
    private long scanTimeOut = 10000;

    private BleScanState scanState = BleScanState.STATE_IDLE;
    private ScanCallback scanner;
    private BleScanCallback scanCallback;
    private final Map<String, BleDevice> scanned = new LinkedHashMap<>();
    private final Runnable scanTimeout = this::cancelScan;
    private final Map<String, Link> links = new HashMap<>();

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        context = app;
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public BleManager enableLog(boolean enable) {
        log = enable;
        return this;
    }

    /** A connection that fails is tried again count times, interval milliseconds apart. */
    public BleManager setReConnectCount(int count, long interval) {
        reConnectCount = count;
        reConnectInterval = interval;
        return this;
    }

    /** The most bytes a write sends in one packet. */
    public BleManager setSplitWriteNum(int num) {
        // Any value is kept here; FastBLE keeps the old split size when num is not above zero.
        splitWriteNum = num;
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        connectOverTime = time;
        return this;
    }

    public BleManager setOperateTimeout(int timeout) {
        operateTimeout = timeout;
        return this;
    }

    public int getOperateTimeout() {
        return operateTimeout;
    }

    public boolean isSupportBle() {
        return adapter != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBlueEnable() {
        return adapter != null && adapter.isEnabled();
    }

    public void initScanRule(BleScanRuleConfig config) {
        // Only the timeout is taken. FastBLE also filters results by the rule's service UUIDs,
        // names and address, which this stub ignores.
        scanTimeOut = config.getScanTimeOut();
    }

    public BleScanState getScanSate() {
        return scanState;
    }

    public void scan(BleScanCallback callback) {
        BluetoothLeScanner leScanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (leScanner == null || scanState == BleScanState.STATE_SCANNING) {
            callback.onScanStarted(false);
            return;
        }
        scanned.clear();
        scanCallback = callback;
        scanState = BleScanState.STATE_SCANNING;
        scanner = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                BleDevice device = new BleDevice(result.getDevice(),
                        result.getScanRecord() == null ? new byte[0] : result.getScanRecord().getBytes());
                main.post(() -> {
                    if (scanCallback == callback && scanned.put(device.getDevice().getAddress(), device) == null) {
                        callback.onScanning(device);
                    }
                });
            }

            @Override
            public void onScanFailed(int errorCode) {
                main.post(() -> cancelScan());
            }
        };
        callback.onScanStarted(true);
        leScanner.startScan(scanner);
        main.postDelayed(scanTimeout, scanTimeOut);
    }

    /** Stops the scan and reports what it saw through onScanFinished. */
    public void cancelScan() {
        if (scanState != BleScanState.STATE_SCANNING) {
            return;
        }
        main.removeCallbacks(scanTimeout);
        scanState = BleScanState.STATE_IDLE;
        BluetoothLeScanner leScanner = adapter.getBluetoothLeScanner();
        if (leScanner != null) {
            leScanner.stopScan(scanner);
        }
        BleScanCallback callback = scanCallback;
        scanCallback = null;
        callback.onScanFinished(new ArrayList<>(scanned.values()));
    }

    public BluetoothGatt connect(String mac, BleGattCallback callback) {
        Link old = links.get(mac);
        if (old != null) {
            old.close();
        }
        Link link = new Link(new BleDevice(adapter.getRemoteDevice(mac), null), callback);
        links.put(mac, link);
        return link.connect();
    }

    public void setMtu(BleDevice device, int mtu, BleMtuChangedCallback callback) {
        Link link = links.get(device.getDevice().getAddress());
        // Any mtu goes straight to requestMtu; FastBLE first fails one above 512 or below 23
        // through onSetMTUFailure.
        if (link == null || !link.connected) {
            callback.onSetMTUFailure(error(ERROR_OTHER, "not connected"));
            return;
        }
        link.mtuCallback = callback;
        link.mtuTimeout = link.timeout(() -> callback.onSetMTUFailure(error(ERROR_TIMEOUT, "MTU timeout")));
        if (!link.gatt.requestMtu(mtu) && link.answered(link.mtuTimeout)) {
            callback.onSetMTUFailure(error(ERROR_GATT, "requestMtu refused"));
        }
    }

    /** Turns notifications of the characteristic on, in the app and in the device. */
    public void notify(BleDevice device, String uuidService, String uuidNotify, BleNotifyCallback callback) {
        Link link = links.get(device.getDevice().getAddress());
        BluetoothGattCharacteristic characteristic = link == null ? null : link.characteristic(uuidService, uuidNotify);
        if (characteristic == null || !link.gatt.setCharacteristicNotification(characteristic, true)) {
            callback.onNotifyFailure(error(ERROR_OTHER, "characteristic not notifiable"));
            return;
        }
        link.notifyCallbacks.put(characteristic.getUuid(), callback);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
        // A characteristic without this descriptor counts as a success here; FastBLE reports
        // onNotifyFailure for it.
        if (descriptor == null) {
            callback.onNotifySuccess();
            return;
        }
        link.notifyTimeout = link.timeout(() -> callback.onNotifyFailure(error(ERROR_TIMEOUT, "notify timeout")));
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!link.gatt.writeDescriptor(descriptor) && link.answered(link.notifyTimeout)) {
            callback.onNotifyFailure(error(ERROR_GATT, "writeDescriptor refused"));
        }
    }

    /** Writes data in packets of the split size, each after the device confirmed the one before. */
    public void write(BleDevice device, String uuidService, String uuidWrite, byte[] data, BleWriteCallback callback) {
        Link link = links.get(device.getDevice().getAddress());
        BluetoothGattCharacteristic characteristic = link == null ? null : link.characteristic(uuidService, uuidWrite);
        // The characteristic's write properties are not checked; FastBLE fails the write through
        // onWriteFailure when it has neither write property.
        if (characteristic == null) {
            callback.onWriteFailure(error(ERROR_OTHER, "characteristic not found"));
            return;
        }
        link.packets.clear();
        for (int i = 0; i < data.length; i += splitWriteNum) {
            link.packets.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + splitWriteNum)));
        }
        link.written = 0;
        link.writing = characteristic;
        link.writeCallback = callback;
        link.writeNext();
    }

    public void disconnectAllDevice() {
        for (Link link : new ArrayList<>(links.values())) {
            boolean connected = link.connected;
            link.close();
            if (connected) {
                link.callback.onDisConnected(true, link.device, link.gatt, 0);
            }
        }
    }

    public void destroy() {
        cancelScan();
        disconnectAllDevice();
        main.removeCallbacksAndMessages(null);
    }

    private void log(String message) {
        if (log) {
            Log.i(TAG, message);
        }
    }

    private static BleException error(int code, String description) {
        return new BleException(code, description) {
        };
    }

    /** One device's GATT connection; GATT events are handed to the main looper. */
    private class Link extends BluetoothGattCallback {
        final BleDevice device;
        final BleGattCallback callback;
        final Map<UUID, BleNotifyCallback> notifyCallbacks = new HashMap<>();
        final List<byte[]> packets = new ArrayList<>();
        final Runnable connectTimeout = () -> failed(error(ERROR_TIMEOUT, "connect timeout"));
        int retries = reConnectCount;
        BluetoothGatt gatt;
        boolean connected;
        boolean closed;
        BleMtuChangedCallback mtuCallback;
        Runnable mtuTimeout;
        Runnable notifyTimeout;
        BluetoothGattCharacteristic writing;
        BleWriteCallback writeCallback;
        Runnable writeTimeout;
        int written;

        Link(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        BluetoothGatt connect() {
            log("connect " + device.getDevice().getAddress());
            callback.onStartConnect();
            main.postDelayed(connectTimeout, connectOverTime);
            gatt = device.getDevice().connectGatt(context, false, this);
            return gatt;
        }

        /** Ends the connection; later GATT events of it are dropped. */
        void close() {
            closed = true;
            connected = false;
            main.removeCallbacks(connectTimeout);
            links.remove(device.getDevice().getAddress(), this);
            gatt.disconnect();
            gatt.close();
        }

        /** The connection failed before it was up: try again while retries last. */
        void failed(BleException exception) {
            log("connect failed: " + exception.getDescription());
            main.removeCallbacks(connectTimeout);
            gatt.close();
            if (retries-- > 0) {
                main.postDelayed(() -> {
                    if (!closed) {
                        connect();
                    }
                }, reConnectInterval);
            } else {
                closed = true;
                links.remove(device.getDevice().getAddress(), this);
                callback.onConnectFail(device, exception);
            }
        }

        /** A pending request that fails by itself when no answer comes within the operate timeout. */
        Runnable timeout(Runnable fail) {
            Runnable[] self = new Runnable[1];
            self[0] = () -> {
                if (answered(self[0])) {
                    fail.run();
                }
            };
            main.postDelayed(self[0], operateTimeout);
            return self[0];
        }

        /** Takes the answer of a pending request: false when it was answered or timed out before. */
        boolean answered(Runnable timeout) {
            if (timeout == null) {
                return false;
            }
            main.removeCallbacks(timeout);
            if (timeout == mtuTimeout) {
                mtuTimeout = null;
            } else if (timeout == notifyTimeout) {
                notifyTimeout = null;
            } else if (timeout == writeTimeout) {
                writeTimeout = null;
            } else {
                return false;
            }
            return true;
        }

        BluetoothGattCharacteristic characteristic(String uuidService, String uuidCharacteristic) {
            BluetoothGattService service = connected ? gatt.getService(UUID.fromString(uuidService)) : null;
            return service == null ? null : service.getCharacteristic(UUID.fromString(uuidCharacteristic));
        }

        void writeNext() {
            BleWriteCallback writeCallback = this.writeCallback;
            writing.setValue(packets.get(written));
            writeTimeout = timeout(() -> writeCallback.onWriteFailure(error(ERROR_TIMEOUT, "write timeout")));
            if (!gatt.writeCharacteristic(writing) && answered(writeTimeout)) {
                writeCallback.onWriteFailure(error(ERROR_GATT, "writeCharacteristic refused"));
            }
        }

        private void post(BluetoothGatt g, Runnable event) {
            main.post(() -> {
                if (!closed && g == gatt) {
                    event.run();
                }
            });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            post(g, () -> {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    g.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    if (connected) {
                        log("disconnected " + device.getDevice().getAddress());
                        closed = true;
                        connected = false;
                        links.remove(device.getDevice().getAddress(), this);
                        g.close();
                        callback.onDisConnected(false, device, g, status);
                    } else {
                        failed(error(ERROR_GATT, "disconnected, status " + status));
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            post(g, () -> {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    failed(error(ERROR_GATT, "service discovery, status " + status));
                    return;
                }
                main.removeCallbacks(connectTimeout);
                connected = true;
                callback.onConnectSuccess(device, g, status);
            });
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            post(g, () -> {
                if (!answered(mtuTimeout)) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    mtuCallback.onMtuChanged(mtu);
                } else {
                    mtuCallback.onSetMTUFailure(error(ERROR_GATT, "MTU, status " + status));
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            post(g, () -> {
                BleNotifyCallback notifyCallback = notifyCallbacks.get(descriptor.getCharacteristic().getUuid());
                if (notifyCallback == null || !answered(notifyTimeout)) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    notifyCallback.onNotifySuccess();
                } else {
                    notifyCallback.onNotifyFailure(error(ERROR_GATT, "notify, status " + status));
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            post(g, () -> {
                if (!answered(writeTimeout)) {
                    return;
                }
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    writeCallback.onWriteFailure(error(ERROR_GATT, "write, status " + status));
                    return;
                }
                written++;
                writeCallback.onWriteSuccess(written, packets.size(), packets.get(written - 1));
                if (written < packets.size()) {
                    writeNext();
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue().clone();
            post(g, () -> {
                BleNotifyCallback notifyCallback = notifyCallbacks.get(characteristic.getUuid());
                if (notifyCallback != null) {
                    notifyCallback.onCharacteristicChanged(value);
                }
            });
        }
    }
}
