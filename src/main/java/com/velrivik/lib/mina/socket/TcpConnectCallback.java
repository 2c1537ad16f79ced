package com.velrivik.lib.mina.socket;

/**
 * Told when a connection opens and when it closes (by either side, or after the idle time).
 */
public interface TcpConnectCallback {
    /**
     * Called on the thread that called connect.
     */
    void onTcpConnect(String server, int port);

    /**
     * Called on the connection's reader thread.
     */
    void onTcpDisConnect(String server, int port);
}
