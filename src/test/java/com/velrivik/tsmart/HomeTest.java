package com.velrivik.tsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.sdk.android.push.PushService;
import com.velrivik.base.utils.SPHelper;
import com.velrivik.base.view.InputLayoutView;
import com.velrivik.lib.rn.RNPageActivity;
import com.velrivik.lib.rn.TBReactNative;
import com.velrivik.stubs.devices.AirConditioner;
import com.velrivik.stubs.devices.Refrigerator;
import com.velrivik.tsmart.app.R;
import com.velrivik.tsmart.app.ui.HomePageActivity;
import com.velrivik.tsmart.app.ui.WelcomeActivity;
import com.velrivik.tsmart.cloud.entity.FamilyEntity;
import com.velrivik.tsmart.cloud.entity.TBUser;
import com.velrivik.tsmart.interfaces.TSmartApi;
import com.velrivik.tsmart.user.ui.loginregister.ActivityLogin;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/** The home page: its tabs, and the devices of its list opening their panels. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class HomeTest {
    @Before
    public void setUp() throws Exception {
        SdkHarness.startApp();
    }

    /**
     * Kept in a field so tearDown can destroy whichever home a test built.
     */
    private ActivityController<HomePageActivity> home;

    /** Home leaves EventBus, so that a later test's events do not reach it. */
    @After
    public void tearDown() {
        if (home != null) home.destroy();
    }

    /** Starts the app as a signed-in user who agreed before: the welcome screen opens home. */
    private HomePageActivity home() {
        // With these two preferences the welcome screen routes straight to home, as the next
        // assert checks.
        SPHelper.setFirstLaunch(false);
        SPHelper.put("PROTOCOL_PRIVATE", false);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Intent intent = started();
        assertEquals(HomePageActivity.class.getName(), intent.getComponent().getClassName());
        // Home is built from the welcome screen's own intent, so its extras reach it.
        home = Robolectric.buildActivity(HomePageActivity.class, intent).setup();
        return home.get();
    }

    @Test
    public void tabsSwitchAndDevicesOpenTheirPanelsAnRnPageAfterItsBundle() throws Exception {
        String fid = DeviceTest.family("13900004101");
        bind(fid, "u4-home-ac", AirConditioner.PRODUCT_ID, "Air conditioner");
        bind(fid, "u4-home-fridge", Refrigerator.PRODUCT_ID, "Refrigerator");
        String lamp = bind(fid, "u4-home-lamp", "p4-lamp", "Lamp");
        // Published before home opens, so the first open of the RN device downloads "first".
        SdkHarness.cloud.publishRnVersion(null, "panel4", "1.0", bundle("first"));

        HomePageActivity home = home();
        FragmentManager fragments = home.getSupportFragmentManager();
        for (int tab : new int[]{R.id.tab_smart, R.id.tab_mine, R.id.tab_device}) {
            home.findViewById(tab).performClick();
            // Commits the tab's transaction so the hidden states checked below are current.
            fragments.executePendingTransactions();
            String shown = tab == R.id.tab_smart ? "smart" : tab == R.id.tab_mine ? "mine" : "device";
            for (String tag : new String[]{"device", "smart", "mine"}) {
                // Only the clicked tab's fragment is shown; the tag doubles as the failure
                // message.
                assertEquals(tag, !tag.equals(shown), fragments.findFragmentByTag(tag).isHidden());
            }
        }
        assertTrue(home.findViewById(R.id.tv_text_for_device_tab).isSelected());

        // Waits until the device list has loaded and shows the Lamp tile.
        RecyclerView list = list(home, "Lamp");
        DeviceScreensTest.tile(list, "Air conditioner").performClick();
        assertEquals("com.velrivik.airConditionLib.ui.control.AirConditionActivity", started().getComponent().getClassName());
        DeviceScreensTest.tile(list, "Refrigerator").performClick();
        assertEquals("com.velrivik.refrigeratorlib.ui.RefrigeratorActivity", started().getComponent().getClassName());

        Intent page = openRn(list, lamp);
        assertEquals("first", rnBundle());
        // created as Android creates it, the page gets as far as React Native's JS engine: JSC's
        // library is not there, nor Hermes's, which it tries next (native, not on the JVM)
        UnsatisfiedLinkError stop = assertThrows(UnsatisfiedLinkError.class, () -> Robolectric.buildActivity(RNPageActivity.class, page).setup());
        assertTrue(stop.getMessage(), stop.getMessage().startsWith("couldn't find DSO to load: libhermes.so"));
        // Republishing under the same version must not replace the bundle already unpacked.
        SdkHarness.cloud.publishRnVersion(null, "panel4", "1.0", bundle("same version"));
        openRn(list, lamp);
        assertEquals("the bundle of a version is kept", "first", rnBundle());
        SdkHarness.cloud.publishRnVersion(null, "panel4", "1.1", bundle("second"));
        openRn(list, lamp);
        assertEquals("second", rnBundle());
    }

    @Test
    public void deleteModeRenamesMovesAndDeletesDevices() {
        String fid = DeviceTest.family("13900004111");
        String lamp = bind(fid, "u4-home-desk", "p4-desk", "Lamp");
        HomePageActivity home = home();
        RecyclerView list = list(home, "Lamp");

        // A long click enters pick mode: the bottom bar shows and the tabs are disabled until it
        // ends.
        DeviceScreensTest.tile(list, "Lamp").performLongClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_device_bottom).getVisibility());
        assertFalse("tabs wait while devices are picked", home.findViewById(R.id.tab_mine).isEnabled());
        home.findViewById(R.id.text_rename).performClick();
        ((InputLayoutView) ShadowDialog.getLatestDialog().findViewById(R.id.input_content)).setText("Desk lamp");
        ShadowDialog.getLatestDialog().findViewById(R.id.text_confirm).performClick();
        // The tabs being enabled again marks the end of the rename.
        Got.awaitMain(() -> home.findViewById(R.id.tab_mine).isEnabled());

        // The list is looked up again, since the tile now shows the new name.
        DeviceScreensTest.tile(list(home, "Desk lamp"), "Desk lamp").performLongClick();
        home.findViewById(R.id.text_move).performClick();
        Intent move = started();
        assertEquals("com.velrivik.tsmart.user.ui.family.MoveToRoomActivity", move.getComponent().getClassName());
        // The ids of the picked devices travel as a single string; here there is one.
        assertEquals(lamp, move.getStringExtra("deviceIds"));
        assertEquals(fid, ((FamilyEntity) move.getParcelableExtra("family")).getId());

        home.findViewById(R.id.text_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_content2).performClick();
        View page = home.findViewById(R.id.fl_fragment_container_for_home_page);
        Got.awaitMain(() -> !DeviceScreensTest.shows(page, "Desk lamp"));
        // Checks on the cloud side, not only on the screen, that the device is gone.
        assertTrue(DeviceScreensTest.devices(TSmartApi.TSmartFamily().getCurrentFamily()).isEmpty());
    }

    @Test
    public void aRecreatedHomeKeepsOneSetOfTabs() {
        DeviceTest.family("13900004141");
        home();
        // Recreation restores the fragments from saved state; home must not add a second set on
        // top.
        HomePageActivity again = home.recreate().get();
        again.findViewById(R.id.tab_smart).performClick();
        FragmentManager fragments = again.getSupportFragmentManager();
        fragments.executePendingTransactions();
        // Three tab fragments in the container, and exactly one of them visible.
        assertEquals(3, fragments.getFragments().stream().filter(f -> f.getId() == R.id.fl_fragment_container_for_home_page).count());
        assertEquals(1, fragments.getFragments().stream().filter(f -> f.getId() == R.id.fl_fragment_container_for_home_page && !f.isHidden()).count());
    }

    @Test
    public void aRefusedCameraShowsItsDialogAndTheUnreadDotFollowsANewMessage() {
        DeviceTest.family("13900004121");
        HomePageActivity home = home();
        home.findViewById(com.velrivik.tsmart.devicelist.R.id.image_scan).performClick();
        assertEquals(home.getString(R.string.user_camera_permission), title());
        ShadowDialog.getLatestDialog().findViewById(R.id.text_cancel).performClick();
        // Feeds home a denied camera result, as the system would deliver it after the dialog.
        home.onRequestPermissionsResult(102, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(home.getString(R.string.net_not_permission_camera), ShadowToast.getTextOfLatestToast());
        home.findViewById(com.velrivik.tsmart.devicelist.R.id.image_scan).performClick();
        // Once the camera has been refused, the scan button shows a different dialog.
        assertEquals(home.getString(R.string.user_camera_permission2), title());

        View dot = home.findViewById(R.id.image_icon_notice);
        assertEquals(View.GONE, dot.getVisibility());
        // The message is stored in the cloud before the push, so the app finds it when the push
        // makes it refresh.
        SdkHarness.cloud.postMessage("system", "13900004121", "Welcome", "Tips for your new home");
        assertTrue(PushService.deliverNotification("Welcome", "Tips for your new home", Map.of("msgType", "2")));
        Got.awaitMain(() -> dot.getVisibility() == View.VISIBLE);
    }

    @Test
    public void forcedLogoutFromHomeOpensLoginWithTheServersMessage() throws Exception {
        DeviceTest.family("13900004131");
        home();
        // the session ends elsewhere: another phone takes it over with the refresh token
        HttpURLConnection other = (HttpURLConnection) new URL(SdkHarness.cloud.url("user") + "/appLogin/v2/refreshAccessToken").openConnection();
        other.setRequestProperty("Authorization", TSmartApi.TSmartUser().getRefreshToken());
        other.getInputStream().close();
        assertEquals(200002, Got.failure(new Got<TBUser>() {}, TSmartApi.TSmartUser()::refreshUserInfo));
        // That failure sends the app to the login screen, which shows the server's message in a
        // dialog.
        LoginScreensTest.next(ActivityLogin.class);
        assertEquals("token invalid or expired", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_content)).getText().toString());
    }

    private static String title() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_title)).getText().toString();
    }

    private static RecyclerView list(HomePageActivity home, String name) {
        int id = com.velrivik.tsmart.devicelist.R.id.xrv_list_content_container;
        // The list view may not exist until the device fragment has been created, hence the null
        // check.
        Got.awaitMain(() -> home.findViewById(id) != null && DeviceScreensTest.tile(home.findViewById(id), name) != null);
        return home.findViewById(id);
    }

    /** Opens the RN device from the list; returns the intent that starts its page. */
    private static Intent openRn(RecyclerView list, String deviceId) {
        // Clicks the tile named "Lamp" whatever the id; each test has only one device with that
        // name.
        DeviceScreensTest.tile(list, "Lamp").performClick();
        Intent page = started();
        assertEquals(RNPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("p4-lamp", page.getStringExtra("productId"));
        assertEquals(deviceId, page.getStringExtra("deviceId"));
        assertEquals("DeviceDetailTemplate", TBReactNative.rnName);
        // The bundle comes from the download, not from the app's assets.
        assertFalse(TBReactNative.rnAsset);
        return page;
    }

    /** The bundle that the page is given. */
    private static String rnBundle() throws Exception {
        // rnBundleName is the directory that the downloaded archive was unpacked into.
        return new String(Files.readAllBytes(new File(TBReactNative.rnBundleName, "index.android.jsbundle").toPath()), StandardCharsets.UTF_8);
    }

    private static String bind(String familyId, String uid, String productId, String name) {
        SdkHarness.cloud.addProduct(name + "s", productId, uid, name, 0, null);
        String id = SdkHarness.cloud.addFactoryDevice(uid, productId, "AA:" + uid, true);
        DeviceTest.ok(g -> TSmartApi.TSmartDevice().familyDeviceBind(familyId, null, null, uid, 116.4, 39.9, 0, g));
        return id;
    }

    /** A React Native bundle packed as the cloud serves it. */
    private static byte[] bundle(String text) throws Exception {
        byte[] js = text.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new GzipCompressorOutputStream(out))) {
            // The size must be set before putArchiveEntry, because the tar header carries it and
            // writing more than that size throws.
            TarArchiveEntry entry = new TarArchiveEntry("bundle/index.android.jsbundle");
            entry.setSize(js.length);
            tar.putArchiveEntry(entry);
            tar.write(js);
            tar.closeArchiveEntry();
        }
        // Read only after the try block has closed both streams; the gzip trailer is written on
        // close.
        return out.toByteArray();
    }

    private static Intent started() {
        // Peek waits without consuming; the following get takes the intent off the queue.
        Got.awaitMain(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
