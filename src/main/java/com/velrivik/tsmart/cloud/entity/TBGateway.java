package com.velrivik.tsmart.cloud.entity;

import java.io.Serializable;

/**
 * The gateway a device is bound through ("gateway" of TBDevice).
 */
public class TBGateway implements Serializable {
    /**
     * Fixed, so serialized copies stay readable across compatible changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * All three stay null until set; none is checked here.
     */
    private String uid;
    private String mac;
    private String deviceId;

    public TBGateway() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
