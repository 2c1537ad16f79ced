package com.velrivik.tsmart.cloud.entity;

import java.io.Serializable;

/**
 * One module version of a device ("deviceVersions" of TBDevice).
 */
public class DeviceVersionEntity implements Serializable {
    /**
     * Fixed at 1. Changing it, or changing the fields incompatibly, makes previously serialized
     * instances fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String softVersion;
    private String hardwareVersion;

    public DeviceVersionEntity() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSoftVersion() {
        return softVersion;
    }

    public void setSoftVersion(String softVersion) {
        this.softVersion = softVersion;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }
}
