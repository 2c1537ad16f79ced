package com.velrivik.lib.ble.entity;

import com.velrivik.lib.ble.callbacks.BleSendDataCallback;

import java.util.UUID;

/**
 * One write to, or one read or notification from, a characteristic of the connected device.
 */
public class BleData {
    private UUID uuidServices;
    private UUID uuidCharacteristic;
    /**
     * For a write, SendRunnable sends this in 20-byte chunks.
     */
    private byte[] data;
    private boolean read;
    /**
     * This stays false until the write completes or fails.
     */
    private boolean sendResult;
    /**
     * Of the shown code, only SendRunnable sets this, when the characteristic is not found.
     */
    private String errorDes;
    /**
     * Transient keeps the callback out of Java and Gson serialisation.
     */
    private transient BleSendDataCallback callback;

    public UUID getUuidServices() {
        return uuidServices;
    }

    public void setUuidServices(UUID uuidServices) {
        this.uuidServices = uuidServices;
    }

    public UUID getUuidCharacteristic() {
        return uuidCharacteristic;
    }

    public void setUuidCharacteristic(UUID uuidCharacteristic) {
        this.uuidCharacteristic = uuidCharacteristic;
    }

    /**
     * The array is returned as stored, so a caller changing it changes the queued write.
     */
    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isSendResult() {
        return sendResult;
    }

    public void setSendResult(boolean sendResult) {
        this.sendResult = sendResult;
    }

    public String getErrorDes() {
        return errorDes;
    }

    public void setErrorDes(String errorDes) {
        this.errorDes = errorDes;
    }

    public BleSendDataCallback getCallback() {
        return callback;
    }

    public void setCallback(BleSendDataCallback callback) {
        this.callback = callback;
    }
}
