package com.velrivik.lib.mina.socket.impl;

import com.velrivik.lib.mina.socket.IMinaSocket;
import com.velrivik.lib.mina.socket.ReceiveDataCallback;
import com.velrivik.lib.mina.socket.TcpConnectCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

/**
 * IMinaSocket over java.net sockets: a daemon reader thread per connection splits the input into
 * lines and reports the close.
 */
class MinaSocket implements IMinaSocket {
    private final int connectTimeout;
    private final int idleTime;
    private final SSLContext sslContext;
    /**
     * Keyed by ip + "_" + port, at most one socket per key.
     */
    private final Map<String, Socket> sockets = new ConcurrentHashMap<>();
    private volatile ReceiveDataCallback receiveCallback;
    private volatile TcpConnectCallback connectCallback;

    MinaSocket(int connectTimeout, int idleTime, SSLContext sslContext) {
        this.connectTimeout = connectTimeout;
        this.idleTime = idleTime;
        this.sslContext = sslContext;
    }

    @Override
    public void setProcessPayload(ReceiveDataCallback callback) {
        this.receiveCallback = callback;
    }

    @Override
    public void setConnectCallback(TcpConnectCallback callback) {
        this.connectCallback = callback;
    }

    /**
     * Synchronized, so two threads connecting to the same ip and port do not both open a socket.
     */
    @Override
    public synchronized boolean connect(final String ip, final int port) {
        // Already open: returns true without a new socket or another onTcpConnect.
        if (sockets.containsKey(ip + "_" + port)) {
            return true;
        }
        Socket socket = null;
        try {
            // With an SSLContext the socket is created unconnected; the TLS handshake runs on its
            // first read or write.
            socket = sslContext == null ? new Socket() : sslContext.getSocketFactory().createSocket();
            socket.connect(new InetSocketAddress(ip, port), connectTimeout);
            // Read timeout equals the idle time: readLine fails after idleTime ms of silence and
            // the connection ends. 0 means no timeout.
            socket.setSoTimeout(idleTime);
        } catch (IOException e) {
            // socket is still null if createSocket itself failed.
            close(socket);
            return false;
        }
        final Socket open = socket;
        // Registered before the reader starts, so send works as soon as connect returns.
        sockets.put(ip + "_" + port, open);
        Thread reader = new Thread(() -> read(open, ip, port), "tcp-" + ip + "_" + port);
        reader.setDaemon(true);
        reader.start();
        // The reader is already running here, so messages, or even the close, may be reported
        // before onTcpConnect.
        TcpConnectCallback callback = connectCallback;
        if (callback != null) {
            callback.onTcpConnect(ip, port);
        }
        return true;
    }

    private void read(Socket socket, String ip, int port) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                ReceiveDataCallback callback = receiveCallback;
                // Empty lines are dropped; readLine ends a line at "\n", "\r" or "\r\n".
                if (!line.isEmpty() && callback != null) {
                    callback.progressMessage(line.getBytes(StandardCharsets.UTF_8), ip, port);
                }
            }
        } catch (IOException e) {
            // closed, reset or idle too long: all end the connection
        }
        // The two-argument remove only drops this socket, so a newer connection under the same key
        // is kept.
        sockets.remove(ip + "_" + port, socket);
        close(socket);
        // Reported for every close, including disconnect and disconnectAll, because closing makes
        // readLine fail.
        TcpConnectCallback callback = connectCallback;
        if (callback != null) {
            callback.onTcpDisConnect(ip, port);
        }
    }

    @Override
    public boolean send(String ip, int port, byte[] data) {
        Socket socket = sockets.get(ip + "_" + port);
        if (socket == null) {
            return false;
        }
        try {
            // Locking on the socket keeps concurrent sends from mixing their lines.
            synchronized (socket) {
                OutputStream out = socket.getOutputStream();
                out.write(data);
                // The newline ends the message; a '\n' inside data reaches the other side as
                // separate lines.
                out.write('\n');
                out.flush();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void disconnect(String ip, int port) {
        // The reader thread still sees the close and reports onTcpDisConnect.
        close(sockets.remove(ip + "_" + port));
    }

    @Override
    public void disconnectAll() {
        // Iterates over a copy of the keys while entries are removed.
        for (String key : new ArrayList<>(sockets.keySet())) {
            close(sockets.remove(key));
        }
    }

    private static void close(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}
