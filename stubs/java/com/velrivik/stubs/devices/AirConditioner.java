// Stand-in for the air conditioner that airConditionLib's panel controls, used only by the tests:
// an MqttDevice with the panel's data points (names as AirConditionKey, indices as the panel sends).
package com.velrivik.stubs.devices;

public final class AirConditioner extends MqttDevice {
    public static final String PRODUCT_ID = "7d13d137131e4e99b77a1d250851942d";

    public AirConditioner(String uid, String mac, String deviceId) {
        super(PRODUCT_ID, uid, mac, deviceId);
        point("Power", 2, BYTE, 0, true);
        // The points a timer sets: the switch with its entries as the product names them, and the
        // set temperature over its range.
        describe("Power", "{'pointAttribute':'开关','taskSwitch':1,'dataPointEnums':"
                + "[{'entryName':'开机','entryValue':'1','sort':1},{'entryName':'关机','entryValue':'0','sort':2}]}");
        point("Mode", 3, BYTE, 2, true);
        point("Fan_Speed", 4, BYTE, 1, true);
        point("Temperature_Set", 5, BYTE, 26, true);
        describe("Temperature_Set", "{'pointAttribute':'Temperature','taskSwitch':1,'minValue':16,'maxValue':30,'unit':'℃'}");
        point("Temperature_Room", 6, BYTE, 28, false);
        point("Swing", 7, BYTE, 0, true);
        point("louver", 8, BYTE, 15, true);
        point("Ionizer", 9, BYTE, 0, true);
        point("Sleeping", 10, BYTE, 0, true);
        point("Error_OR_Protect", 11, BYTE, 0, false);
    }
}
