package com.velrivik.tsmart.interfaces;

import android.content.Context;

import androidx.annotation.NonNull;

import com.velrivik.lib.mqtt.MqttConnectCallback;

/**
 * MQTT连接、订阅与回调
 */
public interface IBaseMqttLight extends ICloudMqttManager {

    void init(@NonNull Context context);

    void init(@NonNull Context context, InitOptions options);

    void release();

    void setConnectCallback(MqttConnectCallback connectCallback);

    void registerDeviceAttributeUpdateCallback(DeviceAttribueUpdateCallback callback);

    void unregisterDeviceAttributeUpdateCallback(DeviceAttribueUpdateCallback callback);

    /**
     * Adds rather than replaces, so a callback registered earlier keeps receiving updates.
     */
    default void setDeviceAttributeUpdateCallback(DeviceAttribueUpdateCallback callback) {
        registerDeviceAttributeUpdateCallback(callback);
    }

    void setAutoReconnectDelay(int delay);

    String getClientId();

    void subscribeCommonTopic();

    void unSubscribeCommonTopic();

    boolean unSubscribeCustomTopic(@NonNull String topic);

    void subscribeCustomTopic(@NonNull String topic, int qos);

    void setPassDataCallback(PassDataCallback passDataCallback);

    void setNoticesPushCallback(NoticesPushCallback callback);

    void setCloudUser(ICloudUserManager users);

    void setCloudDeviceManager(ICloudDeviceManager manager);

    void subscribeDeviceDataTopic(ITBDevice device, int qos);

    void subscribeDeviceDataTopic(String productId, String deviceUid, int qos);

    void unSubscribeDeviceDataTopic(ITBDevice device);

    void unSubscribeDeviceDataTopic(String productId, String deviceUid);
}
