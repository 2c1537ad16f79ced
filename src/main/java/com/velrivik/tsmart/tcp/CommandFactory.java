package com.velrivik.tsmart.tcp;

import android.content.Context;

import com.velrivik.tsmart.tcp.send.HeartbeatManager;
import com.velrivik.tsmart.tcp.send.ICommandManager;
import com.velrivik.tsmart.tcp.send.SerialManager;

import javax.net.ssl.SSLContext;

/**
 * Entry to the command dispatcher of local devices and its helpers.
 */
public final class CommandFactory {
    /**
     * Both helpers live for the whole process and release leaves them alone, so serials keep
     * counting across init and release.
     */
    private static final SerialManager SERIAL_MANAGER = new SerialManager();
    private static final HeartbeatManager HEARTBEAT_MANAGER = new HeartbeatManager();

    private CommandFactory() {
    }

    public static void init(Context context, String lang, String companyId, SSLContext sslContext) {
        CommandManager.getInstance().init(context, lang, companyId, sslContext);
    }

    public static void release() {
        CommandManager.getInstance().release();
    }

    /**
     * Always the same singleton that init and release act on.
     */
    public static ICommandManager getCommandManager() {
        return CommandManager.getInstance();
    }

    public static SerialManager getSerialManager() {
        return SERIAL_MANAGER;
    }

    public static HeartbeatManager getHeartbeatManager() {
        return HEARTBEAT_MANAGER;
    }
}
