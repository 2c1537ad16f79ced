package com.velrivik.tsmart.cloud.entity;

import java.io.Serializable;

/**
 * Extra state of a device ("deviceFields" of TBDevice); online 1 means online.
 */
public class TBDeviceFields implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 0 when not set, so a device without this field counts as offline.
     */
    private int online;

    public TBDeviceFields() {
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }
}
