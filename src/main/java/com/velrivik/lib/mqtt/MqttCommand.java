package com.velrivik.lib.mqtt;

/**
 * 一条待发布的MQTT消息及其发送结果（0 成功）
 */
public class MqttCommand {
    private boolean ack;
    private String topic;
    private int qos;
    private String serial;
    /**
     * Kept as given, not copied: changing the array after setPayload changes what this command
     * sends.
     */
    private byte[] payload;
    private MqttSendCallback callback;
    /**
     * Stays 0 until set, and 0 reads as success, so a failed send has to set a non-zero code.
     */
    private int result;

    public boolean isAck() {
        return ack;
    }

    public void setAck(boolean ack) {
        this.ack = ack;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public int getQos() {
        return qos;
    }

    public void setQos(int qos) {
        this.qos = qos;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public MqttSendCallback getCallback() {
        return callback;
    }

    public void setCallback(MqttSendCallback callback) {
        this.callback = callback;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
