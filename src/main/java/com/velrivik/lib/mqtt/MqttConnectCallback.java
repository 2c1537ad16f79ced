package com.velrivik.lib.mqtt;

/**
 * Told when the MQTT connection state changes, with a status code.
 */
public interface MqttConnectCallback {

    /**
     * @param status 0 已连接，其他为失败原因码
     */
    void onConnectChange(int status, String error);
}
