package com.velrivik.tsmart.entity;

/**
 * MQTT消息：method 区分消息类型，data 随类型不同
 */
public class MqttResponse<T> {
    public String method;
    public MqttCommon common;
    /**
     * Its type follows method, e.g. List<MqttDataRec> for attribute updates.
     */
    public T data;
}
