package com.velrivik.lib.itv;

import android.util.Base64;

/**
 * Base64 encoding (standard alphabet, no line breaks).
 */
public final class Base64Util {

    private Base64Util() {
    }

    public static String encodeToString(byte[] data) {
        // A null array and an empty array both give "".
        if (data == null) {
            return "";
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
