package com.velrivik.lib.mina.socket.impl;

import com.velrivik.lib.mina.socket.IMinaSocket;

import javax.net.ssl.SSLContext;

/**
 * Holds the process's one IMinaSocket; init builds it once, getMinaSocket returns null before.
 */
public final class MinaSocketFactory {
    private static IMinaSocket socket;

    private MinaSocketFactory() {
    }

    /**
     * @param connectTimeout ms to wait for a connection
     * @param idleTime       ms a connection may stay silent before it is closed
     * @param sslContext     null for plain TCP
     */
    public static synchronized void init(int connectTimeout, int idleTime, SSLContext sslContext) {
        // Later calls are ignored, even with other settings.
        if (socket == null) {
            socket = new MinaSocket(connectTimeout, idleTime, sslContext);
        }
    }

    /**
     * Null until init has run.
     */
    public static IMinaSocket getMinaSocket() {
        return socket;
    }
}
