package com.velrivik.tsmart.entity;

public class DeviceOnlineStatus {
    private String deviceId;
    private int online;

    public String getDeviceId() {
        return deviceId;
    }

    public int getOnline() {
        return online;
    }

    /**
     * Only exactly 1 counts as online; any other value is offline.
     */
    public boolean isOnline() {
        return online == 1;
    }
}
