package com.velrivik.tsmart.interfaces;

/**
 * Gets every message local devices send, on the main thread.
 */
public interface ServerDataCallback {
    /**
     * Called for every reply, whether or not a waiting command matched its serial.
     */
    void onServerData(ICommandReceive receive);
}
