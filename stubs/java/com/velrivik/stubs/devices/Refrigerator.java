// Stand-in for the refrigerator that refrigeratorlib's panel controls, used only by the tests: an
// MqttDevice with the panel's data points (names as RefrigeratorKey; the panel sends the index and
// type the cloud lists for the device). Measured temperatures are in tenths of a degree.
package com.velrivik.stubs.devices;

public final class Refrigerator extends MqttDevice {
    public static final String PRODUCT_ID = "d141a1d94b784fcd845af391aef0a016";

    public Refrigerator(String uid, String mac, String deviceId) {
        super(PRODUCT_ID, uid, mac, deviceId);
        point("WorkingMode", 1, BYTE, 0, true);
        point("ChildLock", 2, BYTE, 1, true);
        point("FreezerTargetTemperature", 3, SIGNED_BYTE, -18, true);
        point("FridgeTargetTemperature", 4, SIGNED_BYTE, 5, true);
        point("FreezerTemperature", 5, SIGNED_SHORT, -185, false);
        point("FridgeTemperature", 6, SIGNED_SHORT, 52, false);
        point("Error", 7, BYTE, 0, false);
        point("LoadStatus", 8, BYTE, 0, false);
        point("CX", 9, VARCHAR, "", false);
    }
}
