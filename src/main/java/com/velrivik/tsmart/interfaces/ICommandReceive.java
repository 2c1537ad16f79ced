package com.velrivik.tsmart.interfaces;

import com.google.gson.JsonObject;

/**
 * A device's reply to a command, or the failure of that command: result 0 is success.
 */
public interface ICommandReceive {
    int getCmd();

    String getSerial();

    /**
     * For a failure, one of the codes listed at ICommand.getCallback, e.g. 260 for a timeout.
     */
    int getResult();

    /** The reply's data; null for a failure. */
    JsonObject getData();
}
