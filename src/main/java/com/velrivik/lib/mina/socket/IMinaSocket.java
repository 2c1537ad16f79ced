package com.velrivik.lib.mina.socket;

/**
 * TCP connections to local devices, one per ip and port. Each message is one line of UTF-8 text:
 * send adds the line end, and every line received goes to the ReceiveDataCallback without it.
 */
public interface IMinaSocket {
    /**
     * Replaces the previous callback; lines are delivered to whichever one is set when they
     * arrive.
     */
    void setProcessPayload(ReceiveDataCallback callback);

    void setConnectCallback(TcpConnectCallback callback);

    /**
     * Opens the connection unless it is open already; blocks, and answers whether it is open.
     */
    boolean connect(String ip, int port);

    /**
     * Writes one message on the open connection; false when none is open or the write fails.
     */
    boolean send(String ip, int port, byte[] data);

    /**
     * Does nothing when no connection is open for this ip and port.
     */
    void disconnect(String ip, int port);

    /**
     * Closes every open connection.
     */
    void disconnectAll();
}
