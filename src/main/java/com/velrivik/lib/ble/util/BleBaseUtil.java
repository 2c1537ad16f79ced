package com.velrivik.lib.ble.util;

import com.velrivik.lib.ble.entity.ParsedUuid;
import com.velrivik.lib.itv.Tools;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Reads BLE advertisements.
 */
public final class BleBaseUtil {
    private BleBaseUtil() {
    }

    /**
     * Walks the AD structures [length][type][data] up to a zero length or the end of the record:
     * type 0x08/0x09 is the local name, 0xFF the manufacturer data.
     */
    public static ParsedUuid parseData(byte[] scanRecord) {
        ParsedUuid parsed = new ParsedUuid();
        int i = 0;
        while (scanRecord != null && i < scanRecord.length) {
            int length = scanRecord[i] & 0xFF;
            if (length == 0 || i + 1 + length > scanRecord.length) {
                break;
            }
            int type = scanRecord[i + 1] & 0xFF;
            byte[] data = Arrays.copyOfRange(scanRecord, i + 2, i + 1 + length);
            if (type == 0x08 || type == 0x09) {
                parsed.localName = new String(data, StandardCharsets.UTF_8);
            } else if (type == 0xFF) {
                parsed.manufacturer = data;
            }
            i += 1 + length;
        }
        return parsed;
    }

    /** Two lowercase hex digits a byte, no separator. */
    public static String bytes2HexString(byte[] bytes) {
        return Tools.bytesToHexString(bytes);
    }
}
