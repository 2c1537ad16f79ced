package com.velrivik.tsmart.tcp.send;

import com.velrivik.lib.mina.socket.IMinaSocket;
import com.velrivik.lib.mina.socket.impl.MinaSocketFactory;

/**
 * Keeps the connections to local devices between commands (they close after the socket's idle
 * time); stop closes them all.
 */
public class HeartbeatManager {
    public void stop() {
        IMinaSocket socket = MinaSocketFactory.getMinaSocket();
        // No socket yet means there is nothing to close.
        if (socket != null) {
            socket.disconnectAll();
        }
    }
}
