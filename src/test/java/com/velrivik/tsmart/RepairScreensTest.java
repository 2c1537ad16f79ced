package com.velrivik.tsmart;

import static com.velrivik.tsmart.FamilyScreensTest.row;
import static com.velrivik.tsmart.LoginScreensTest.await;
import static com.velrivik.tsmart.LoginScreensTest.next;
import static com.velrivik.tsmart.LoginScreensTest.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrivik.tsmart.cloud.entity.RepairBillEntity;
import com.velrivik.tsmart.cloud.entity.TBDevice;
import com.velrivik.tsmart.interfaces.TSmartApi;
import com.velrivik.tsmart.user.R;
import com.velrivik.tsmart.user.ui.repair.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/** Repair orders driven through their screens against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.velrivik.base.BaseApplication.class, qualifiers = "w480dp-h1600dp")
public class RepairScreensTest {
    /**
     * Holds the photo file and removes it after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        SdkHarness.start();
    }

    /**
     * DialogUtil is called statically, so a dialog or loading view left by one test would remain
     * for the next.
     */
    @After
    public void tearDown() {
        com.velrivik.base.utils.DialogUtil.dismissDialog();
        com.velrivik.base.utils.DialogUtil.dismissLoading();
    }

    @Test
    public void repairOrderCreatedWithPhotoAndDeviceListedWithRedPointDetailedAndModified() throws Exception {
        DeviceTest.addAirConditioner();
        String fid = DeviceTest.family("13900007501");
        String deviceId = DeviceTest.bind(fid, "u75-repair");
        Page<TBDevice> devices = new Page<TBDevice>() {};
        // The device's name is read from the cloud to find its row on the selection screen.
        TSmartApi.TSmartDevice().getFamilyDeviceList(fid, null, null, devices);
        String deviceName = devices.ok().get(0).getDeviceName();

        RepairListActivity list = Robolectric.buildActivity(RepairListActivity.class).setup().get();
        row(list, list.getString(R.string.user_now_repair)).performClick();
        RepairCreateActivity create = next(RepairCreateActivity.class);
        create.findViewById(R.id.tv_device_value).performClick();
        RepairSelectDeviceActivity select = next(RepairSelectDeviceActivity.class);
        ((View) row(select, "Home").getParent()).performClick();
        row(select, deviceName).performClick();
        result(create, select);
        assertEquals(deviceName, text(create, R.id.tv_device_value));

        File photo = tmp.newFile("crack.jpg");
        // The bytes begin with the JPEG start-of-image marker; the rest is filler.
        Files.write(photo.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        create.findViewById(R.id.tv_add_image).performClick();
        // The picker's intent is taken from the application and answered with the file's URI.
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The image appears in the list after the result is handled.
        await(() -> count(create, R.id.rv_image) == 1);
        ((TextView) create.findViewById(R.id.et_linkman)).setText("Li Lei");
        ((TextView) create.findViewById(R.id.et_phone)).setText("13900007501");
        ((TextView) create.findViewById(R.id.et_fault_desc)).setText("Leaks");
        create.findViewById(R.id.btn_commit).performClick();
        result(list, create);
        RepairBillEntity bill = bill();
        assertEquals(deviceId, bill.getDeviceId());
        assertEquals(1, bill.getImages().size());

        // an untreated order is modified from its edit mark: fault changed, photo removed
        row(list, list.getString(R.string.user_untreated)).findViewById(R.id.image_repair_edit).performClick();
        RepairCreateActivity modify = next(RepairCreateActivity.class);
        await(() -> "Leaks".equals(text(modify, R.id.et_fault_desc)) && count(modify, R.id.rv_image) == 1);
        ((TextView) modify.findViewById(R.id.et_fault_desc)).setText("Leaks and rattles");
        ((ViewGroup) modify.findViewById(R.id.rv_image)).getChildAt(0).performClick();
        modify.findViewById(R.id.btn_commit).performClick();
        result(list, modify);
        bill = bill();
        assertEquals("Leaks and rattles", bill.getFaultDesc());
        assertTrue(bill.getImages().isEmpty());

        // processed and unread: the red point shows until the order is opened
        SdkHarness.cloud.processRepairBill(bill.getId(), "Seal replaced");
        RepairListActivity again = Robolectric.buildActivity(RepairListActivity.class).setup().get();
        View row = row(again, again.getString(R.string.user_processed));
        // A processed order not yet opened shows the red point.
        assertEquals(View.VISIBLE, row.findViewById(R.id.imag_repair_dot).getVisibility());
        row.performClick();
        RepairDetailActivity detail = next(RepairDetailActivity.class);
        await(() -> "Seal replaced".equals(text(detail, R.id.text_handle_result_value)));
        assertEquals("Li Lei 13900007501", text(detail, R.id.text_service_user_info));
        // Opening the detail clears the point in the list.
        await(() -> row(again, again.getString(R.string.user_processed)).findViewById(R.id.imag_repair_dot).getVisibility() == View.GONE);
        // The cloud must also report no red point.
        assertTrue(!Got.ok(new Got<Boolean>() {}, TSmartApi.TSmartOther()::repairRedPoint));
    }

    /**
     * Only one order exists in this test, so the first on page 1 is it; its detail is fetched
     * fresh each time.
     */
    private static RepairBillEntity bill() {
        Page<RepairBillEntity> page = new Page<RepairBillEntity>() {};
        TSmartApi.TSmartOther().repairBillList(1, 10, page);
        String id = page.ok().get(0).getId();
        return Got.ok(new Got<RepairBillEntity>() {}, g -> TSmartApi.TSmartOther().repairBillDetail(id, g));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Counts laid-out children only, which relies on the tall screen set in the config.
     */
    private static int count(Activity screen, int list) {
        return ((ViewGroup) screen.findViewById(list)).getChildCount();
    }

}
