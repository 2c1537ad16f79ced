package com.velrivik.tsmart.interfaces;

/**
 * <p>
 * 云端节点，用户管理相关
 * </p>
 */
public interface ICloudUserManager {
    /**
     * 获取当前登录用户，如果未登录，则返回null
     */
    ITBUser loginUser();

    /**
     * 是否登录成功
     *
     * @return 是：登录成功
     */
    boolean isHttpLogin();

    /**
     * Wires the MQTT manager into the user manager; the two managers hold references to each
     * other.
     */
    void setCloudMqtt(ICloudMqttManager cloudMqtt);

    /**
     * Pairs with ICloudPushManager.setCloudUserManager, giving a mutual reference between the two.
     */
    void setCloudPushManager(ICloudPushManager pushManager);

    /**
     * 当前token是否无效
     * true:无效
     * false:有效
     */
    boolean isTokenInvalid();

    /**
     * 需要检查http的token是否在有效期内
     */
    void needCheckHttpToken();

    /**
     * 获取token
     */
    String getToken();
}
