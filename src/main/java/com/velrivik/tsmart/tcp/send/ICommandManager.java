package com.velrivik.tsmart.tcp.send;

import com.velrivik.lib.mina.socket.IMinaSocket;
import com.velrivik.lib.mina.socket.TcpConnectCallback;
import com.velrivik.tsmart.interfaces.ICommand;
import com.velrivik.tsmart.interfaces.ICommandReceive;
import com.velrivik.tsmart.interfaces.ServerDataCallback;

import java.util.List;
import java.util.Map;

/**
 * The command dispatcher of local devices (CommandManager), as its runnables and handler reach it.
 * onCommandSend types: 1 a session request was sent, 2 a command was sent, 3 a command timed out.
 */
public interface ICommandManager {
    void setTcpConnectCallback(String ip, int port, TcpConnectCallback connectCallback);

    IMinaSocket getMinaSocket();

    Map<String, ICommand> getSendCommands();

    Map<String, ICommand> getWaitCommands();

    void submitCommand(ICommand command);

    void updateSessionStatus(String ip, int port);

    /**
     * Returns null when no command has that serial; the handler relies on this to try the next
     * map.
     */
    ICommand removeWaitCommand(String serial);

    /**
     * Removes and returns every command suspended on that device, while the overload below removes
     * one by serial.
     */
    List<ICommand> removeSuspendCommand(String ip, int port);

    ICommand removeSendCommand(String serial);

    ICommand removeSuspendCommand(String serial);

    void onCommandSend(ICommand command, int type);

    void onProgressMessage(ICommandReceive command);

    void onTimeoutCheckOver();

    void addDataCallback(ServerDataCallback callback);

    void disconnect(String ip, int port);
}
