package com.velrivik.tsmart.interfaces;

import java.util.List;

/**
 * 设备查找，供MQTT把上报的数据点交给对应设备
 */
public interface ICloudDeviceManager {

    List<ITBDevice> getDevices();

    ITBDevice findDeviceByDeviceUid(String deviceUid);

    ITBDevice findDeviceByDeviceMac(String deviceUid, String mac);

    ITBDevice findDeviceByDeviceId(String deviceId);

    void setCloudMqtt(ICloudMqttManager mqttManager);
}
