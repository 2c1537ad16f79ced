package com.velrivik.tsmart.interfaces;

import android.content.Context;

import androidx.annotation.NonNull;

import com.velrivik.lib.itv.TBAttribute;
import com.velrivik.lib.mqtt.MqttSendCallback;
import com.velrivik.tsmart.entity.MqttData;

import java.util.List;

/**
 * @Description 手机端mqtt
 */
public interface IAppMqtt extends IBaseMqttLight {

    /**
     * 初始化
     *
     * @param context {@link Context}
     */
    void init(@NonNull Context context);


    /**
     * 初始化
     *
     * @param context {@link Context}
     * @param options {@link InitOptions}
     */
    void init(@NonNull Context context, InitOptions options);

    /**
     * 发送数据到服务器
     *
     * @param tbDevice 设备信息
     * @param attrs    数据点信息
     */
    void sendDataPoint(ITBDevice tbDevice, List<TBAttribute> attrs, MqttSendCallback cb);

    /**
     * 发送数据到服务器
     *
     * @param productCode 产品code
     * @param mac         地址
     * @param uid         uid
     * @param attrs       数据点信息
     */
    void sendDataPoint(String productCode, String mac, String uid, List<TBAttribute> attrs, MqttSendCallback cb);

    /**
     * 发送数据到服务器
     *
     * @param productCode 产品code
     * @param mac         地址
     * @param uid         uid
     * @param type        类型
     * @param attrs       数据点信息
     */
    void sendDataPoint(String productCode, String mac, String uid, int type, List<TBAttribute> attrs, MqttSendCallback cb);

    /**
     * 发送透传数据到服务器
     *
     * @param tbDevice 设备信息
     * @param data     数据
     */
    void sendPassData(ITBDevice tbDevice, byte[] data, MqttSendCallback cb);

    /**
     * 发送透传数据到服务器
     *
     * @param code 设备code
     * @param mac  设备mac
     * @param data 数据
     */
    void sendPassData(String code, String mac, byte[] data, MqttSendCallback cb);

    /**
     * 发送数据到服务器
     *
     * @param productCode 网关code
     * @param mac         网关mac
     * @param data        数据点信息
     */
    void sendSubDataPoint(String productCode, String mac, List<MqttData> data, MqttSendCallback cb);

    /**
     * 注册固件更新结果回调
     */
    void setFirmwareUpdateResultCallback(FirmwareUpdateResultCallback callback);

    /**
     * 注册设备上下线通知
     */
    void registerOnlineStatusCallback(DeviceOnlineStatusCallback callback);

    /**
     * 注销设备上下线通知
     */
    void unregisterOnlineStatusCallback(DeviceOnlineStatusCallback callback);

    /**
     * 注册设备移交推送回调
     */
    void setShareDevicePushCallback(ShareDevicePushCallback callback);


    /**
     * 设置设备解绑监听
     */
    void setDeviceUnbindCallback(DeviceBindCallback callback);

    /**
     * 设置告警/消息推送回调
     */
    void setWarningPushCallback(WarningPushCallback callback);
}
