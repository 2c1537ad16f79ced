package com.velrivik.tsmart.tcp.receive.impl;

import com.google.gson.Gson;
import com.velrivik.tsmart.tcp.entity.CommandReceive;
import com.velrivik.tsmart.tcp.other.KeyCache;
import com.velrivik.tsmart.tcp.send.ICommandManager;
import com.velrivik.tsmart.utils.MyLogger;

import java.nio.charset.StandardCharsets;

/**
 * Reads one message of a device; a successful session answer (cmd 0) stores its sessionId.
 */
public class RunnableProgressMessage implements Runnable {
    private static final Gson GSON = new Gson();
    private final byte[] data;
    private final String server;
    private final int port;
    private final ICommandManager manager;

    public RunnableProgressMessage(byte[] data, String server, int port, ICommandManager manager) {
        this.data = data;
        this.server = server;
        this.port = port;
        this.manager = manager;
    }

    @Override
    public void run() {
        String text = new String(data, StandardCharsets.UTF_8);
        CommandReceive receive;
        String sessionId = null;
        try {
            // An empty text makes fromJson return null; that exception and one from a session
            // answer without data.sessionId are both caught, and the message is dropped.
            receive = GSON.fromJson(text, CommandReceive.class);
            if (receive.getCmd() == 0 && receive.getResult() == 0) {
                sessionId = receive.getData().get("sessionId").getAsString();
            }
        } catch (RuntimeException e) {
            MyLogger.commLog().e("unreadable message from " + server + ":" + port + ": " + text);
            return;
        }
        if (sessionId != null) {
            // The session is stored before the manager sees the answer, so its observers and the
            // waiting commands find it already set.
            KeyCache.instance().putSessionId(server, port, sessionId);
        }
        manager.onProgressMessage(receive);
    }
}
