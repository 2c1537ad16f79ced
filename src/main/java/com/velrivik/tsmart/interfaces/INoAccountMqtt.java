package com.velrivik.tsmart.interfaces;

/**
 * 免登录（扫码登录）MQTT
 */
public interface INoAccountMqtt extends IBaseMqttLight {

    void setLoginCallback(INoAccountLoginCallback callback);
}
