/*
 * Maps fixed device and mode strings to localized string resources, returning unknown values
 * unchanged, and wraps text in Unicode direction controls so it is forced left to right.
 */
package com.velrivik.base.utils;

import android.content.Context;

import com.velrivik.base.R;

public class TranslateUtils {

    public static String getDeviceName(Context context, String deviceName) {
        // Null becomes an empty string. Only exact, case-sensitive matches of the mixed-language
        // labels are translated.
        if (deviceName == null) {
            return "";
        }
        switch (deviceName) {
            case "冰箱UGT smart Fridge":
                deviceName = context.getString(R.string.net_ugt_smart_fridge);
                break;
            case "其他Washing Machine":
                deviceName = context.getString(R.string.net_washing_machine);
                break;
            case "空调Air Conditioner":
                deviceName = context.getString(R.string.net_air_conditioner);
                break;
            case "风扇Fan":
                deviceName = context.getString(R.string.net_fan);
                break;
            case "烤箱Oven":
                deviceName = context.getString(R.string.net_oven);
                break;

            default:break;
        }
        return deviceName;
    }

    public static String getModeStr(Context context, String mode) {
        // Unlike getDeviceName, a null mode throws from the switch.
        switch (mode) {
            case "Mode":
                mode = context.getString(R.string.refrigerator_mode_handle);
                break;
            case "Refrigerator":
                mode = context.getString(R.string.refrigerator_cold_closet);
                break;
            case "Freezing":
                mode = context.getString(R.string.refrigerator_freezing_chamber);
                break;
        }
        return mode;
    }


    public static String forceL2R(String self) {
        if (null == self) return null;
        // U+202D (left-to-right override) and U+202C (pop directional formatting) make the
        // enclosed characters display left to right inside right-to-left text.
        return "\u202d" + self + "\u202c";
    }

}
