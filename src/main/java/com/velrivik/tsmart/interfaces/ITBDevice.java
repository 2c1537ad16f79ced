package com.velrivik.tsmart.interfaces;

import com.velrivik.lib.itv.TBAttribute;

import java.util.Map;

/**
 * 设备
 */
public interface ITBDevice {

    String getDeviceId();

    String getDeviceUid();

    String getExtAddr();

    String getProductId();

    String getDeviceName();

    String getCompanyId();

    int getDeviceType();

    boolean isOnline();

    void setOnline(boolean online);

    /**
     * Keys are data point names, as in MqttDataRec.command.
     */
    void notifyDataPointUpdate(Map<String, TBAttribute> update);

    void notifyObservers();
}
