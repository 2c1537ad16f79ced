package com.velrivik.tsmart.interfaces;

public interface PassDataCallback {

    /**
     * Hands on the topic with the raw bytes, not decoded.
     */
    void onReceivePassData(String topic, byte[] data);
}
