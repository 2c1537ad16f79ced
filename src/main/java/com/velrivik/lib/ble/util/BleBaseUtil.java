package com.velrivik.lib.ble.util;

import com.velrivik.lib.ble.entity.ParsedUuid;
import com.velrivik.lib.itv.Tools;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/**
 * Reads BLE advertisements.
 */
public final class BleBaseUtil {
    private BleBaseUtil() {
    }

    /**
     * Walks the AD structures [length][type][data] up to a zero length or the end of the record:
     * types 0x02-0x07 are 16-, 32- and 128-bit service UUIDs (little-endian), 0x08/0x09 the local
     * name, 0xFF the manufacturer data.
     */
    public static ParsedUuid parseData(byte[] scanRecord) {
        ParsedUuid parsed = new ParsedUuid();
        int i = 0;
        while (scanRecord != null && i < scanRecord.length) {
            // The length byte counts the type byte plus the data, so one structure spans 1 +
            // length bytes.
            int length = scanRecord[i] & 0xFF;
            // A zero length marks padding, and a structure running past the record is truncated;
            // either ends the walk and keeps what was parsed so far.
            if (length == 0 || i + 1 + length > scanRecord.length) {
                break;
            }
            int type = scanRecord[i + 1] & 0xFF;
            byte[] data = Arrays.copyOfRange(scanRecord, i + 2, i + 1 + length);
            // A length of 1 gives empty data, so no UUID is added.
            if (type >= 0x02 && type <= 0x07) {
                int size = type <= 0x03 ? 2 : type <= 0x05 ? 4 : 16;
                // Trailing bytes that do not fill a whole UUID are ignored.
                for (int j = 0; j + size <= data.length; j += size) {
                    parsed.uuids.add(uuid(data, j, size));
                }
            } else if (type == 0x08 || type == 0x09) {
                // When several name or manufacturer structures appear, the last one wins.
                parsed.localName = new String(data, StandardCharsets.UTF_8);
            } else if (type == 0xFF) {
                parsed.manufacturer = data;
            }
            i += 1 + length;
        }
        return parsed;
    }

    /** A short UUID stands for its value in the Bluetooth base UUID 0000xxxx-0000-1000-8000-00805f9b34fb. */
    private static UUID uuid(byte[] data, int from, int size) {
        byte[] bigEndian = new byte[size];
        for (int k = 0; k < size; k++) {
            // Reverses the bytes, e.g. 0D 18 becomes 18 0D.
            bigEndian[k] = data[from + size - 1 - k];
        }
        if (size == 16) {
            ByteBuffer buffer = ByteBuffer.wrap(bigEndian);
            return new UUID(buffer.getLong(), buffer.getLong());
        }
        // The short value fills bits 32-63, e.g. 0x180D gives
        // 0000180d-0000-1000-8000-00805f9b34fb; 32-bit values fill all eight leading hex digits.
        return new UUID((new BigInteger(1, bigEndian).longValue() << 32) | 0x1000L, 0x800000805F9B34FBL);
    }

    /** Two lowercase hex digits a byte, no separator. */
    public static String bytes2HexString(byte[] bytes) {
        return Tools.bytesToHexString(bytes);
    }
}
