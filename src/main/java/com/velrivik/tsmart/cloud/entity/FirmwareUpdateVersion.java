package com.velrivik.tsmart.cloud.entity;

/**
 * Firmware upgrade offer for a device (/firmware/upgradePackage/get).
 */
public class FirmwareUpdateVersion {
    /**
     * Null until set, so callers must check it before reading the task id.
     */
    private FirmwareUpdateTask firmwareUpdateTask;
    /**
     * An int defaulting to 0 when absent; its codes are not checked here.
     */
    private int updateStatus;

    public FirmwareUpdateVersion() {
    }

    public FirmwareUpdateTask getFirmwareUpdateTask() {
        return firmwareUpdateTask;
    }

    public void setFirmwareUpdateTask(FirmwareUpdateTask firmwareUpdateTask) {
        this.firmwareUpdateTask = firmwareUpdateTask;
    }

    public int getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(int updateStatus) {
        this.updateStatus = updateStatus;
    }
}
