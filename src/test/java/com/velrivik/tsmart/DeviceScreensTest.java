package com.velrivik.tsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.king.zxing.CaptureHelper;
import com.velrivik.base.BaseApplication;
import com.velrivik.base.bean.FamilyEvent;
import com.velrivik.base.bean.QRShareBean;
import com.velrivik.base.bean.QRShareCommon;
import com.velrivik.base.bean.QRSharePayload;
import com.velrivik.base.utils.QrCodeUtils;
import com.velrivik.base.utils.RouterRuler;
import com.velrivik.base.utils.RouterRulerTest;
import com.velrivik.base.view.InputLayoutView;
import com.velrivik.devicelist.ui.DynamicDeviceActivity;
import com.velrivik.devicelist.ui.FragmentHomeDevice;
import com.velrivik.devicelist.ui.more.ActivityFirmwareUpdate;
import com.velrivik.devicelist.ui.more.ActivityMaintain;
import com.velrivik.devicelist.ui.more.ActivityMore;
import com.velrivik.devicelist.ui.scan.ActivityScanQr;
import com.velrivik.devicelist.ui.scan.ActivityScanSuccess;
import com.velrivik.devicelist.ui.virtual.VirtualDeviceActivity;
import com.velrivik.lib.itv.Base64Util;
import com.velrivik.lib.rn.RNPageActivity;
import com.velrivik.lib.rn.TBReactNative;
import com.velrivik.setupnet.ui.ActivityAddDevice;
import com.velrivik.setupnet.ui.ActivityNetFirst;
import com.velrivik.stubs.devices.AirConditioner;
import com.velrivik.stubs.devices.MqttDevice;
import com.velrivik.tsmart.cloud.entity.FamilyEntity;
import com.velrivik.tsmart.cloud.entity.TBDevice;
import com.velrivik.tsmart.devicelist.R;
import com.velrivik.tsmart.interfaces.TSmartApi;
import com.velrivik.tsmart.interfaces.TSmartEnvironment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The device pages driven as a user does: QR scan, the device's more page, repair points, the dynamic panel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class DeviceScreensTest {
    @Before
    public void setUp() throws Exception {
        SdkHarness.start();
        RouterRulerTest.registerEveryTable();
    }

    /** Signs in, makes a family and announces it as the home page does; returns it. */
    private static FamilyEntity home(String account) {
        DeviceTest.family(account);
        FamilyEntity family = TSmartApi.TSmartFamily().getCurrentFamily();
        FamilyEvent event = new FamilyEvent();
        event.setFamilyEntity(family);
        EventBus.getDefault().postSticky(event);
        return family;
    }

    /** An online air conditioner in the family, listed as the home page lists it. */
    private static TBDevice airConditioner(FamilyEntity family, String uid) {
        SdkHarness.cloud.addProduct("Air conditioners", AirConditioner.PRODUCT_ID, "AC01", "Air conditioner", 0, null);
        String id = SdkHarness.cloud.addFactoryDevice(uid, AirConditioner.PRODUCT_ID, "AA:" + uid, true);
        DeviceTest.ok(g -> TSmartApi.TSmartDevice().familyDeviceBind(family.getId(), null, null, uid, 116.4, 39.9, 0, g));
        devices(family);
        return TSmartApi.TSmartDevice().getDeviceByDeviceId(id);
    }

    static java.util.List<TBDevice> devices(FamilyEntity family) {
        Page<TBDevice> page = new Page<TBDevice>() {};
        TSmartApi.TSmartDevice().getFamilyDeviceList210(family.getId(), null, null, 1, 20, page);
        return page.ok();
    }

    private static String code(String companyId, int type, QRSharePayload payload) {
        QRShareCommon common = new QRShareCommon();
        common.setCompanyId(companyId);
        common.setType(type);
        QRShareBean bean = new QRShareBean();
        bean.setCommon(common);
        bean.setPayload(payload);
        return "https://app.example/qr?" + Base64Util.encodeToString(new Gson().toJson(bean).getBytes(StandardCharsets.UTF_8));
    }

    /** Holds a QR code of this text in front of the scanner's camera. */
    private static void show(String text) {
        assertTrue(CaptureHelper.showToCamera(QrCodeUtils.INSTANCE.createQRCode(text, 400, Color.BLACK, Color.WHITE)));
    }

    private static Intent started() {
        Got.awaitMain(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A plain screen hosting the home device list, as the home page hosts it. */
    public static class Host extends com.velrivik.base.BaseActivity<com.velrivik.base.BaseViewModel> {
        @Override
        protected int getCenterLayoutId() {
            return R.layout.layout_room_device_list_empty_view;
        }

        @Override
        protected void initUi() {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentHomeDevice()).commitNow();
        }

        @Override
        protected void initData() {
        }

        @Override
        protected void initLiveData() {
        }
    }

    private final java.util.List<String> events = new java.util.ArrayList<>();

    @org.greenrobot.eventbus.Subscribe
    public void onEvent(com.velrivik.base.bean.XgEvent event) {
        events.add(event.getAction());
    }

    private static void post(String action) {
        com.velrivik.base.bean.XgEvent event = new com.velrivik.base.bean.XgEvent();
        event.setAction(action);
        EventBus.getDefault().post(event);
    }

    @Test
    public void homeListsFamiliesRoomsDevicesAndWeatherAndFollowsDeleteModeEvents() {
        String fid = DeviceTest.family("13900005041", "Kitchen");
        Got.ok(new Got<JsonObject>() {}, g -> TSmartApi.TSmartFamily().addFamily("Cabin", new String[0], g));
        DeviceTest.ok(g -> TSmartApi.TSmartFamily().familySetLocation(fid, "116.4", "39.9", "China", "Beijing", g));
        String kitchen = FamilyTest.rooms(fid).get(0).getId();
        SdkHarness.cloud.addProduct("Air conditioners", AirConditioner.PRODUCT_ID, "AC01", "Air conditioner", 0, null);
        String id = SdkHarness.cloud.addFactoryDevice("u5-home", AirConditioner.PRODUCT_ID, "AA:u5-home", true);
        DeviceTest.ok(g -> TSmartApi.TSmartDevice().familyDeviceBind(fid, null, null, "u5-home", 116.4, 39.9, Integer.valueOf(kitchen), g));
        TSmartApi.TSmartFamily().setCurrentFamilyId(fid);
        EventBus.getDefault().register(this);

        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        Host host = controller.get();
        View page = host.findViewById(android.R.id.content);
        com.google.android.material.tabs.TabLayout tabs = host.findViewById(R.id.tabLayout_device_list);
        Got.awaitMain(() -> tabs.getTabCount() == 2 && shows(page, "Air conditioner"));
        assertEquals("Home", text(host, R.id.text_title));
        assertEquals("Kitchen", tabs.getTabAt(1).getText().toString());
        assertEquals(host.getString(R.string.device_all_device), tabs.getTabAt(0).getText().toString());
        Got.awaitMain(() -> host.findViewById(R.id.cl_family_weather).getVisibility() == View.VISIBLE);
        assertTrue(text(host, R.id.tv_temp_value).endsWith("℃") && text(host, R.id.tv_humidity_value).endsWith("%"));

        RecyclerView all = ((androidx.fragment.app.Fragment) ((androidx.viewpager.widget.ViewPager) host.findViewById(R.id.view_pager_device))
                .getAdapter().instantiateItem(host.findViewById(R.id.view_pager_device), 0)).getView().findViewById(R.id.xrv_list_content_container);
        View tile = all.findViewHolderForAdapterPosition(1).itemView;
        tile.performLongClick();
        assertEquals(com.velrivik.base.constant.Constant.EVENT_ACTION_FOR_DELETE_OPERATION_SHOW, events.get(events.size() - 1));
        assertTrue(shows(page, "Air conditioner") && all.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cb_device).getVisibility() == View.VISIBLE);
        assertTrue(!host.findViewById(R.id.tv_location).isEnabled());
        all.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(com.velrivik.base.constant.Constant.EVENT_ACTION_FOR_DELETE_OPERATION_UNSELECT, events.get(events.size() - 1));
        post(com.velrivik.base.constant.Constant.EVENT_ACTION_FOR_DELETE_OPERATION_HIDE);
        DeviceTest.ok(g -> TSmartApi.TSmartDevice().modifyDeviceName(fid, id, "Cool box", g));
        post("com.velrivik.tsmart.base.TAG_FOR_DEVICE_LIST_CHANGE");
        Got.awaitMain(() -> shows(page, "Cool box"));
        assertTrue(host.findViewById(R.id.tv_location).isEnabled());

        host.findViewById(R.id.text_title).performClick();
        Got.awaitMain(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        RecyclerView families = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rv_device_list);
        Got.awaitMain(() -> shows(families, "Cabin"));
        families.findViewHolderForAdapterPosition(1).itemView.performClick();
        Got.awaitMain(() -> "Cabin".equals(text(host, R.id.text_title)) && tabs.getTabCount() == 1 && shows(page, host.getString(R.string.home_add_device)));
        assertEquals("Cabin", EventBus.getDefault().getStickyEvent(FamilyEvent.class).getFamilyEntity().getFamilyName());
        host.findViewById(R.id.image_add).performClick();
        LoginScreensTest.opened(ActivityAddDevice.class);
        EventBus.getDefault().unregister(this);
        controller.pause().stop().destroy(); // the tab leaves EventBus, whose events would reach it in later tests
    }

    @Test
    public void scannedCodesOpenDeviceSetupJoinAFamilyOrFail() {
        FamilyEntity beach = home("13900005001");
        String inviteId = Got.ok(new Got<String>() {}, g -> TSmartApi.TSmartFamily().familyQrCodeGet(beach.getId(), 1, g));
        home("13900005002");
        String company = TSmartEnvironment.getCompanyId();

        ActivityScanQr scan = Robolectric.buildActivity(ActivityScanQr.class).setup().get();
        QRSharePayload device = new QRSharePayload();
        device.setProductId("p-ac");
        device.setLineType(0);
        show(code(company, 1, device));
        Intent setup = LoginScreensTest.opened(ActivityNetFirst.class);
        assertEquals("p-ac", setup.getStringExtra("productId"));
        assertTrue(scan.isFinishing());

        ActivityController<ActivityScanQr> scanner = Robolectric.buildActivity(ActivityScanQr.class).setup();
        QRSharePayload invite = new QRSharePayload();
        invite.setInviteId(inviteId);
        invite.setInviteName("Ann");
        invite.setFamilyName("Beach house");
        show(code(company, 3, invite));
        ActivityScanSuccess success = Robolectric.buildActivity(ActivityScanSuccess.class, started()).setup().get();
        assertTrue(text(success, R.id.tv_invite_msg).contains("Beach house"));
        success.findViewById(R.id.btn_join).performClick();
        Got.awaitMain(() -> FamilyTest.families().stream().anyMatch(f -> f.getId().equals(beach.getId())));
        LoginScreensTest.home();

        String foreign = code("another-company", 3, invite);
        for (String text : new String[]{foreign, "not a code"}) {
            scanner.pause().resume();
            show(text);
            Intent fail = started();
            assertEquals("com.velrivik.devicelist.ui.scan.ActivityScanFail", fail.getComponent().getClassName());
            assertEquals(text, fail.getStringExtra("tips"));
        }
    }

    @Test
    public void moreRenamesUpdatesFirmwareOverMqttOpensGuideAndFeedbackAndUnbinds() throws Exception {
        FamilyEntity family = home("13900005011");
        TBDevice ac = airConditioner(family, "u5-more");
        SdkHarness.cloud.publishFirmware(AirConditioner.PRODUCT_ID, "2.0", "Quieter fan");
        Got.awaitMain(AppMqtt.instance()::isCloudConnect);
        AppMqtt.instance().subscribeDeviceDataTopic(ac, 0); // the device's panel, which opens this page, listens
        MqttDevice device = new AirConditioner("u5-more", ac.getExtAddr(), ac.getDeviceId());
        device.start("127.0.0.1:" + SdkHarness.broker.getPort());
        Got.awaitMain(ac::isOnline);

        ActivityMore more = Robolectric.buildActivity(ActivityMore.class,
                new Intent().putExtra("deviceId", ac.getDeviceId())).setup().get();
        Got.awaitMain(() -> text(more, R.id.tv_more_device_update).equals(more.getString(R.string.device_list_more_new_version_found)));
        more.findViewById(R.id.tv_more_device_name_bg).performClick();
        ((InputLayoutView) ShadowDialog.getLatestDialog().findViewById(R.id.input_content)).setText("Bedroom AC");
        ShadowDialog.getLatestDialog().findViewById(R.id.text_confirm).performClick();
        Got.awaitMain(() -> "Bedroom AC".equals(text(more, R.id.tv_more_device_name)));
        assertEquals("Bedroom AC", Got.ok(new Got<TBDevice>() {}, g -> TSmartApi.TSmartDevice().getDeviceInfo(ac.getDeviceId(), g)).getDeviceName());

        more.findViewById(R.id.tv_more_device_update_bg).performClick();
        ActivityFirmwareUpdate update = Robolectric.buildActivity(ActivityFirmwareUpdate.class, started()).setup().get();
        Got.awaitMain(() -> update.findViewById(R.id.cl_new_version_info).getVisibility() == View.VISIBLE);
        assertTrue(text(update, R.id.tv_update_content).contains("Quieter fan"));
        update.findViewById(R.id.cl_update).performClick();
        Got.awaitMain(() -> text(update, R.id.text_update).equals(update.getString(R.string.device_list_more_updating2)));
        device.reportUpgrade(100);
        Got.awaitMain(update::isFinishing);
        assertEquals(update.getString(R.string.device_list_more_update_sucess), ShadowToast.getTextOfLatestToast());
        device.stop();

        more.findViewById(R.id.tv_more_user_guide).performClick();
        assertEquals(AirConditioner.PRODUCT_ID, ((com.velrivik.tsmart.cloud.entity.TBProduct) started().getParcelableExtra("product")).getId());
        more.findViewById(R.id.tv_more_device_feedback_bg).performClick();
        Intent feedback = started();
        assertTrue(feedback.getBooleanExtra("isDevice", false));
        assertEquals(ac.getDeviceId(), feedback.getStringExtra("deviceId"));

        more.findViewById(R.id.tv_more_delete_device).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_content2).performClick();
        LoginScreensTest.home();
        assertEquals("ACTION_RN_DEVICE_DETAIL_ACTIVITY", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        assertTrue(devices(family).isEmpty());
    }

    @Test
    public void repairPointsOfTheRegionPickedLevelByLevel() {
        FamilyEntity family = home("13900005021");
        TBDevice ac = airConditioner(family, "u5-repair");
        SdkHarness.cloud.addRegion(1, 10, "Guangdong");
        SdkHarness.cloud.addRegion(10, 101, "Shenzhen");
        SdkHarness.cloud.addRegion(101, 1011, "Nanshan");
        SdkHarness.cloud.addRegion(101, 1012, "Futian");
        SdkHarness.cloud.addRepairPoint(10, 101, 1012, "Futian service", "1 Shennan Rd", "0755-1");
        SdkHarness.cloud.addRepairPoint(10, 101, 1011, "Nanshan service", "2 Keyuan Rd", "0755-2");

        ActivityMaintain maintain = Robolectric.buildActivity(ActivityMaintain.class,
                new Intent().putExtra("deviceId", ac.getDeviceId())).setup().get();
        ListView levels = maintain.findViewById(R.id.lv_address_selector);
        for (String place : new String[]{"Guangdong", "Shenzhen", "Futian"}) {
            Got.awaitMain(() -> levels.getAdapter() != null && levels.getCount() > 0
                    && ((com.velrivik.base.view.addressselector.ISelectAble) levels.getAdapter().getItem(0)).getName() != null
                    && names(levels).contains(place));
            levels.performItemClick(null, names(levels).indexOf(place), 0);
        }
        RecyclerView list = maintain.findViewById(R.id.xrv_list_content_container);
        Got.awaitMain(() -> shows(list, "Futian service"));
        assertTrue(shows(list, "0755-1") && !shows(list, "Nanshan service"));
    }

    /** Lays the view out and tells whether it shows this text. */
    static boolean shows(View view, String text) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
        return has(view, text);
    }

    private static boolean has(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i).getVisibility() == View.VISIBLE && has(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static java.util.List<String> names(ListView levels) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < levels.getCount(); i++) {
            names.add(((com.velrivik.base.view.addressselector.ISelectAble) levels.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void dynamicPanelEditsThePointsOfTheProductThroughItsDialogs() {
        home("13900005031");
        DeviceTest.addAirConditioner();
        DynamicDeviceActivity panel = Robolectric.buildActivity(DynamicDeviceActivity.class,
                new Intent().putExtra("productId", DeviceTest.AC).putExtra("productName", "Air conditioner")).setup().get();
        RecyclerView points = panel.findViewById(R.id.rv_dynamic);
        Got.awaitMain(() -> shows(points, "mode"));
        points.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        Got.awaitMain(() -> shows(points, "cool"));
    }

    @Test
    public void virtualDevicesShowATilePerProductAndATileOpensItsBundledPage() throws Exception {
        DeviceTest.family("13900005051");
        SdkHarness.cloud.addProduct("Demo appliances", "p5-heater", "H5", "Demo heater", 0, null);
        SdkHarness.cloud.addProduct("Demo appliances", "p5-fan", "F5", "Demo fan", 0, null);
        RouterRuler.getInstance().startVirtualDeviceActivity(RuntimeEnvironment.getApplication());
        VirtualDeviceActivity demo = Robolectric.buildActivity(VirtualDeviceActivity.class, started()).setup().get();
        RecyclerView grid = demo.findViewById(R.id.rv_device_list);
        Got.awaitMain(() -> tile(grid, "Demo fan") != null && tile(grid, "Demo heater") != null);
        tile(grid, "Demo fan").performClick();
        assertEquals(demo.getString(R.string.device_list_developing), ShadowToast.getTextOfLatestToast());

        // A product whose React Native bundle ships in the assets opens it as a demo device.
        File apk = File.createTempFile("bundle", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/p5-heater/index.android.jsbundle"));
            zip.write("bundle".getBytes(StandardCharsets.UTF_8));
        }
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(demo.getAssets(), apk.getPath());
        tile(grid, "Demo heater").performClick();
        Intent page = started();
        assertEquals(RNPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("p5-heater", page.getStringExtra("deviceId"));
        assertTrue(page.getBooleanExtra("demo", false));
        assertEquals("p5-heater", TBReactNative.rnBundleName);
        assertEquals("p5-heater", TBReactNative.rnName);
    }

    static View tile(RecyclerView grid, String name) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 20000);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (has(grid.getChildAt(i), name)) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }
}
