package com.velrivik.tsmart.tcp.send.impl;

import android.os.SystemClock;

import com.velrivik.tsmart.interfaces.ICommand;
import com.velrivik.tsmart.tcp.CommandFactory;
import com.velrivik.tsmart.tcp.send.ICommandManager;

import java.util.ArrayList;
import java.util.Map;

/**
 * One timeout check on the main looper: every waiting or sent command older than its timeout is
 * removed and ends with send result 260.
 */
public class RunnableTimeOut implements Runnable {

    @Override
    public void run() {
        ICommandManager manager = CommandFactory.getCommandManager();
        timeOut(manager, manager.getWaitCommands());
        timeOut(manager, manager.getSendCommands());
        manager.onTimeoutCheckOver();
    }

    private static void timeOut(ICommandManager manager, Map<String, ICommand> commands) {
        long now = SystemClock.uptimeMillis();
        // Iterates over a copy because matching commands are removed from the map inside the loop;
        // removing from the live values view would throw ConcurrentModificationException.
        for (ICommand command : new ArrayList<>(commands.values())) {
            // Times out once the age reaches the timeout: created at 1000, timeout 5000, checked
            // at 6000 gives 5000 >= 5000. remove() returning non-null makes sure a command already
            // taken out elsewhere is not reported a second time.
            if (now - command.getCreateTime() >= command.getRequestConfig().getTimeoutTime()
                    && commands.remove(command.getSerial()) != null) {
                command.setSendResult(260);
                manager.onCommandSend(command, 3);
            }
        }
    }
}
