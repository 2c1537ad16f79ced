package com.velrivik.lib.mqtt;

/**
 * Gets each incoming message as its topic and raw payload bytes.
 */
public interface MqttReceiveCallback {

    void onMqttReceive(String topic, byte[] payload);
}
