package com.velrivik.tsmart.entity;

public class MqttCommon {
    public long timestamp;
    public String serial;
    public String productId;
    public String uid;
}
