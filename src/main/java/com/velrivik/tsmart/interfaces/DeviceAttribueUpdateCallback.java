package com.velrivik.tsmart.interfaces;

import com.velrivik.tsmart.entity.MqttDataRec;
import com.velrivik.tsmart.entity.MqttResponse;

import java.util.List;

public interface DeviceAttribueUpdateCallback {

    /**
     * One response can carry the reports of several devices in its list.
     */
    void onDeviceAttributeUpdate(MqttResponse<List<MqttDataRec>> response);
}
