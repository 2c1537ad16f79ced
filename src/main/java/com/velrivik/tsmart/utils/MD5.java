package com.velrivik.tsmart.utils;

import com.velrivik.lib.itv.Tools;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as text.
 */
public final class MD5 {

    private MD5() {
    }

    /**
     * MD5 of the UTF-8 bytes of text as 32 lowercase hex characters; null for null.
     */
    public static String encryptMD5(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Tools.bytesToHexString(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected. Throwing an unchecked
            // exception spares callers a checked exception.
            throw new IllegalStateException("MD5 not available", e);
        }
    }
}
