package com.velrivik.tsmart.utils;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS#5 padding) for the scan-login MQTT password.
 */
public final class EncryptUtil {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private EncryptUtil() {
    }

    /**
     * Checks that the cipher exists on this platform; encrypt works without it too.
     */
    public static void init() {
        try {
            Cipher.getInstance(TRANSFORMATION);
        } catch (GeneralSecurityException e) {
            MyLogger.commLog().e("EncryptUtil: " + TRANSFORMATION + " not available: " + e);
        }
    }

    /**
     * Encrypts data with AES. A key of 16, 24 or 32 bytes is used as is; a longer one (e.g. the
     * 40 bytes of a SHA-1 hex text) is cut to its first 16 bytes, a shorter one padded with zeros
     * to 16. Returns null when data or key is null or the cipher fails.
     */
    public static byte[] encrypt(byte[] data, byte[] key) {
        if (data == null || key == null) {
            return null;
        }
        try {
            // A new Cipher is created per call because one Cipher instance must not be shared
            // between threads.
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(normalizeKey(key), "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            MyLogger.commLog().e("EncryptUtil.encrypt failed: " + e);
            return null;
        }
    }

    static byte[] normalizeKey(byte[] key) {
        int length = key.length;
        // These are the AES key sizes of 128, 192 and 256 bits.
        if (length == 16 || length == 24 || length == 32) {
            return key;
        }
        // copyOf cuts or zero-pads to 16 bytes. A 40-byte key keeps bytes 0 to 15, and a 5-byte
        // key gains 11 zero bytes. Two keys with the same first 16 bytes therefore encrypt alike.
        return Arrays.copyOf(key, 16);
    }
}
