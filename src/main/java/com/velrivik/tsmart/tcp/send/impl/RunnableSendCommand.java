package com.velrivik.tsmart.tcp.send.impl;

import com.velrivik.lib.mina.socket.IMinaSocket;
import com.velrivik.tsmart.interfaces.ICommand;
import com.velrivik.tsmart.tcp.CommandFactory;
import com.velrivik.tsmart.tcp.other.CmdUtil;
import com.velrivik.tsmart.tcp.other.KeyCache;
import com.velrivik.tsmart.tcp.send.ICommandManager;

/**
 * Sends a command with the device's sessionId; a failed connect or write gives send result 259.
 */
public class RunnableSendCommand implements Runnable {
    private final ICommand command;

    public RunnableSendCommand(ICommand command) {
        this.command = command;
    }

    @Override
    public void run() {
        ICommandManager manager = CommandFactory.getCommandManager();
        IMinaSocket socket = manager.getMinaSocket();
        String ip = command.getIp();
        int port = command.getPort();
        // May be null if the session was removed meanwhile; pack then leaves sessionId out.
        String sessionId = KeyCache.instance().getSessionId(ip, port);
        boolean sent = socket.connect(ip, port) && socket.send(ip, port, CmdUtil.pack(command, sessionId));
        command.setSendResult(sent ? 0 : 259);
        // Type 2 marks an ordinary send; the manager is told on success and on failure.
        manager.onCommandSend(command, 2);
    }
}
