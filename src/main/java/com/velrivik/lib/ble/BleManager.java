/*
 * Singleton that drives one BLE link: after init it builds a scanner, an adapter and a GATT
 * callback, then runs scans, opens GATT connections with a timeout, and sends writes one at a
 * time. Events from the scanner, the GATT callback and the send path are wrapped in Messages for a
 * main-looper Handler, so the scan, connection, receive and send callbacks that Handler dispatches
 * run on the main thread. Writes queue in mSendDataList: sendNext removes the head and runs a
 * SendRunnable for it on a single-thread executor. A MSG_SEND message, from onCharacteristicWrite
 * or from a write that found the link down, clears the sending flag and starts the next item.
 * connect and send only log an error until init has run, and release clears the singleton so
 * instance() builds a new one.
 */
package com.velrivik.lib.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.velrivik.lib.ble.callbacks.BleConnectChangeCallback;
import com.velrivik.lib.ble.callbacks.BleReceiveDataCallback;
import com.velrivik.lib.ble.callbacks.BleScanCallback;
import com.velrivik.lib.ble.entity.BleData;
import com.velrivik.lib.ble.entity.BleDevice;
import com.velrivik.lib.ble.entity.BleFilter;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BleManager {
    private final String LOG = "BLE";
    /**
     * The one shared instance, created by instance() and set back to null by release.
     */
    private static BleManager sBleManager;
    /**
     * Gates init and release, and makes connect, send and the package-private event methods do
     * nothing until init has run.
     */
    private boolean init;
    private Context mContext;
    private BluetoothAdapter bleAdapter;
    private BluetoothGatt gatt;
    private BluetoothDevice bluetoothDevice;
    /**
     * connected becomes true only through connectStatusChange(true), which the GATT callback calls
     * after service discovery succeeds. isConnecting makes both connect overloads return early
     * while an attempt is open; connectStatusChange, the timeout and disconnect clear it.
     */
    private boolean connected, isConnecting;
    /**
     * Pending writes. The head is removed when it is dispatched, so an empty list means nothing is
     * queued. A new item only starts sending when it is the sole entry and no write is in flight.
     */
    private Vector<BleData> mSendDataList = new Vector<>();
    /**
     * The write most recently removed from the queue. onCharacteristicWrite fills in its result,
     * so it must be non-null by the time that method runs.
     */
    private BleData currentSend;
    /**
     * True from the moment sendNext dispatches an item until its MSG_SEND is handled; send checks
     * it together with the queue size to decide whether to start sending.
     */
    private volatile boolean sending;
    /**
     * Read by other code through getSendDelay; setSendDelay never stores a value below 10.
     */
    private long sendDelay = 80;


    private BluetoothConnectCallback mConnectCallback;
    private BleScanner mBleScanner;
    private BleScanCallback mBleScanCallback;
    private BleConnectChangeCallback mBleConnectChangeCallback;
    private BleReceiveDataCallback mBleReceiveDataCallback;

    public static final int MSG_SCAN = 1;
    public static final int MSG_SCAN_ERROR = 2;
    public static final int MSG_CONNECT = 3;
    public static final int MSG_SEND = 4;
    public static final int MSG_REC = 5;
    public static final int MSG_SCAN_FINISH = 6;
    /**
     * Set by connectTimeoutRunnable and cleared when a new GATT connection starts; while set,
     * MSG_CONNECT reports 2 whatever connected holds.
     */
    private boolean isTimeOut;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SCAN:
                    if (mBleScanCallback != null && msg.obj instanceof BleDevice) {
                        mBleScanCallback.onBleScan((BleDevice) msg.obj);
                    }
                    break;
                case MSG_SCAN_ERROR:
                    if (mBleScanCallback != null) {
                        mBleScanCallback.onBleScanError(msg.obj.toString());
                    }
                    break;
                case MSG_CONNECT:
                    // 2: timed out, 1: connected, 0: disconnected
                    if (mBleConnectChangeCallback != null)
                        if (isTimeOut) {
                            mBleConnectChangeCallback.onConnectChange(2);
                        } else {
                            if (connected) {
                                mBleConnectChangeCallback.onConnectChange(1);
                            } else {
                                mBleConnectChangeCallback.onConnectChange(0);
                            }
                        }

                    break;
                case MSG_SEND:
                    // The next queued write is dispatched before the finished write's callback
                    // runs. When the link is down, sendNext posts another failing MSG_SEND, so a
                    // backlog drains one item per message, each marked with "Ble disconnect".
                    sending = false;
                    sendNext();
                    if (msg.obj instanceof BleData) {
                        BleData mBleData = (BleData) msg.obj;
                        if (mBleData.getCallback() != null) {
                            mBleData.getCallback().onBleSendData((BleData) msg.obj);
                        }
                    }
                    break;
                case MSG_REC:
                    if (mBleReceiveDataCallback != null) {
                        mBleReceiveDataCallback.onBleReceive((BleData) msg.obj);
                    }
                    break;
                case MSG_SCAN_FINISH:
                    if (mBleScanCallback != null) {
                        mBleScanCallback.onBleScanFinish();
                    }
                default:
                    break;
            }
        }
    };

    /**
     * Creates the instance on first use; after release nulls it, the next call returns a fresh
     * instance that needs init again.
     */
    public static BleManager instance() {
        if (sBleManager == null) {
            synchronized (BleManager.class) {
                if (sBleManager == null) {
                    sBleManager = new BleManager();
                }
            }
        }
        return sBleManager;
    }

    private BleManager() {

    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    /**
     * Hands out the live queue itself, so changes made by the caller affect what sendNext will
     * send.
     */
    Vector<BleData> getSendList() {
        return mSendDataList;
    }

    public void setBleScanCallback(BleScanCallback mBleScanCallback) {
        this.mBleScanCallback = mBleScanCallback;
    }

    public void setBleConnectChangeCallback(BleConnectChangeCallback mBleConnectChangeCallback) {
        this.mBleConnectChangeCallback = mBleConnectChangeCallback;
    }

    public void setBleReceiveDataCallback(BleReceiveDataCallback mBleReceiveDataCallback) {
        this.mBleReceiveDataCallback = mBleReceiveDataCallback;
    }

    /**
     * Only the first call after construction or release takes effect; later calls keep the first
     * context.
     */
    public void init(Context mContext) {
        if (!init) {
            init = true;
            this.mContext = mContext;
            mBleScanner = new BleScanner(this.mContext, this);
            bleAdapter = ((BluetoothManager) mContext.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            mConnectCallback = new BluetoothConnectCallback(this);
        }
    }

    public void release() {
        if (init) {
            // Pending messages are dropped first, so no callback queued before release reaches the
            // listeners. init then turns false, which makes later scanner and GATT events do
            // nothing.
            mHandler.removeCallbacksAndMessages(null);
            this.mContext = null;
            disconnect();
            if (mBleScanner != null)
                mBleScanner.stopScan();
            sBleManager = null;
            init = false;
        }

    }

    /**
     * Needs a GATT; with none this throws NullPointerException.
     */
    public List<BluetoothGattService> getServices() {
        return gatt.getServices();
    }

    /**
     * Android's getService returns null for an unknown service UUID, which makes this throw
     * NullPointerException.
     */
    public List<BluetoothGattCharacteristic> getCharacteristics(UUID services) {
        return gatt.getService(services).getCharacteristics();
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    public void setGatt(BluetoothGatt mGatt) {
        this.gatt = mGatt;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * enabled switches local delivery on the GATT; isEnableNotification decides whether the remote
     * descriptor is also written. No descriptor is written when the local call returns false.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
                                              boolean enabled, boolean isEnableNotification) {
        if (bleAdapter == null || gatt == null) {
            Log.w(LOG, "BluetoothAdapter not initialized");
            return;
        }
        if (gatt.setCharacteristicNotification(characteristic, enabled) && isEnableNotification) {
            List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();

            // Only the client configuration descriptor of the characteristic gets a write.
            for (BluetoothGattDescriptor descriptor : descriptors) {
                if (descriptor != null && UUID.fromString("00002902-0000-1000-8000-00805f9b34fb").equals(descriptor.getUuid())) {
                    // Notification is chosen over indication when the characteristic supports
                    // both. If it supports neither, the descriptor is still written without a new
                    // value set here.
                    if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    } else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    }
                    gatt.writeDescriptor(descriptor);
                }
            }
        }
    }

    public boolean isScaning() {
        if (mBleScanner != null) {
            return mBleScanner.isScaning();
        }
        return false;
    }

    /**
     * timeOut is in seconds; the scanner multiplies it by 1000 for postDelayed, so 10 stops the
     * scan after 10000 ms. Does nothing before init, when there is no scanner.
     */
    public void startScan(BleFilter mBleFilter, int timeOut) {
        if (mBleScanner != null) {
            mBleScanner.setUuidFilter(mBleFilter);
            mBleScanner.start(timeOut);
        }
    }

    public void startScan(int timeOut) {
        if (mBleScanner != null) {
            // Clears any filter set by an earlier filtered scan.
            mBleScanner.setUuidFilter(null);
            mBleScanner.start(timeOut);
        }
    }

    public void stopScan() {
        if (mBleScanner != null)
            mBleScanner.stopScan();
    }

    /**
     * Cancels a pending connect timeout, drops queued writes and interrupts the executor thread
     * through shutdownNow. It sets connected to false without posting MSG_CONNECT itself;
     * listeners hear of the drop when the GATT callback reports the disconnected state.
     */
    public void disconnect() {
        mHandler.removeCallbacks(connectTimeoutRunnable);
        isConnecting = false;
        mSendDataList.clear();
        sending = false;
        if (threadExecutor != null) {
            threadExecutor.shutdownNow();
            threadExecutor = null;
        }
        if (gatt != null) {
            gatt.disconnect();
        }
        connected = false;
    }

    /**
     * Returns null when there is no GATT or the service is unknown, and may return null when the
     * service lacks the characteristic.
     */
    public BluetoothGattCharacteristic getGattCharacteristic(UUID serviceUuids, UUID characteristicUUID) {
        if (gatt != null && gatt.getService(serviceUuids) != null) {
            Log.i("BLE", "getGattCharacteristic");
            return gatt.getService(serviceUuids).getCharacteristic(characteristicUUID);
        } else {
            if (gatt == null) {
                Log.i("onConnectionStateChange", "gatt == null");
            } else {
                Log.i("onConnectionStateChange", "gatt.getService(serviceUuids) != null");
            }
        }
        return null;
    }

    /**
     * Same lookup, but first sets the given write type on the characteristic object it returns. It
     * returns null without logging when there is no GATT or service.
     */
    public BluetoothGattCharacteristic getGattCharacteristic(UUID serviceUuids, UUID characteristicUUID, int writeType) {
        if (gatt != null && gatt.getService(serviceUuids) != null) {
            BluetoothGattCharacteristic characteristic = gatt.getService(serviceUuids).getCharacteristic(characteristicUUID);
            if (characteristic != null)
                characteristic.setWriteType(writeType);
            Log.i("BLE", "getGattCharacteristic");
            return characteristic;
        }
        return null;
    }

    /**
     * Only the first item added to an empty queue while no write is in flight triggers sendNext.
     * Later items are sent as each MSG_SEND completion advances the queue.
     */
    public void send(BleData mBleData) {
        if (init) {
            mSendDataList.add(mBleData);
            // Trace: with an empty queue and sending false, the first add makes size 1, and
            // sendNext removes it and sets sending. A second send also sees size 1, but sending is
            // true, so it waits for the first item's MSG_SEND.
            if (mSendDataList.size() == 1 && !sending) {
                sendNext();
            }
        } else {
            Log.e(LOG, "Please init first");
        }
    }

    /**
     * Connects to the GATT server hosted on the Bluetooth LE device.
     * The connection result is reported asynchronously through the
     * {@code BleConnectChangeCallback}.
     */
    public synchronized void connect(boolean autoConnect, BleDevice mBleDevice, int timeOut) {
        if (init) {
            if (mBleDevice == null || isConnecting) {
                return;
            }
            isConnecting = true;
            // Looks the device up again by the MAC of the scanned BleDevice before connecting.
            bluetoothDevice = bleAdapter.getRemoteDevice(mBleDevice.getDevice().getAddress());
            if (bluetoothDevice == null) {
                Log.w(LOG, "Device not found.  Unable to connect.");
                connected = false;
                connectStatusChange(false);
                return;
            }

            // Uses the application context and the shared BluetoothConnectCallback, so GATT events
            // come back into this manager.
            gatt = bluetoothDevice.connectGatt(mContext.getApplicationContext(), autoConnect, mConnectCallback);
            Log.i(LOG, bluetoothDevice.getName() + "==BLE connect==" + gatt);
            if (gatt == null) {
                Log.w(LOG, "connectGatt.  Unable to connect.");
                connected = false;
                connectStatusChange(false);
            } else {
                // The timeout only matters while isConnecting is still true; connectStatusChange
                // removes it when a result arrives first.
                mHandler.postDelayed(connectTimeoutRunnable, timeOut * 1000);
                isTimeOut = false;
            }
        } else {
            Log.e(LOG, "Please init first");
        }
    }

    /**
     * Same flow as the BleDevice overload, keyed by a MAC string.
     */
    public synchronized void connect(boolean autoConnect, String mBleDeviceMac, int timeOut) {
        if (init) {
            if (mBleDeviceMac == null || isConnecting) {
                return;
            }
            isConnecting = true;
            try {
                bluetoothDevice = bleAdapter.getRemoteDevice(mBleDeviceMac);
            } catch (IllegalArgumentException e) {
                // A malformed MAC makes getRemoteDevice throw IllegalArgumentException;
                // isConnecting is reset before rethrowing so later attempts are not blocked.
                isConnecting = false;
                throw e;
            }
            if (bluetoothDevice == null) {
                Log.w(LOG, "Device not found.  Unable to connect.");
                connected = false;
                connectStatusChange(false);
                return;
            }
            // Closes the previous GATT before opening a new one for this device.
            if (gatt != null) {
                gatt.close();
            }
            gatt = bluetoothDevice.connectGatt(mContext.getApplicationContext(), autoConnect, mConnectCallback);
            Log.i(LOG, bluetoothDevice.getName() + "==BLE connect==" + gatt);
            if (gatt == null) {
                Log.w(LOG, "connectGatt.  Unable to connect.");
                connected = false;
                connectStatusChange(false);
            } else {
                mHandler.postDelayed(connectTimeoutRunnable, timeOut * 1000);
                isTimeOut = false;
            }
        } else {
            Log.e(LOG, "Please init first");
        }
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Created on demand by sendNext and shut down and discarded by disconnect. One thread keeps
     * writes in queue order.
     */
    private ExecutorService threadExecutor;

    /**
     * Runs on the caller's thread from send, or on the main thread from MSG_SEND. With the link
     * down, the item fails at once without the executor; otherwise its SendRunnable is queued on
     * the executor.
     */
    private void sendNext() {
        if (init)
            if (!mSendDataList.isEmpty()) {
                currentSend = mSendDataList.remove(0);
                sending = true;
                if (!isConnected()) {
                    currentSend.setSendResult(false);
                    currentSend.setErrorDes("Ble disconnect");
                    Message message = mHandler.obtainMessage(MSG_SEND);
                    message.obj = currentSend;
                    mHandler.sendMessage(message);
                } else {
                    // Recreated after disconnect has shut the old executor down.
                    if (null == threadExecutor || threadExecutor.isShutdown()) {
                        threadExecutor = Executors.newSingleThreadExecutor();
                    }
                    threadExecutor.execute(new SendRunnable(currentSend, this));
                }
            }
    }

    /**
     * Called from GATT binder threads and the timeout runnable. It records the result, posts
     * MSG_CONNECT, and removes the timeout so a late timeout cannot override a result already
     * reported.
     */
    void connectStatusChange(boolean isConnect) {
        if (init) {
            isConnecting = false;
            connected = isConnect;
            mHandler.sendEmptyMessage(MSG_CONNECT);
            mHandler.removeCallbacks(connectTimeoutRunnable);
        }
    }

    /**
     * Only acts while an attempt is still open. isTimeOut is set before connectStatusChange posts
     * MSG_CONNECT, so listeners receive 2 and not 0.
     */
    private Runnable connectTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (isConnecting) {
                isConnecting = false;
                gatt.disconnect();
                isTimeOut = true;
                connected = false;
                connectStatusChange(false);
            }
        }
    };

    /**
     * After using a given BLE device, the app must call this method to ensure
     * resources are released properly.
     */
    public void close() {
        // Runs before the GATT is closed, since it invokes refresh on that GATT.
        refreshDeviceCache();
        if (gatt == null) {
            return;
        }
        gatt.close();
        gatt = null;
    }

    /**
     * Calls BluetoothGatt's refresh method by reflection and returns its result. It returns false
     * when there is no GATT or the call throws, and prints the exception.
     */
    private boolean refreshDeviceCache() {
        if (gatt != null) {
            try {
                BluetoothGatt localBluetoothGatt = gatt;
                Method localMethod = localBluetoothGatt.getClass().getMethod(
                        "refresh");
                if (localMethod != null) {
                    boolean bool = ((Boolean) localMethod.invoke(localBluetoothGatt))
                            .booleanValue();
                    return bool;
                }
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Serves both explicit reads and notifications from the GATT callback; BleData's read flag
     * tells them apart once MSG_REC reaches the listener.
     */
    void onCharacteristicRead(BleData mBleData) {
        if (init) {
            Message message = mHandler.obtainMessage(MSG_REC);
            message.obj = mBleData;
            mHandler.sendMessage(message);
        }
    }

    /**
     * Completes currentSend and posts MSG_SEND, which advances the queue.
     */
    void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, boolean status) {
        if (init) {
            if (characteristic.getService() != null) {
                currentSend.setUuidServices(characteristic.getService().getUuid());
            } else {
                // A characteristic with no parent service gets its own UUID stored as the service
                // UUID.
                currentSend.setUuidServices(characteristic.getUuid());
            }
            currentSend.setUuidCharacteristic(characteristic.getUuid());
            currentSend.setData(characteristic.getValue());
            currentSend.setSendResult(status);
            Message message = mHandler.obtainMessage(MSG_SEND);
            message.obj = currentSend;
            mHandler.sendMessage(message);
        }
    }

    /**
     * This and the two methods below pass scanner events to the main thread, and drop them after
     * release.
     */
    void onScanError(String error) {
        if (init) {
            Message message = mHandler.obtainMessage(MSG_SCAN_ERROR);
            message.obj = error;
            mHandler.sendMessage(message);
        }
    }

    void onScanFinsh() {
        if (init) {
            Message message = mHandler.obtainMessage(MSG_SCAN_FINISH);
            mHandler.sendMessage(message);
        }
    }

    void onScanResult(BleDevice mBleDevice) {
        if (init) {
            Message message = mHandler.obtainMessage(MSG_SCAN);
            message.obj = mBleDevice;
            mHandler.sendMessage(message);
        }
    }

    public long getSendDelay() {
        return sendDelay;
    }

    /**
     * Values below 10 are raised to 10: 5 becomes 10, while 80 stays 80.
     */
    public void setSendDelay(long sendDelay) {
        this.sendDelay = sendDelay;
        if (this.sendDelay < 10) {
            this.sendDelay = 10;
        }
    }

    /**
     * Returns false without a GATT or characteristic; otherwise it returns whether the request
     * started. The value arrives later through MSG_REC with its read flag set to true.
     */
    public boolean readCharacteristic(BluetoothGattCharacteristic mBluetoothGattCharacteristic) {
        if (gatt == null || mBluetoothGattCharacteristic == null) {
            return false;

        }
        Log.i("BLE", "readCharacteristic");
        return gatt.readCharacteristic(mBluetoothGattCharacteristic);
    }

    /**
     * Null before init; otherwise the scanner's live result list.
     */
    public List<BleDevice> getScanDevices() {
        return mBleScanner == null ? null : mBleScanner.getScanDevices();
    }
}
