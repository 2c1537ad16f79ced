package com.velrivik.tsmart.cloud.entity;

/**
 * Download link of a firmware package (/firmware/upgradePackage/downloadLink).
 */
public class FirmwareUpdatePackage {
    /**
     * All three are strings as received and null when absent.
     */
    private String url;
    private String originalFileName;
    private String version;

    public FirmwareUpdatePackage() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getOriginalFileName() {
        return originalFileName;
    }

    public void setOriginalFileName(String originalFileName) {
        this.originalFileName = originalFileName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
