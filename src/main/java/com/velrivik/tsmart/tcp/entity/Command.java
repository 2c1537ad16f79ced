package com.velrivik.tsmart.tcp.entity;

import android.os.SystemClock;

import com.google.gson.JsonObject;
import com.velrivik.tsmart.interfaces.CommandCallback;
import com.velrivik.tsmart.interfaces.ICommand;

/**
 * A command with serial "-1", which CommandManager replaces with the next serial.
 */
public class Command implements ICommand {
    /**
     * "-1" marks a serial not yet given; SerialManager never yields it.
     */
    private String serial = "-1";
    private RequestConfig requestConfig;
    private int cmd;
    private int cmdType;
    private JsonObject jsonObject;
    /**
     * 0 when sent; the send runnables set 259 when connect or write fails.
     */
    private int sendResult;
    /**
     * Taken when the object is built, not when it is submitted; uptimeMillis is not affected by
     * wall-clock changes.
     */
    private final long createTime = SystemClock.uptimeMillis();
    private CommandCallback callback;

    @Override
    public String getSerial() {
        return serial;
    }

    @Override
    public void setSerial(String serial) {
        this.serial = serial;
    }

    @Override
    public RequestConfig getRequestConfig() {
        return requestConfig;
    }

    @Override
    public void setRequestConfig(RequestConfig requestConfig) {
        this.requestConfig = requestConfig;
    }

    @Override
    public String getIp() {
        // Throws NullPointerException when no RequestConfig was set.
        return requestConfig.getServerIp();
    }

    @Override
    public int getPort() {
        return requestConfig.getServerPort();
    }

    @Override
    public int getCmd() {
        return cmd;
    }

    @Override
    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    @Override
    public JsonObject getJsonObject() {
        return jsonObject;
    }

    @Override
    public void setJsonObject(JsonObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    @Override
    public void setCmdType(int cmdType) {
        this.cmdType = cmdType;
    }

    @Override
    public int getSendResult() {
        return sendResult;
    }

    @Override
    public void setSendResult(int sendResult) {
        this.sendResult = sendResult;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    @Override
    public CommandCallback getCallback() {
        return callback;
    }

    public void setCallback(CommandCallback callback) {
        this.callback = callback;
    }
}
