package com.velrivik.tsmart.interfaces;

import com.google.gson.JsonObject;
import com.velrivik.tsmart.tcp.entity.RequestConfig;

/**
 * One command to a local device: cmd number, serial (the reply carries it back), JSON body, the
 * device's address in its RequestConfig, and the result of sending it (0 = sent).
 */
public interface ICommand {
    String getSerial();

    void setSerial(String serial);

    RequestConfig getRequestConfig();

    void setRequestConfig(RequestConfig config);

    String getIp();

    int getPort();

    int getCmd();

    void setCmd(int cmd);

    JsonObject getJsonObject();

    void setJsonObject(JsonObject jsonObject);

    void setCmdType(int cmdType);

    int getSendResult();

    void setSendResult(int sendResult);

    /** SystemClock.uptimeMillis() when the command was made; its timeout counts from there. */
    long getCreateTime();

    /** Told the reply, or the failure (259 connection lost, 260 timeout); may be null. */
    CommandCallback getCallback();
}
