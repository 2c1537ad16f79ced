package com.velrivik.tsmart.interfaces;

/**
 * Kept by AppMqtt for the app; no message fires it.
 */
public interface ShareDevicePushCallback {
}
