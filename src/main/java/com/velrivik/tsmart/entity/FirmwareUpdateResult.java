package com.velrivik.tsmart.entity;

public class FirmwareUpdateResult {
    private String mac;
    private int status;

    public String getMac() {
        return mac;
    }

    public int getStatus() {
        return status;
    }
}
