package com.velrivik.lib.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.velrivik.lib.ble.callbacks.BleScanCallback;
import com.velrivik.lib.ble.entity.BleData;
import com.velrivik.lib.ble.entity.BleDevice;
import com.velrivik.lib.ble.entity.ParsedUuid;
import com.velrivik.lib.ble.util.BleBaseUtil;
import com.velrivik.stubs.devices.BlePeripheral;
import com.velrivik.tsmart.entity.BlePackage;
import com.velrivik.tsmart.utils.BlePackageUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The app's BLE library as RNNetworkModule drives it for a lineType-6 device. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BleManagerTest {
    private final BleManager ble = BleManager.instance();

    @After
    public void tearDown() {
        ble.release();
    }

    @Test
    public void findsTheDeviceConnectsWritesAFrameInChunksAndGetsItsReply() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BlePackageUtil deviceSide = new BlePackageUtil();
        // the device reports back the data points it was given
        BlePeripheral peripheral = new BlePeripheral(app, "C0:00:00:00:00:01", "T-Smart_AC",
                new byte[]{'T', 'B', 0, 0, 1, 2, (byte) 0xAA, (byte) 0xBB, (byte) 0xCC, 0x00, 0x11, 0x22},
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
            if (state == 1) {
                ble.setCharacteristicNotification(ble.getGattCharacteristic(BlePeripheral.SERVICE, BlePeripheral.CHARACTERISTIC), true, true);
            }
        });
        ble.setBleReceiveDataCallback(data -> util.onParsePackage(data.getData()));
        await(() -> !states.isEmpty());
        assertEquals(List.of(1), states);
        assertEquals(peripheral.device, ble.getBluetoothDevice());

        byte[] points = {1, 5, 0, 0, 0, 26, 2, 1, 0, 0, 0, 1, 3, 1, 0, 0, 0, 0};
        BleData data = new BleData();
        data.setUuidServices(BlePackageUtil.Companion.getUUID_SERVICE());
        data.setUuidCharacteristic(BlePackageUtil.Companion.getUUID_WRITE());
        data.setData(util.onPacking(131, points));
        data.setCallback(sent::add);
        ble.send(data);
        await(() -> !got.isEmpty());

        assertEquals(2, peripheral.chunks.size());
        assertEquals(131, peripheral.frames.get(0)[7] & 0xFF);
        assertTrue(sent.get(0).isSendResult());
        assertEquals(0x62, got.get(0).getCmd());
        assertArrayEquals(points, got.get(0).getPayload());
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
