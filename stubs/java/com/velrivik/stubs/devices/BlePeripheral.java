// Stand-in for a Bluetooth LE device of the app's (lineType 6, and a device in BLE setup mode), used
// only by the tests: a peripheral through Robolectric's Bluetooth shadows. It advertises (a scan
// result with its local name and manufacturer data, which a scan started later finds), accepts GATT
// connections and connects, offers service FFE0 with characteristic FFE1 (write and notify, with
// its client configuration descriptor), joins the chunks written to FFE1 into frames
// (AA 55 | length of the whole frame, 2 bytes big-endian | ...), keeps each frame, and notifies the
// reply that its reply rule gives for the frame (null: none), once the client has enabled
// notifications. Replies arrive on the main looper. SetupNet is the reply rule of a device in BLE
// network setup mode.
package com.velrivik.stubs.devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public class BlePeripheral {
    public static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    /** The frames written to FFE1, in order. */
    public final List<byte[]> frames = new CopyOnWriteArrayList<>();
    /** The chunks written to FFE1, in order. */
    public final List<byte[]> chunks = new CopyOnWriteArrayList<>();
    private final Function<byte[], byte[]> replyRule;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private volatile boolean notifying;

    /**
     * @param manufacturer the whole manufacturer-specific data (AD type 0xFF), company id included
     */
    public BlePeripheral(Context context, String address, String name, byte[] manufacturer,
                         Function<byte[], byte[]> replyRule) {
        this.replyRule = replyRule;
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        // Nothing keeps this record within the 31 bytes of a legacy advertisement, which a real
        // peripheral must, so a long name and manufacturer data still fit.
        byte[] record = new byte[4 + nameBytes.length + manufacturer.length];
        record[0] = (byte) (1 + nameBytes.length);
        record[1] = 0x09;
        System.arraycopy(nameBytes, 0, record, 2, nameBytes.length);
        record[2 + nameBytes.length] = (byte) (1 + manufacturer.length);
        record[3 + nameBytes.length] = (byte) 0xFF;
        System.arraycopy(manufacturer, 0, record, 4 + nameBytes.length, manufacturer.length);
        // The RSSI is fixed at -50 and the timestamp at 0, where a real scan reports measured
        // values.
        shadowOf(adapter.getBluetoothLeScanner())
                .addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(record), -50, 0));
    }

    private void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(characteristic);
        BluetoothGattCallback client = shadow.getGattCallback();
        // sees the client's writes on their way back to it as write confirmations
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                client.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                client.onServicesDiscovered(g, status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                client.onMtuChanged(g, mtu, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                client.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] chunk = c.getValue();
                client.onCharacteristicWrite(g, c, status);
                received(g, c, client, chunk);
            }
        });
        main.post(() -> shadow.notifyConnection(device.getAddress()));
    }

    private synchronized void received(BluetoothGatt gatt, BluetoothGattCharacteristic c,
                                       BluetoothGattCallback client, byte[] chunk) {
        chunks.add(chunk);
        pending.write(chunk, 0, chunk.length);
        byte[] bytes = pending.toByteArray();
        int length = bytes.length < 4 ? Integer.MAX_VALUE : ((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF);
        if (bytes.length < length) {
            return;
        }
        pending.reset();
        byte[] frame = Arrays.copyOf(bytes, length);
        frames.add(frame);
        byte[] reply = replyRule.apply(frame);
        if (reply != null && notifying) {
            main.post(() -> {
                c.setValue(reply);
                client.onCharacteristicChanged(gatt, c, reply);
            });
        }
    }

    /**
     * The reply rule of a device in BLE network setup mode: a frame whose checksum holds
     * ((sum of the bytes before it) XOR 0x33) is kept and answered with a frame of its command:
     * the URL frame (0x0D: the MQTT address "host:port") and the Wi-Fi frame (0x79: length and
     * bytes of the SSID, then of the password). Others get no answer.
     */
    public static final class SetupNet implements Function<byte[], byte[]> {
        public volatile String url, ssid, pwd;

        @Override
        public byte[] apply(byte[] frame) {
            int sum = 0;
            for (int i = 0; i < frame.length - 1; i++) {
                sum += frame[i] & 0xFF;
            }
            int cmd = frame[7] & 0xFF;
            if ((byte) (sum ^ 0x33) != frame[frame.length - 1]) {
                return null;
            } else if (cmd == 0x0D) {
                url = new String(frame, 8, frame.length - 9, StandardCharsets.UTF_8);
            } else if (cmd == 0x79) {
                int n = frame[8] & 0xFF;
                ssid = new String(frame, 9, n, StandardCharsets.UTF_8);
                pwd = new String(frame, 10 + n, frame[9 + n] & 0xFF, StandardCharsets.UTF_8);
            } else {
                return null;
            }
            byte[] reply = {(byte) 0xAA, 0x55, 0, 9, frame[4], frame[5], (byte) 0x80, (byte) cmd, 0};
            for (int i = 0; i < 8; i++) {
                reply[8] += reply[i];
            }
            reply[8] ^= 0x33;
            return reply;
        }
    }
}
