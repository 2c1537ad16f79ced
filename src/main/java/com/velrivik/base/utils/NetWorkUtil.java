package com.velrivik.base.utils;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.velrivik.tsmart.tcp.entity.ApWifiInfo;

import java.util.Locale;

/**
 * The current Wi-Fi connection: while the phone is on a device's hotspot, the gateway is the
 * device (the app talks to it over TCP at this address).
 */
public class NetWorkUtil {

    private static WifiManager wifi(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** The Wi-Fi gateway's IPv4 address, e.g. "192.168.4.1". */
    public static String getHostIP(Context context) {
        DhcpInfo dhcp = wifi(context).getDhcpInfo();
        // With no DHCP info, the result is 0.0.0.0.
        int ip = dhcp == null ? 0 : dhcp.gateway;
        // gateway holds the first octet in its lowest byte: 0x0104A8C0 gives 192.168.4.1. Masking
        // with 0xff drops the sign that >> keeps.
        return String.format(Locale.ENGLISH, "%d.%d.%d.%d", ip & 0xff, ip >> 8 & 0xff, ip >> 16 & 0xff, ip >> 24 & 0xff);
    }

    public static String getBSSID(Context context) {
        WifiInfo info = wifi(context).getConnectionInfo();
        return info == null ? null : info.getBSSID();
    }

    /** SSID (without the quotes Android adds) and BSSID of the current Wi-Fi. */
    public static ApWifiInfo getApWifiInfo(Context context) {
        ApWifiInfo apWifiInfo = new ApWifiInfo();
        WifiInfo info = wifi(context).getConnectionInfo();
        if (info != null) {
            String ssid = info.getSSID();
            // length > 1 stops a lone quote from reaching substring(1, 0), which would throw.
            if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            apWifiInfo.setSsid(ssid);
            apWifiInfo.setBssid(info.getBSSID());
        }
        return apWifiInfo;
    }
}
