package com.velrivik.tsmart.tcp.entity;

/**
 * A device in hotspot mode at localIp:localPort; uid and productId come from its session answer,
 * connect tells whether it answered.
 */
public class TBLocalDevice {
    private String localIp;
    private int localPort;
    private boolean connect;
    /**
     * uid and productId have no setters; only Gson fills them from the session answer, so after a
     * failure they stay null.
     */
    private String uid;
    private String productId;

    public String getLocalIp() {
        return localIp;
    }

    public void setLocalIp(String localIp) {
        this.localIp = localIp;
    }

    public int getLocalPort() {
        return localPort;
    }

    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }

    public boolean isConnect() {
        return connect;
    }

    public void setConnect(boolean connect) {
        this.connect = connect;
    }

    public String getUid() {
        return uid;
    }

    public String getProductId() {
        return productId;
    }
}
