package com.velrivik.tsmart.tcp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velrivik.tsmart.interfaces.CommandCallback;
import com.velrivik.tsmart.interfaces.DeviceLocalConnectCallback;
import com.velrivik.tsmart.interfaces.ScanWifiListCallback;
import com.velrivik.tsmart.tcp.entity.ApWifiInfo;
import com.velrivik.tsmart.tcp.entity.Command;
import com.velrivik.tsmart.tcp.entity.RequestConfig;
import com.velrivik.tsmart.tcp.entity.TBLocalDevice;
import com.velrivik.tsmart.tcp.other.CmdUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Network setup of a device in hotspot mode: the phone, joined to the device's hotspot, asks it
 * for a session (cmd 0, answered with the device's uid and productId), then sends it the Wi-Fi
 * credentials (cmd 1: ssid, pwd, auth). Also lists the Wi-Fi networks the phone sees.
 */
public class TSmartAP {
    private static final Gson GSON = new Gson();
    private final Context context;
    private final String lang;
    private final String companyId;
    private BroadcastReceiver scanReceiver;

    public TSmartAP(Context context, String lang, String companyId) {
        this.context = context;
        this.lang = lang;
        this.companyId = companyId;
    }

    public void connectLocalDevice(final String ip, final int port, final DeviceLocalConnectCallback callback) {
        Command command = command(0, CmdUtil.rkCmd(context, lang, companyId), ip, port);
        command.setCallback(receive -> {
            // A reply without data, such as a failure made on the phone, still yields a device, so
            // the callback always fires.
            TBLocalDevice device = receive.getData() == null ? new TBLocalDevice()
                    : GSON.fromJson(receive.getData(), TBLocalDevice.class);
            // ip and port come from the arguments and override anything in the answer's data.
            device.setLocalIp(ip);
            device.setLocalPort(port);
            // connect is true only for result 0; a send result of 259 or 260 gives false.
            device.setConnect(receive.getResult() == 0);
            callback.onStatusChanged(device);
        });
        CommandFactory.getCommandManager().submitCommand(command);
    }

    /**
     * device should come from connectLocalDevice so that localIp and localPort are set.
     */
    public void startSetupNet(TBLocalDevice device, ApWifiInfo wifiInfo, CommandCallback callback) {
        JsonObject data = new JsonObject();
        data.addProperty("ssid", wifiInfo.getSsid());
        data.addProperty("pwd", wifiInfo.getPwd());
        data.addProperty("auth", wifiInfo.getAuth());
        Command command = command(1, data, device.getLocalIp(), device.getLocalPort());
        command.setCallback(callback);
        CommandFactory.getCommandManager().submitCommand(command);
    }

    private static Command command(int cmd, JsonObject data, String ip, int port) {
        Command command = new Command();
        command.setCmd(cmd);
        command.setJsonObject(data);
        // getOnlyLocalConfig returns a new config each time, so setting ip and port here touches
        // only this command.
        command.setRequestConfig(RequestConfig.getOnlyLocalConfig());
        command.getRequestConfig().setServerIp(ip);
        command.getRequestConfig().setServerPort(port);
        return command;
    }

    /**
     * Scans with the phone's WifiManager and reports each result until stopScanWifi2; when the
     * system refuses a new scan (it throttles them) the last results are reported.
     */
    public void startScanWifiList2(final ScanWifiListCallback callback) {
        // Keeps at most one receiver registered; a second start would otherwise leave the first
        // one registered.
        stopScanWifi2();
        final WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // On this path no receiver is registered, so stopScanWifi2 has nothing to undo.
        if (wifi == null || !wifi.isWifiEnabled()) {
            callback.scanWifiFailed(-1, "Wi-Fi is off");
            return;
        }
        scanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Reports on every scan broadcast until stopScanWifi2, not just the one this call
                // started.
                callback.scanWifiResult(toApWifiInfos(wifi.getScanResults()));
            }
        };
        // Registered before startScan so the broadcast of this scan is not missed.
        context.registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // The receiver stays registered, so a later broadcast still reports new results.
        if (!wifi.startScan()) {
            callback.scanWifiResult(toApWifiInfos(wifi.getScanResults()));
        }
    }

    public void stopScanWifi2() {
        if (scanReceiver != null) {
            context.unregisterReceiver(scanReceiver);
            scanReceiver = null;
        }
    }

    private static List<ApWifiInfo> toApWifiInfos(List<ScanResult> results) {
        List<ApWifiInfo> infos = new ArrayList<>();
        for (ScanResult result : results) {
            // A null capabilities string counts as "" and so ends up "OPEN".
            String capabilities = result.capabilities == null ? "" : result.capabilities;
            ApWifiInfo info = new ApWifiInfo();
            info.setSsid(result.SSID);
            info.setBssid(result.BSSID);
            // RSN and WPA both map to "WPA" and are checked before WEP, e.g.
            // "[WPA2-PSK-CCMP][ESS]" gives "WPA" and "[ESS]" gives "OPEN".
            info.setAuth(capabilities.contains("WPA") || capabilities.contains("RSN") ? "WPA"
                    : capabilities.contains("WEP") ? "WEP" : "OPEN");
            info.setEmptyPassword("OPEN".equals(info.getAuth()));
            // frequency is in MHz: 2412 gives true, 5180 gives false.
            info.set24GHz(result.frequency >= 2400 && result.frequency < 2500);
            infos.add(info);
        }
        return infos;
    }
}
