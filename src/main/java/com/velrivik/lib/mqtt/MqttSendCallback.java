package com.velrivik.lib.mqtt;

/**
 * Gets the command back after sending; its result holds the outcome.
 */
public interface MqttSendCallback {

    void onSendComplete(MqttCommand command);
}
