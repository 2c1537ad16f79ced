package com.velrivik.lib.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;

import com.velrivik.lib.ble.callbacks.BleScanCallback;
import com.velrivik.lib.ble.entity.BleData;
import com.velrivik.lib.ble.entity.BleDevice;
import com.velrivik.lib.ble.entity.ParsedUuid;
import com.velrivik.lib.ble.util.BleBaseUtil;
import com.velrivik.stubs.devices.BlePeripheral;
import com.velrivik.tsmart.entity.BlePackage;
import com.velrivik.tsmart.utils.BlePackageUtil;
import com.velrivik.tsmart.SdkHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The BLE device stand-in reached through the app's BLE library, as RNNetworkModule drives it for a
 * lineType-6 device, and through FastBLE's replacement, as the BLE network setup drives it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BleTest {
    /**
     * onBleScan reads the last six bytes, AA BB CC 00 11 22, as the device MAC and compares them
     * to "aabbcc001122".
     */
    private static final byte[] MANUFACTURER = {'T', 'B', 0, 0, 1, 2, (byte) 0xAA, (byte) 0xBB, (byte) 0xCC, 0x00, 0x11, 0x22};
    private final BleManager ble = BleManager.instance();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        SdkHarness.settle();
        // Grants the scan and connect permissions newer Android versions ask for at runtime.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
    }

    @After
    public void tearDown() {
        // Both managers are singletons. Releasing them keeps a test's connection out of the next
        // one.
        ble.release();
        com.clj.fastble.BleManager.getInstance().destroy();
    }

    @Test
    public void findsTheDeviceConnectsWritesAFrameInChunksAndGetsItsReply() throws Exception {
        // The device packs its replies with its own util. It copies the received frame from index
        // 8 up to, but not including, the last byte, and answers with it under command 0x62.
        BlePackageUtil deviceSide = new BlePackageUtil();
        // the device reports back the data points it was given
        BlePeripheral peripheral = new BlePeripheral(app, "C0:00:00:00:00:01", "T-Smart_AC", MANUFACTURER,
                frame -> deviceSide.onPacking(0x62, Arrays.copyOfRange(frame, 8, frame.length - 1)));
        BlePackageUtil util = new BlePackageUtil();
        List<BlePackage> got = new ArrayList<>();
        util.registerBlePackageCallback(got::add);
        List<Integer> states = new ArrayList<>();
        List<BleData> sent = new ArrayList<>();

        ble.init(app);
        ble.startScan(10);
        ble.setBleScanCallback(new BleScanCallback() {
            @Override
            public void onBleScan(BleDevice device) {
                ParsedUuid parsed = BleBaseUtil.parseData(device.getScanRecord());
                byte[] mac = Arrays.copyOfRange(parsed.manufacturer, parsed.manufacturer.length - 6, parsed.manufacturer.length);
                // The scan stops and connects only when both the name prefix and the MAC match.
                // Stopping comes before connecting.
                if (parsed.localName.startsWith("T-Smart_") && BleBaseUtil.bytes2HexString(mac).equalsIgnoreCase("aabbcc001122")) {
                    ble.stopScan();
                    ble.connect(false, device, 10);
                }
            }

            @Override
            public void onBleScanError(String errMsg) {
            }

            @Override
            public void onBleScanFinish() {
            }
        });
        ble.setBleConnectChangeCallback(state -> {
            states.add(state);
            // State 1 is connected. Notification is turned on there so the device's replies reach
            // the receive callback.
            if (state == 1) {
                ble.setCharacteristicNotification(ble.getGattCharacteristic(BlePeripheral.SERVICE, BlePeripheral.CHARACTERISTIC), true, true);
            }
        });
        // Each received chunk goes to util, which calls got::add only once a whole package is in.
        ble.setBleReceiveDataCallback(data -> util.onParsePackage(data.getData()));
        await(() -> !states.isEmpty());
        assertEquals(List.of(1), states);
        assertEquals(peripheral.device, ble.getBluetoothDevice());

        byte[] points = {1, 5, 0, 0, 0, 26, 2, 1, 0, 0, 0, 1, 3, 1, 0, 0, 0, 0};
        BleData data = new BleData();
        data.setUuidServices(BlePackageUtil.Companion.getUUID_SERVICE());
        data.setUuidCharacteristic(BlePackageUtil.Companion.getUUID_WRITE());
        // Framed as 8 header bytes, the 18 payload bytes and 1 trailing byte, 27 bytes in all.
        data.setData(util.onPacking(131, points));
        data.setCallback(sent::add);
        ble.send(data);
        await(() -> !got.isEmpty());

        // The 27-byte frame reached the device in two writes.
        assertEquals(2, peripheral.chunks.size());
        // Masked because bytes are signed: 131 is stored as -125.
        assertEquals(131, peripheral.frames.get(0)[7] & 0xFF);
        assertTrue(sent.get(0).isSendResult());
        assertEquals(0x62, got.get(0).getCmd());
        // The device echoed the payload back, so the reply decodes to the same bytes.
        assertArrayEquals(points, got.get(0).getPayload());
    }

    @Test
    public void fastBleScansConnectsSetsTheMtuNotifiesAndWritesInPackets() throws Exception {
        // the device answers each frame with the frame of command 0x79
        BlePeripheral peripheral = new BlePeripheral(app, "C0:00:00:00:00:02", "T-Smart_AC", MANUFACTURER,
                frame -> new byte[]{(byte) 0xAA, 0x55, 0, 9, 0, 0, (byte) 0x80, 0x79, 0});
        com.clj.fastble.BleManager fast = com.clj.fastble.BleManager.getInstance();
        fast.init(app);
        // Writes go out in 20-byte pieces, so the 30-byte frame goes as 20 + 10.
        fast.setSplitWriteNum(20);
        List<String> events = new ArrayList<>();
        fast.scan(new com.clj.fastble.callback.BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                events.add("started " + success);
            }

            @Override
            public void onScanning(com.clj.fastble.data.BleDevice bleDevice) {
                events.add("found " + BleBaseUtil.parseData(bleDevice.getScanRecord()).localName);
                // Cancels on the first find, so the finish reports one device.
                fast.cancelScan();
            }

            @Override
            public void onScanFinished(List<com.clj.fastble.data.BleDevice> scanResultList) {
                events.add("finished " + scanResultList.size());
            }
        });
        // Started, found and finished.
        await(() -> events.size() == 3);
        List<com.clj.fastble.data.BleDevice> connected = new ArrayList<>();
        fast.connect(peripheral.device.getAddress(), new BleGattCallback() {
            @Override
            public void onStartConnect() {
            }

            @Override
            public void onConnectFail(com.clj.fastble.data.BleDevice bleDevice, BleException exception) {
                events.add("connect failed");
            }

            @Override
            public void onConnectSuccess(com.clj.fastble.data.BleDevice bleDevice, BluetoothGatt gatt, int status) {
                connected.add(bleDevice);
            }

            @Override
            public void onDisConnected(boolean isActive, com.clj.fastble.data.BleDevice device, BluetoothGatt gatt, int status) {
                events.add("disconnected " + isActive);
            }
        });
        await(() -> !connected.isEmpty());
        // The MTU is raised to 240, but writes still split at the 20 bytes set above, as the
        // events show.
        fast.setMtu(connected.get(0), 240, new BleMtuChangedCallback() {
            @Override
            public void onSetMTUFailure(BleException exception) {
                events.add("mtu failed");
            }

            @Override
            public void onMtuChanged(int mtu) {
                events.add("mtu " + mtu);
            }
        });
        fast.notify(connected.get(0), "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", new BleNotifyCallback() {
            @Override
            public void onNotifySuccess() {
                events.add("notifying");
            }

            @Override
            public void onNotifyFailure(BleException exception) {
                events.add("notify failed");
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                events.add("got " + HexUtil.encodeHexStr(data));
            }
        });
        // Adds "mtu 240" and "notifying".
        await(() -> events.size() == 5);
        byte[] frame = new byte[30];
        frame[0] = (byte) 0xAA;
        frame[1] = 0x55;
        frame[3] = 30;
        fast.write(connected.get(0), "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", frame, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                events.add("wrote " + current + "/" + total + " " + justWrite.length);
            }

            @Override
            public void onWriteFailure(BleException exception) {
                events.add("write failed");
            }
        });
        // Two writes plus the device's reply. The disconnect is reported with isActive true, since
        // this side ends it.
        await(() -> events.size() == 8);
        fast.disconnectAllDevice();

        assertEquals(List.of("started true", "found T-Smart_AC", "finished 1", "mtu 240", "notifying",
                "wrote 1/2 20", "wrote 2/2 10", "got aa5500090000807900", "disconnected true"), events);
        // The device saw the two pieces as one 30-byte frame.
        assertArrayEquals(frame, peripheral.frames.get(0));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 300 times 10 ms, idling the main looper each time. It gives up silently, so
        // the asserts that follow report a timeout.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
