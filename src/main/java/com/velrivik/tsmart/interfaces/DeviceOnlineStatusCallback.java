package com.velrivik.tsmart.interfaces;

import com.velrivik.tsmart.entity.DeviceOnlineStatus;

import java.util.List;

public interface DeviceOnlineStatusCallback {

    /**
     * One call can carry the status of several devices.
     */
    void onlineStatusChange(List<DeviceOnlineStatus> list);
}
