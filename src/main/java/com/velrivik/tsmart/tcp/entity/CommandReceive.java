package com.velrivik.tsmart.tcp.entity;

import com.google.gson.JsonObject;
import com.velrivik.tsmart.interfaces.ICommandReceive;

/**
 * A device's reply, read from its JSON line {"cmd","serial","result","data"}, or a command's
 * failure made on the phone.
 */
public class CommandReceive implements ICommandReceive {
    /**
     * Gson fills the fields by name from the device's JSON; data stays null when the JSON has
     * none.
     */
    private int cmd;
    private String serial;
    private int result;
    private JsonObject data;

    /**
     * Builds a failure on the phone; data stays null.
     */
    public CommandReceive(int cmd, String serial, int result) {
        this.cmd = cmd;
        this.serial = serial;
        this.result = result;
    }

    @Override
    public int getCmd() {
        return cmd;
    }

    @Override
    public String getSerial() {
        return serial;
    }

    @Override
    public int getResult() {
        return result;
    }

    @Override
    public JsonObject getData() {
        return data;
    }
}
