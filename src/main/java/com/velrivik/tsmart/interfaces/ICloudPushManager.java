/*
 * Declares registration calls for several vendor push services, binding and unbinding of the
 * user's alias and tags, switching the push channel on and off, and queries for the device id, the
 * registration state and the channel id.
 */
package com.velrivik.tsmart.interfaces;

import android.app.Application;
import android.content.Context;

public interface ICloudPushManager {

    /**
     * 小米推送
     *
     * @param appId  小米appId
     * @param appKey 小米appKey
     */
    void MiPushRegister(Context context, String appId, String appKey);

    /**
     * 华为推送
     */
    void HuaWeiRegister(Application context);

    /**
     * Vivo推送
     */
    void VivoRegister(Context context);


    /**
     * oppo推送
     */
    void OppoRegister(Context context, String appKey, String appSecret);

    /**
     * gcm推送
     */
    void GcmRegister(Context context, String appId, String SenderId);

    /**
     * 魅族推送
     */
    void MeizuRegister(Context context, String appId, String appKey);

    /**
     * 绑定用户的别名(别名唯一)和标签
     */
    void bindTag();

    /**
     * 解绑用户的别名和标签（用户退出登录时解绑）
     */
    void unbindTag();

    /**
     * 打开推送通道
     */
    void turnOnPushChannel();

    /**
     * 关闭推送通道
     */
    void turnOffPushChannel();

    /**
     * 获取设备唯一别名
     */
    String getDeviceId();

    /**
     * 是否手机推送（需注册）
     */
    boolean isHasRegister();

    /**
     * This pairs with ICloudUserManager.setCloudPushManager, so the push manager and the user
     * manager can each be given a reference to the other.
     */
    void setCloudUserManager(ICloudUserManager cloudUserManager);

    String getChannelId();
}
