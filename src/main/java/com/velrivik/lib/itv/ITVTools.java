package com.velrivik.lib.itv;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Binary codec for data points (BLE payloads). Each point is
 * <pre>
 *   i (1 byte, index) | t (1 byte, DataTypeEnum value) | len (2 bytes, big-endian) | value (len bytes)
 * </pre>
 * Values are big-endian: BOOL 1 byte (0/1), BYTE and SIGNED_BYTE 1, SHORT and SIGNED_SHORT 2,
 * INT and SIGNED_INT 4, FLOAT 4 (IEEE 754), VARCHAR the UTF-8 text, BYTE_ARRAY the raw bytes.
 * Decoded values have the Java types the TBAttribute factories use (BOOL Boolean, BYTE Short,
 * SIGNED_BYTE Byte, SHORT Integer, SIGNED_SHORT Short, INT Long, SIGNED_INT Integer, FLOAT Float,
 * VARCHAR String, BYTE_ARRAY lowercase hex String), so encode then decode gives equal points.
 */
public final class ITVTools {
    /**
     * One byte each for i and t, then a two-byte length.
     */
    private static final int HEADER_SIZE = 4;

    private ITVTools() {
    }

    /**
     * Decodes all complete points in payload; an incomplete trailing point is ignored. The names
     * (n) are not part of the encoding and stay null.
     */
    public static List<TBAttribute> getPoints(byte[] payload) {
        List<TBAttribute> points = new ArrayList<>();
        if (payload == null) {
            return points;
        }
        int pos = 0;
        // Fewer than four trailing bytes cannot hold a header and are ignored.
        while (pos + HEADER_SIZE <= payload.length) {
            int index = payload[pos] & 0xFF;
            int type = payload[pos + 1] & 0xFF;
            // The length is unsigned, 0..65535.
            int length = Tools.bytes2Int2(payload, pos + 2);
            pos += HEADER_SIZE;
            // A value that runs past the end stops decoding; the points before it are still
            // returned.
            if (pos + length > payload.length) {
                break;
            }
            TBAttribute attribute = TBAttribute.newTBAttribute();
            attribute.setI(index);
            attribute.setT(type);
            // Example: 01 03 00 02 01 2C decodes as i=1, t=SHORT, v=300 (Integer), since 0x012C =
            // 300.
            attribute.setV(decodeValue(type, payload, pos, length));
            points.add(attribute);
            pos += length;
        }
        return points;
    }

    /**
     * Encodes the points in list order; null entries are skipped.
     *
     * Numbers are cut to the width of their type (a BYTE of 300 is sent as 44).
     *
     * @throws IllegalArgumentException when a numeric type has a non-numeric value, or a value
     *                                  is longer than 65535 bytes
     */
    public static byte[] parseByteArray(List<TBAttribute> attributes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (attributes == null) {
            return out.toByteArray();
        }
        for (TBAttribute attribute : attributes) {
            if (attribute == null) {
                continue;
            }
            // May throw before anything of this point is written; the partly filled stream is then
            // discarded.
            byte[] value = encodeValue(attribute.getT(), attribute.getV());
            // The length field has two bytes, so 65535 is the largest value it can hold.
            if (value.length > 0xFFFF) {
                throw new IllegalArgumentException("value of point " + attribute.getI() + " too long");
            }
            out.write(attribute.getI() & 0xFF);
            out.write(attribute.getT() & 0xFF);
            // Big-endian length: 300 is written as 0x01 0x2C.
            out.write((value.length >> 8) & 0xFF);
            out.write(value.length & 0xFF);
            out.write(value, 0, value.length);
        }
        return out.toByteArray();
    }

    private static byte[] encodeValue(int typeCode, Object value) {
        // Unknown codes are sent as UTF-8 text, but getPoints returns them as the hex of those
        // bytes.
        DataTypeEnum type = knownType(typeCode);
        if (type == null) {
            return textBytes(value);
        }
        switch (type) {
            case BOOL:
                return new byte[]{(byte) (toBoolean(value) ? 1 : 0)};
            case BYTE:
            case SIGNED_BYTE:
                // bigEndian keeps only the low bytes: BYTE 300 is sent as 0x2C (44), and
                // SIGNED_BYTE -1 as 0xFF.
                return bigEndian(toLong(value), 1);
            case SHORT:
            case SIGNED_SHORT:
                return bigEndian(toLong(value), 2);
            case INT:
            case SIGNED_INT:
                return bigEndian(toLong(value), 4);
            case FLOAT:
                // Narrowed to float first, then the 32 IEEE bits are sent.
                return bigEndian(Float.floatToIntBits((float) toDouble(value)), 4);
            case BYTE_ARRAY:
                // A byte[] value is written as it is.
                if (value instanceof byte[]) {
                    return (byte[]) value;
                }
                if (value == null) {
                    return new byte[0];
                }
                // Text is tried as hex first, so "0a1b" becomes two bytes. Odd-length or non-hex
                // text falls back to UTF-8, and it decodes later as the hex of that text.
                try {
                    return Tools.hexStringToBytes(String.valueOf(value));
                } catch (IllegalArgumentException notHex) {
                    return textBytes(value);
                }
            case VARCHAR:
            default:
                return textBytes(value);
        }
    }

    private static Object decodeValue(int typeCode, byte[] data, int offset, int length) {
        DataTypeEnum type = knownType(typeCode);
        if (type == null) {
            return hex(data, offset, length);
        }
        switch (type) {
            case BOOL:
                // Any non-zero byte means true; a zero-length value is false.
                for (int k = 0; k < length; k++) {
                    if (data[offset + k] != 0) {
                        return Boolean.TRUE;
                    }
                }
                return Boolean.FALSE;
            // Decoding uses the length on the wire, not the type's width, and the cast then
            // narrows. For example, a BYTE sent as 01 2C comes back as 300.
            case BYTE:
                return (short) unsigned(data, offset, length);
            case SIGNED_BYTE:
                return (byte) signed(data, offset, length);
            case SHORT:
                return (int) unsigned(data, offset, length);
            case SIGNED_SHORT:
                return (short) signed(data, offset, length);
            case INT:
                // INT stays a Long so that 0..4294967295 fits.
                return unsigned(data, offset, length);
            case SIGNED_INT:
                return (int) signed(data, offset, length);
            case FLOAT:
                // When more than 4 bytes are present, the (int) cast keeps only the last 4.
                return Float.intBitsToFloat((int) unsigned(data, offset, length));
            case VARCHAR:
                return new String(data, offset, length, StandardCharsets.UTF_8);
            case BYTE_ARRAY:
            default:
                return hex(data, offset, length);
        }
    }

    private static DataTypeEnum knownType(int code) {
        DataTypeEnum type = DataTypeEnum.getDataType(code);
        // getDataType maps unknown codes to VARCHAR; comparing the code back separates them from a
        // real VARCHAR.
        return type.getValue() == code ? type : null;
    }

    private static byte[] bigEndian(long value, int size) {
        byte[] out = new byte[size];
        // Fills from the last byte backwards: 0x012C with size 2 gives {0x01, 0x2C}, and higher
        // bytes are dropped.
        for (int k = size - 1; k >= 0; k--) {
            out[k] = (byte) (value & 0xFF);
            value >>= 8;
        }
        return out;
    }

    /**
     * Big-endian unsigned value of up to 8 bytes (only the last 8 count).
     */
    private static long unsigned(byte[] data, int offset, int length) {
        long value = 0;
        for (int k = 0; k < length; k++) {
            // For more than 8 bytes, the earlier bytes are shifted out.
            value = (value << 8) | (data[offset + k] & 0xFF);
        }
        return value;
    }

    /**
     * Big-endian two's-complement value of length bytes (1..8).
     */
    private static long signed(byte[] data, int offset, int length) {
        // A zero-length value decodes as 0.
        if (length <= 0) {
            return 0;
        }
        long value = unsigned(data, offset, length);
        // Sign-extends from the top bit of the used bytes. With one byte 0xFF: (255 ^ 128) - 128 =
        // -1.
        int bits = Math.min(length, 8) * 8;
        if (bits < 64) {
            long sign = 1L << (bits - 1);
            value = (value ^ sign) - sign;
        }
        return value;
    }

    private static String hex(byte[] data, int offset, int length) {
        byte[] part = new byte[length];
        System.arraycopy(data, offset, part, 0, length);
        return Tools.bytesToHexString(part);
    }

    private static byte[] textBytes(Object value) {
        return value == null ? new byte[0] : String.valueOf(value).getBytes(StandardCharsets.UTF_8);
    }

    private static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // Any non-zero number is true, so 0.5 is true.
            return ((Number) value).doubleValue() != 0;
        }
        if (value == null) {
            return false;
        }
        // Text is true only as "true" in any case or as a non-zero number; "yes" is false.
        String text = String.valueOf(value).trim();
        if ("true".equalsIgnoreCase(text)) {
            return true;
        }
        try {
            return Double.parseDouble(text) != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static long toLong(Object value) {
        if (value instanceof Number) {
            Number number = (Number) value;
            if (value instanceof Float || value instanceof Double) {
                // Math.round rounds half up: 2.5 becomes 3, and -2.5 becomes -2.
                return Math.round(number.doubleValue());
            }
            return number.longValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        if (value == null) {
            return 0;
        }
        String text = String.valueOf(value).trim();
        try {
            // Integer text is parsed exactly first, so large longs do not lose precision through
            // double; "2.6" then falls through and becomes 3.
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            try {
                return Math.round(Double.parseDouble(text));
            } catch (NumberFormatException notNumber) {
                // "true"/"false" become 1/0; any other text throws.
                if ("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text)) {
                    return "true".equalsIgnoreCase(text) ? 1 : 0;
                }
                throw new IllegalArgumentException("not a number: " + value);
            }
        }
    }

    private static double toDouble(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        if (value == null) {
            return 0;
        }
        try {
            return Double.parseDouble(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a number: " + value);
        }
    }
}
