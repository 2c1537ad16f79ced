package com.velrivik.tsmart.tcp.send;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serials of commands to local devices: "1", "2", ... (never "-1").
 */
public class SerialManager {
    private final AtomicInteger serial = new AtomicInteger();

    public String getSerial() {
        // The mask keeps serials non-negative after overflow, so "-1" never appears.
        return String.valueOf(serial.incrementAndGet() & Integer.MAX_VALUE);
    }
}
