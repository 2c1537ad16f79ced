package com.velrivik.tsmart.interfaces;

import androidx.annotation.NonNull;

/**
 * 云端MQTT连接：登录成功后由用户模块连接，退出登录时断开
 */
public interface ICloudMqttManager {

    void connectCloud(@NonNull String clientId, @NonNull String token);

    void disConnectCloud();

    boolean isCloudConnect();
}
