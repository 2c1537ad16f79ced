package com.velrivik.tsmart.cloud.entity;

/**
 * The upgrade task of a FirmwareUpdateVersion; id is sent back to /firmware/upgrade.
 */
public class FirmwareUpdateTask {
    /**
     * Kept as a String and not parsed; it goes back to the server unchanged.
     */
    private String id;
    private String remark;
    private String version;

    public FirmwareUpdateTask() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
