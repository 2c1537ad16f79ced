package com.velrivik.tsmart.entity;

import com.velrivik.lib.itv.TBAttribute;

import java.util.Map;

/**
 * 上报的数据点：以数据点名称为键
 */
public class MqttDataRec {
    public String mac;
    public int cmd;
    /**
     * Keyed by data point name, the same map type ITBDevice.notifyDataPointUpdate takes.
     */
    public Map<String, TBAttribute> command;
}
