package com.velrivik.lib.mqtt.utils;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 下发消息的流水号，进程内递增
 */
public class MqttSerialManager {
    private static final MqttSerialManager INSTANCE = new MqttSerialManager();
    /**
     * Seeded with millis % 100000, e.g. 1700000123456 gives 23456, so the first serial is 23457.
     */
    private final AtomicLong serial = new AtomicLong(System.currentTimeMillis() % 100000);

    public static MqttSerialManager getInstance() {
        return INSTANCE;
    }

    public String getSerial() {
        return String.valueOf(serial.incrementAndGet());
    }
}
