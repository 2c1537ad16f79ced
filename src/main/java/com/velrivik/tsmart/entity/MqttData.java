package com.velrivik.tsmart.entity;

import com.velrivik.lib.itv.TBAttribute;

import java.util.List;

/**
 * 下发的数据点：按列表发送
 */
public class MqttData {
    public String mac;
    public int cmd;
    /**
     * A list here, whereas MqttDataRec keys the points by name.
     */
    public List<TBAttribute> command;
}
