package com.velrivik.tsmart.tcp.receive;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velrivik.tsmart.interfaces.CommandCallback;
import com.velrivik.tsmart.interfaces.ICommand;
import com.velrivik.tsmart.interfaces.ICommandReceive;
import com.velrivik.tsmart.interfaces.ServerDataCallback;
import com.velrivik.tsmart.tcp.CommandFactory;
import com.velrivik.tsmart.tcp.entity.CommandReceive;
import com.velrivik.tsmart.tcp.send.ICommandManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Ends commands on its looper: a reply goes to the command of its serial (and to every
 * ServerDataCallback), a failed send to the command itself, and a failed session request (send
 * result 259 or 260) to every command waiting for that session.
 */
public class CommandReceivedHandler extends Handler {
    private static final int MSG_SESSION = 1;
    private static final int MSG_SEND = 2;
    private static final int MSG_REC = 3;
    private final List<ServerDataCallback> dataCallbacks = new CopyOnWriteArrayList<>();

    public CommandReceivedHandler(Looper looper) {
        super(looper);
    }

    public void sendMsgSession(ICommand command) {
        obtainMessage(MSG_SESSION, command).sendToTarget();
    }

    public void sendMsgSend(ICommand command) {
        obtainMessage(MSG_SEND, command).sendToTarget();
    }

    public void sendMsgRec(ICommandReceive receive) {
        obtainMessage(MSG_REC, receive).sendToTarget();
    }

    public void addDataCallback(ServerDataCallback callback) {
        // The contains check keeps a callback from being added twice; the copy-on-write list lets
        // a callback register while a message is being handled.
        if (!dataCallbacks.contains(callback)) {
            dataCallbacks.add(callback);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Fetched on every message from the singleton.
        ICommandManager manager = CommandFactory.getCommandManager();
        if (msg.what == MSG_REC) {
            ICommandReceive receive = (ICommandReceive) msg.obj;
            // The send map is checked first, then the wait map; once removed, a repeated reply
            // with that serial reaches only the ServerDataCallbacks.
            ICommand command = manager.removeSendCommand(receive.getSerial());
            if (command == null) {
                command = manager.removeWaitCommand(receive.getSerial());
            }
            if (command != null && command.getCallback() != null) {
                command.getCallback().onProgressMessage(receive);
            }
            // Every reply goes to the data callbacks, matched or not.
            for (ServerDataCallback callback : dataCallbacks) {
                callback.onServerData(receive);
            }
            return;
        }
        ICommand command = (ICommand) msg.obj;
        int result = command.getSendResult();
        // No command can go out without a session, so the request and every command suspended on
        // that ip and port get its result.
        if (msg.what == MSG_SESSION) {
            manager.updateSessionStatus(command.getIp(), command.getPort());
            manager.removeWaitCommand(command.getSerial());
            fail(command, result);
            for (ICommand waiting : manager.removeSuspendCommand(command.getIp(), command.getPort())) {
                fail(waiting, result);
            }
        } else if (result != 0) {
            manager.removeSendCommand(command.getSerial());
            fail(command, result);
        }
    }

    private static void fail(ICommand command, int result) {
        CommandCallback callback = command.getCallback();
        if (callback != null) {
            // The failure carries the command's cmd and serial, the send result as result, and no
            // data.
            callback.onProgressMessage(new CommandReceive(command.getCmd(), command.getSerial(), result));
        }
    }
}
