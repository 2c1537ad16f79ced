package com.velrivik.tsmart.interfaces;

import com.velrivik.tsmart.tcp.entity.TBLocalDevice;

/**
 * Told on the main thread whether the device in hotspot mode answered the session request.
 */
public interface DeviceLocalConnectCallback {
    void onStatusChanged(TBLocalDevice device);
}
