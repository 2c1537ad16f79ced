package com.velrivik.tsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.sdk.android.ams.common.util.Md5Util;
import com.velrivik.amaplib.AMapManager;
import com.velrivik.base.BaseApplication;
import com.velrivik.base.CommonPdfActivity;
import com.velrivik.base.bean.FamilyEvent;
import com.velrivik.base.bean.QRShareBean;
import com.velrivik.base.bean.QRSharePayload;
import com.velrivik.base.utils.RouterRuler;
import com.velrivik.base.utils.RouterRulerTest;
import com.velrivik.base.view.InputLayoutView;
import com.velrivik.setupnet.entity.BleEntity;
import com.velrivik.setupnet.ui.ActivityAddDevice;
import com.velrivik.setupnet.ui.ActivityNetBindFail;
import com.velrivik.setupnet.ui.ActivityNetBindSuccess;
import com.velrivik.setupnet.ui.ActivityNetFirst;
import com.velrivik.setupnet.ui.ActivityNetSecond;
import com.velrivik.setupnet.ui.ActivityScanWifi;
import com.velrivik.setupnet.ui.HoneycombActivity;
import com.velrivik.setupnet.ui.HoneycombBindActivity;
import com.velrivik.setupnet.ui.bluetooth.ActivityBleNetConnecting;
import com.velrivik.setupnet.ui.bluetooth.BleFirstActivity;
import com.velrivik.setupnet.ui.bluetooth.BleSecondActivity;
import com.velrivik.setupnet.ui.bluetooth.BleThirdActivity;
import com.velrivik.stubs.devices.BlePeripheral;
import com.velrivik.tsmart.cloud.entity.FamilyEntity;
import com.velrivik.tsmart.cloud.entity.TBDevice;
import com.velrivik.tsmart.interfaces.TSmartApi;
import com.velrivik.tsmart.setupnet.R;
import com.velrivik.tsmart.tcp.entity.ApWifiInfo;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowScanResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Adding devices: the product list, BLE setup, BLE-only and QR binding, the Wi-Fi picker. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class SetupNetTest {
    private Application app;
    private Activity home;
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        RouterRuler.getInstance().init(app = SdkHarness.start(), true);
        RouterRulerTest.registerEveryTable();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        // what MyApp's start sets going
        com.clj.fastble.BleManager.getInstance().init(app);
        AMapManager.getInstance().init(app);
        home = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** A new family of this account, chosen on the home page. */
    private static FamilyEntity family(String account) {
        AccountTest.signIn(account);
        FamilyEntity family = FamilyTest.newFamily("Home");
        FamilyEvent event = new FamilyEvent();
        event.setFamilyEntity(family);
        EventBus.getDefault().postSticky(event);
        return family;
    }

    /** A factory device of the product in BLE setup mode (advertising its product code and Wi-Fi MAC). */
    private BlePeripheral device(String productId, String mac, String address, java.util.function.Function<byte[], byte[]> rule) {
        SdkHarness.cloud.addFactoryDevice(Md5Util.getInstance().md5_32(productId + mac), productId, mac, true);
        byte[] data = {'T', 'B', 0, 0, 3, (byte) 0xE9, 0, 0, 0, 0, 0, 0};
        for (int i = 0; i < 6; i++) {
            data[6 + i] = (byte) Integer.parseInt(mac.substring(2 * i, 2 * i + 2), 16);
        }
        return new BlePeripheral(app, address, "T-Smart_" + mac, data, rule);
    }

    /** Lets time pass on the main looper until the condition holds. */
    private static void await(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The screen that this one started; the screens that finished meanwhile are destroyed. */
    private <T extends Activity> T opened(Activity from, Class<T> type) {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        screens.removeIf(screen -> screen.get().isFinishing() && screen.destroy() != null);
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static List<TBDevice> devices(FamilyEntity family) {
        Page<TBDevice> page = new Page<TBDevice>() {};
        TSmartApi.TSmartDevice().getFamilyDeviceList210(family.getId(), null, null, 1, 20, page);
        return page.ok();
    }

    @Test
    public void productListByCategoryOpensEachProductsSetupPath() {
        AccountTest.signIn("13900006001");
        SdkHarness.cloud.addProduct("空调", "p-u6-wifi", "1001", "Wi-Fi AC", 0, null);
        SdkHarness.cloud.addProduct("空调", "p-u6-ble", "1002", "BLE AC", 6, null);
        SdkHarness.cloud.addProduct("Lighting", "p-u6-lite", "1003", "Lite lamp", 1, null);
        RouterRuler.getInstance().startAddDeviceActivity(home, false);
        ActivityAddDevice list = opened(home, ActivityAddDevice.class);
        await(() -> ((RecyclerView) list.findViewById(R.id.rv_category)).getChildCount() == 2);
        RecyclerView categories = list.findViewById(R.id.rv_category);
        assertEquals("Air conditioner", ((TextView) categories.getChildAt(0).findViewById(R.id.tv_category)).getText().toString());
        RecyclerView products = list.findViewById(R.id.rv_product_list);
        await(() -> products.getChildCount() == 5);
        // a title row, then its products
        assertEquals("Air conditioner", ((TextView) products.getChildAt(0).findViewById(R.id.tv_product_title)).getText().toString());
        assertEquals("Lite lamp", ((TextView) products.getChildAt(4).findViewById(R.id.tv_product_name)).getText().toString());
        products.getChildAt(1).performClick();
        opened(list, ActivityNetFirst.class);
        products.getChildAt(2).performClick();
        opened(list, BleFirstActivity.class);
        products.getChildAt(4).performClick();
        opened(list, HoneycombActivity.class);
    }

    @Test
    public void bleSetupGivesTheDeviceTheWifiThenBindsItAndGoesHome() {
        FamilyEntity family = family("13900006002");
        SdkHarness.cloud.addProduct("空调", "p-u6-ble", "1001", "AC", 0, null);
        BlePeripheral.SetupNet rule = new BlePeripheral.SetupNet();
        device("p-u6-ble", "aabbcc060002", "C0:00:00:06:00:02", rule);

        RouterRuler.getInstance().startNetFirstActivity(home, "p-u6-ble");
        ActivityNetFirst first = opened(home, ActivityNetFirst.class);
        ((InputLayoutView) first.findViewById(R.id.input_layout_password)).input.setText("secret60");
        ShadowLooper.idleMainLooper();
        assertFalse(first.findViewById(R.id.btn_next).isEnabled());
        ((InputLayoutView) first.findViewById(R.id.input_layout_account)).input.setText("Home");
        ShadowLooper.idleMainLooper();
        first.findViewById(R.id.btn_next).performClick();
        ActivityNetSecond reset = opened(first, ActivityNetSecond.class);
        reset.findViewById(R.id.btn_next).performClick();
        BleSecondActivity scan = opened(reset, BleSecondActivity.class);
        ActivityBleNetConnecting connecting = opened(scan, ActivityBleNetConnecting.class);
        ActivityNetBindSuccess success = opened(connecting, ActivityNetBindSuccess.class);

        assertEquals("127.0.0.1:" + SdkHarness.broker.getPort(), rule.url);
        assertEquals("Home", rule.ssid);
        assertEquals("secret60", rule.pwd);
        assertEquals(Md5Util.getInstance().md5_32("p-u6-bleaabbcc060002"), devices(family).get(0).getDeviceUid());
        assertEquals("Device added", text(success, R.id.tv_net_bind_success));
        LoginScreensTest.home();
    }

    @Test
    public void aDeviceThatNeverAnswersEndsOnTheFailureScreenWithItsHelp() {
        family("13900006003");
        BlePeripheral silent = device("p-u6-ble", "aabbcc060003", "C0:00:00:06:00:03", frame -> null);
        BleEntity found = new BleEntity();
        found.setMac("aabbcc060003");
        found.setBleMac(silent.device.getAddress());
        ApWifiInfo wifi = new ApWifiInfo();
        wifi.setSsid("Home");
        wifi.setPwd("secret60");
        Intent intent = new Intent(app, ActivityBleNetConnecting.class).putExtra("productId", "p-u6-ble")
                .putExtra("WIFI_INFO", wifi).putExtra("device", found);
        ActivityBleNetConnecting connecting = Robolectric.buildActivity(ActivityBleNetConnecting.class, intent).setup().get();
        ActivityNetBindFail fail = opened(connecting, ActivityNetBindFail.class);
        assertEquals(1, silent.frames.size());

        TextView help = fail.findViewById(R.id.tv_net_bind_fail_help);
        ((Spanned) help.getText()).getSpans(0, help.length(), ClickableSpan.class)[0].onClick(help);
        Intent pdf = shadowOf(fail).getNextStartedActivity();
        assertEquals(CommonPdfActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("配网帮助文档-英文.pdf", pdf.getStringExtra("path"));
    }

    @Test
    public void bleOnlyAndQrDevicesAreBoundOrTellWhyNot() {
        FamilyEntity family = family("13900006004");
        SdkHarness.cloud.addProduct("Fans", "p-u6-fan", "1002", "Fan", 6, null);
        device("p-u6-fan", "aabbcc060004", "C0:00:00:06:00:04", frame -> null);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);

        RouterRuler.getInstance().startBleFirstActivity(home, "p-u6-fan", "1002", null);
        BleFirstActivity intro = opened(home, BleFirstActivity.class);
        intro.findViewById(R.id.btn_next).performClick();
        BleSecondActivity scan = opened(intro, BleSecondActivity.class);
        // no location fix: the device is bound without one
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BleThirdActivity bind = opened(scan, BleThirdActivity.class);
        opened(bind, ActivityNetBindSuccess.class);
        LoginScreensTest.home();
        assertEquals(Md5Util.getInstance().md5_32("p-u6-fanaabbcc060004"), devices(family).get(0).getDeviceUid());
        assertTrue(intro.isFinishing() && scan.isFinishing());

        // QR: a lite device, then one that another family holds
        SdkHarness.cloud.addProduct("Lighting", "p-u6-lite", "1003", "Lite lamp", 1, null);
        SdkHarness.cloud.addFactoryDevice(Md5Util.getInstance().md5_32("p-u6-liteaabbcc060005"), "p-u6-lite", "AABBCC060005", true);
        RouterRuler.getInstance().startHoneycombBindActivity(home, family, qr("p-u6-lite", "AABBCC060005"));
        opened(opened(home, HoneycombBindActivity.class), ActivityNetBindSuccess.class);
        LoginScreensTest.home();
        assertEquals(2, devices(family).size());

        RouterRuler.getInstance().startHoneycombBindActivity(home, family("13900006005"), qr("p-u6-lite", "AABBCC060005"));
        ActivityNetBindFail fail = opened(opened(home, HoneycombBindActivity.class), ActivityNetBindFail.class);
        assertEquals(app.getString(R.string.error_200203), text(fail, R.id.tv_net_bind_fail_1));
        assertEquals(View.GONE, fail.findViewById(R.id.tv_net_bind_fail_2).getVisibility());
    }

    private static QRShareBean qr(String productId, String mac) {
        QRSharePayload payload = new QRSharePayload();
        payload.setProductId(productId);
        payload.setMac(mac);
        payload.setLineType(1);
        QRShareBean bean = new QRShareBean();
        bean.setPayload(payload);
        return bean;
    }

    @Test
    public void wifiPickerReturnsTheChosenNetwork() {
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("T-Smart_AC", "aa:00", "[ESS]", -40, 2412),
                ShadowScanResult.newInstance("Cafe", "aa:02", "[ESS]", -60, 5180),
                ShadowScanResult.newInstance("Home", "aa:01", "[WPA2-PSK-CCMP][ESS]", -50, 2437)));
        ActivityNetFirst first = Robolectric.buildActivity(ActivityNetFirst.class,
                new Intent(app, ActivityNetFirst.class).putExtra("productId", "p-u6-wifi")).setup().get();
        first.findViewById(R.id.tv_change_wifi).performClick();
        ActivityScanWifi picker = opened(first, ActivityScanWifi.class);
        RecyclerView networks = picker.findViewById(R.id.rv_wifi_list);
        await(() -> networks.getChildCount() == 1);
        networks.getChildAt(0).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(first).receiveResult(new Intent(app, ActivityScanWifi.class), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("Home", ((InputLayoutView) first.findViewById(R.id.input_layout_account)).getText());
    }
}
