package com.velrivik.tsmart.interfaces;

/**
 * Told on the main thread how a command to a local device ended.
 */
public interface CommandCallback {
    /**
     * Gets both replies and failures; only getResult() 0 is success.
     */
    void onProgressMessage(ICommandReceive receive);
}
