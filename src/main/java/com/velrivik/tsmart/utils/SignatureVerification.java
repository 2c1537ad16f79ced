package com.velrivik.tsmart.utils;

import android.content.Context;

/**
 * The SDK's licence check. checkSignature is implemented in the native library "CheckSignature",
 * which TSmartEnvironment loads; it answers 0 when the app is licensed, anything else otherwise.
 */
public class SignatureVerification {

    public SignatureVerification() {
    }

    public native int checkSignature(Context context);
}
