package com.velrivik.setupnet.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.text.TextUtils;

/**
 * Wi-Fi helpers of the network setup.
 */
public class CommonUtil {
    /** A network the device can be set up on: named, known, and not a device's own hotspot. */
    public static boolean checkSsid(String ssid) {
        // Rejects null or empty names, the placeholder Android reports when the SSID cannot be
        // read, and names starting with "T-Smart_".
        return !TextUtils.isEmpty(ssid) && !"<unknown ssid>".equals(ssid) && !ssid.startsWith("T-Smart_");
    }

    /** Sends the process's traffic over the given network (the device's hotspot). */
    public static void bindProcessToNetwork(Context context, Network network) {
        ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).bindProcessToNetwork(network);
    }
}
