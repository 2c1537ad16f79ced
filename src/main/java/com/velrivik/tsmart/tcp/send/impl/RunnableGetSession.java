package com.velrivik.tsmart.tcp.send.impl;

import com.velrivik.lib.mina.socket.IMinaSocket;
import com.velrivik.tsmart.interfaces.ICommand;
import com.velrivik.tsmart.tcp.CommandFactory;
import com.velrivik.tsmart.tcp.other.CmdUtil;
import com.velrivik.tsmart.tcp.send.ICommandManager;

/**
 * Connects to the device and sends the session request (no sessionId); a failed connect or write
 * gives send result 259.
 */
public class RunnableGetSession implements Runnable {
    private final ICommand command;
    private final boolean reconnect;

    /**
     * @param reconnect true closes a connection already open to the device first
     */
    public RunnableGetSession(ICommand command, boolean reconnect) {
        this.command = command;
        this.reconnect = reconnect;
    }

    @Override
    public void run() {
        ICommandManager manager = CommandFactory.getCommandManager();
        IMinaSocket socket = manager.getMinaSocket();
        String ip = command.getIp();
        int port = command.getPort();
        if (reconnect) {
            socket.disconnect(ip, port);
        }
        // send runs only if connect succeeded; either one failing gives 259.
        boolean sent = socket.connect(ip, port) && socket.send(ip, port, CmdUtil.pack(command, null));
        command.setSendResult(sent ? 0 : 259);
        // Type 1 tells the manager this was a session request, on success and failure alike.
        manager.onCommandSend(command, 1);
    }
}
