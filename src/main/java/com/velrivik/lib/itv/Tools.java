package com.velrivik.lib.itv;

/**
 * Byte helpers.
 */
public final class Tools {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private Tools() {
    }

    /**
     * Lowercase hex, two characters per byte; "" for null.
     */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        // Two characters per byte: 0xAB becomes "ab".
        char[] out = new char[bytes.length * 2];
        for (int k = 0; k < bytes.length; k++) {
            // Bytes are signed, so the shifted value is masked: (byte) 0xAB >> 4 is -6, and & 0xF
            // gives 10, which is 'a'.
            out[2 * k] = HEX[(bytes[k] >> 4) & 0xF];
            out[2 * k + 1] = HEX[bytes[k] & 0xF];
        }
        return new String(out);
    }

    /**
     * Parses hex text (upper or lower case, even length) into bytes.
     *
     * @throws IllegalArgumentException for text that is not hex
     */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        // Outer whitespace is trimmed; spaces between digits are rejected.
        String text = hex.trim();
        // "abc" throws, while "" gives an empty array.
        if (text.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length");
        }
        byte[] out = new byte[text.length() / 2];
        for (int k = 0; k < out.length; k++) {
            int high = Character.digit(text.charAt(2 * k), 16);
            int low = Character.digit(text.charAt(2 * k + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("not hex: " + hex);
            }
            out[k] = (byte) ((high << 4) | low);
        }
        return out;
    }

    /**
     * The two bytes at offset as an unsigned big-endian number (0..65535).
     */
    public static int bytes2Int2(byte[] bytes, int offset) {
        // Needs two bytes from offset on; 01 2C gives 300.
        return ((bytes[offset] & 0xFF) << 8) | (bytes[offset + 1] & 0xFF);
    }
}
