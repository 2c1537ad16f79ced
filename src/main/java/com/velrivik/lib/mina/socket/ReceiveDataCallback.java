package com.velrivik.lib.mina.socket;

/**
 * Gets each message a device sends, on the connection's reader thread.
 */
public interface ReceiveDataCallback {
    /**
     * data is one non-empty line as UTF-8, without its line end; server is the ip passed to
     * connect.
     */
    void progressMessage(byte[] data, String server, int port);
}
