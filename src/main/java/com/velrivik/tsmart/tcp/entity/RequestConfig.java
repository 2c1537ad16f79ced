package com.velrivik.tsmart.tcp.entity;

/**
 * Where a command goes (a device on the local network) and how long its answer may take.
 */
public class RequestConfig {
    /**
     * Unset until the caller fills it in; TSmartAP sets ip and port right after
     * getOnlyLocalConfig.
     */
    private String serverIp;
    private int serverPort;
    private long timeoutTime = 10000;

    /** A config for a device on the local network only, with the default 10000 ms timeout. */
    public static RequestConfig getOnlyLocalConfig() {
        return new RequestConfig();
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public long getTimeoutTime() {
        return timeoutTime;
    }

    public void setTimeoutTime(long timeoutTime) {
        this.timeoutTime = timeoutTime;
    }
}
