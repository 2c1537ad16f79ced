package com.velrivik.tsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.velrivik.stubs.devices.HotspotDevice;
import com.velrivik.tsmart.interfaces.ICommandReceive;
import com.velrivik.tsmart.interfaces.ScanWifiListCallback;
import com.velrivik.tsmart.interfaces.TSmartTcp;
import com.velrivik.tsmart.tcp.entity.ApWifiInfo;
import com.velrivik.tsmart.tcp.entity.TBLocalDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** Network setup of a device in hotspot mode, as NetConnectingVM and the Wi-Fi pickers call it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TcpSetupTest {
    private HotspotDevice device;

    @Before
    public void setUp() throws Exception {
        SdkHarness.settle();
        TSmartTcp.init(RuntimeEnvironment.getApplication());
        device = new HotspotDevice("uid-1", "p-ac");
    }

    @After
    public void tearDown() throws Exception {
        TSmartTcp.release();
        device.close();
    }

    @Test
    public void connectsToTheDeviceAndGivesItTheWifi() {
        TBLocalDevice local = connect();
        assertTrue(local.isConnect());
        assertEquals("uid-1", local.getUid());
        assertEquals("p-ac", local.getProductId());

        assertEquals(0, setupNet(local).getResult());
        assertEquals("Home", device.wifi.get("ssid").getAsString());
        assertEquals("secret", device.wifi.get("pwd").getAsString());
    }

    @Test
    public void aLostOrRefusedConnectionFails() throws Exception {
        device.closeInsteadOfAnswer = true;
        // Built by hand instead of through connect(), so setup is attempted against a device that
        // drops the link before answering.
        TBLocalDevice local = new TBLocalDevice();
        local.setLocalIp("127.0.0.1");
        local.setLocalPort(device.port());
        // The device closes without answering, so the result is 259 and no Wi-Fi ever reaches it.
        assertEquals(259, setupNet(local).getResult());
        assertNull(device.wifi);

        // NetConnectingVM retries: every attempt gets its answer
        device.close();
        assertFalse(connect().isConnect());
        assertFalse(connect().isConnect());
    }

    @Test
    public void anUnansweredCommandTimesOutAfterARestart() {
        // The device takes the Wi-Fi command but never answers, so the only result can come from
        // the timeout.
        device.silentOnWifi = true;
        // released with a timeout check pending, then started again, as MyApp's releaseCloud and initCloud do
        TSmartTcp.getTSmartAP().startSetupNet(connect(), wifi(), command -> { });
        TSmartTcp.release();
        TSmartTcp.init(RuntimeEnvironment.getApplication());
        TBLocalDevice local = connect();
        AtomicReference<ICommandReceive> got = new AtomicReference<>();
        TSmartTcp.getTSmartAP().startSetupNet(local, wifi(), got::set);
        // checks run every 5 s on the main looper; a command may take 10 s
        for (int i = 0; i < 3 && got.get() == null; i++) {
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        }
        // A null here means no timeout fired within 15 s, and the test fails.
        assertEquals(260, got.get().getResult());
    }

    @Test
    public void listsTheNetworksWithTheirBandAndAuth() {
        Context app = RuntimeEnvironment.getApplication();
        // 2437 MHz lies in the 2.4 GHz band and 5180 MHz in the 5 GHz band; [ESS] alone means no
        // encryption.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Home", "aa:01", "[WPA2-PSK-CCMP][ESS]", -50, 2437),
                ShadowScanResult.newInstance("Cafe", "aa:02", "[ESS]", -60, 5180)));
        AtomicReference<List<ApWifiInfo>> got = new AtomicReference<>();
        TSmartTcp.getTSmartAP().startScanWifiList2(new ScanWifiListCallback() {
            @Override
            public void scanWifiResult(List<ApWifiInfo> wifiInfos) {
                got.set(wifiInfos);
            }

            @Override
            public void scanWifiFailed(int code, String msg) {
            }
        });
        Got.awaitMain(() -> got.get() != null);
        // Assumes the results keep the order of the scan.
        ApWifiInfo home = got.get().get(0);
        ApWifiInfo cafe = got.get().get(1);
        assertTrue(home.is24GHz() && !home.isEmptyPassword() && "WPA".equals(home.getAuth()));
        assertTrue(!cafe.is24GHz() && cafe.isEmptyPassword() && "OPEN".equals(cafe.getAuth()));
    }

    private TBLocalDevice connect() {
        AtomicReference<TBLocalDevice> got = new AtomicReference<>();
        // The device arrives through the callback, so wait until it has been set.
        TSmartTcp.getTSmartAP().connectLocalDevice("127.0.0.1", device.port(), got::set);
        Got.awaitMain(() -> got.get() != null);
        return got.get();
    }

    private ICommandReceive setupNet(TBLocalDevice local) {
        AtomicReference<ICommandReceive> got = new AtomicReference<>();
        TSmartTcp.getTSmartAP().startSetupNet(local, wifi(), got::set);
        Got.awaitMain(() -> got.get() != null);
        return got.get();
    }

    private static ApWifiInfo wifi() {
        ApWifiInfo wifi = new ApWifiInfo();
        wifi.setSsid("Home");
        wifi.setPwd("secret");
        wifi.setAuth("WPA");
        return wifi;
    }
}
