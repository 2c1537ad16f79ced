package com.velrivik.tsmart.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.regex.Pattern;

/**
 * Base64 (standard alphabet, no line breaks) for images and scanned codes.
 */
public final class Base64Util {
    /**
     * Allows embedded CR/LF line wrapping and at most two trailing '=' characters.
     */
    private static final Pattern BASE64 = Pattern.compile("^[A-Za-z0-9+/\\r\\n]+={0,2}$");

    private Base64Util() {
    }

    /**
     * The bitmap as JPEG (quality 90) in Base64; "" when it cannot be compressed.
     */
    public static String bitmap2Base64(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
            return "";
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Decodes Base64, also with a "data:...;base64," prefix; an empty array for null or invalid
     * input.
     */
    public static byte[] decode(String text) {
        if (text == null) {
            return new byte[0];
        }
        String value = text.trim();
        int comma = value.indexOf(',');
        // Requiring comma > 0 leaves a "data:" text with no comma unchanged; it then fails to
        // decode and gives an empty array.
        if (value.startsWith("data:") && comma > 0) {
            value = value.substring(comma + 1);
        }
        try {
            return Base64.decode(value, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }

    /**
     * True for non-empty text made of the Base64 alphabet with correct padding.
     */
    public static boolean isBase64(String text) {
        if (text == null) {
            return false;
        }
        String value = text.trim();
        if (value.isEmpty() || !BASE64.matcher(value).matches()) {
            return false;
        }
        String compact = value.replace("\r", "").replace("\n", "");
        // Padded text must be whole 4-character groups: "QQ==" passes, "QQ=" does not.
        if (compact.endsWith("=") && compact.length() % 4 != 0) {
            return false;
        }
        try {
            // Text the pattern accepts can still fail to decode (e.g. a lone "A"); that case gives
            // false.
            return Base64.decode(compact, Base64.DEFAULT).length > 0;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
