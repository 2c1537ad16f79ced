package com.velrivik.tsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velrivik.airConditionLib.R;
import com.velrivik.airConditionLib.ui.control.AirConditionActivity;
import com.velrivik.airConditionLib.ui.timer.list.ACTimerListActivity;
import com.velrivik.airConditionLib.ui.timer.set.ACTimingActivity;
import com.velrivik.base.utils.RouterRuler;
import com.velrivik.refrigeratorlib.ui.RefrigeratorActivity;
import com.velrivik.base.utils.RouterRulerTest;
import com.velrivik.base.view.wheel.WheelPicker;
import com.velrivik.devicelist.ui.timing.TimingActivity;
import com.velrivik.devicelist.ui.timing.TimingListActivity;
import com.velrivik.stubs.devices.AirConditioner;
import com.velrivik.stubs.devices.MqttDevice;
import com.velrivik.stubs.devices.Refrigerator;
import com.velrivik.tsmart.cloud.entity.LinkageConditionEntity;
import com.velrivik.tsmart.cloud.entity.TBDevice;
import com.velrivik.tsmart.cloud.entity.TaskEntity;
import com.velrivik.tsmart.interfaces.TSmartApi;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The air conditioner and refrigerator panels and the device timers, against the stand-in devices. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PanelsTest {
    private MqttDevice device;
    private String familyId;
    private Activity home;

    @Before
    public void setUp() throws Exception {
        // The router is started on the harness application before the route tables are added.
        RouterRuler.getInstance().init(SdkHarness.start(), true);
        // Without these tables the air conditioner, refrigerator and timing routes have no screen
        // to open.
        RouterRulerTest.registerLikeThePlugin("Root$$arouterapi", "Providers$$arouterapi", "Root$$AirConditionLib", "Root$$refrigeratorlib", "Root$$devicelist");
        home = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Binds the device to a new family of this account and lists it, as the home page does. */
    private TBDevice bind(String account, MqttDevice device) {
        this.device = device;
        String fid = familyId = DeviceTest.family(account);
        // The product carries the device's points, so the panel knows their names and indexes.
        SdkHarness.cloud.addProduct("Appliances", device.productId, "P9", "Appliance", 0, device.productPoints());
        device.deviceId = SdkHarness.cloud.addFactoryDevice(device.uid, device.productId, device.mac, false);
        DeviceTest.ok(g -> TSmartApi.TSmartDevice().familyDeviceBind(fid, null, null, device.uid, 116.4, 39.9, 0, g));
        Page<TBDevice> page = new Page<TBDevice>() {};
        TSmartApi.TSmartDevice().getFamilyDeviceList210(fid, null, null, 1, 20, page);
        page.ok();
        // Panels subscribe to device topics only once MQTT is connected.
        Got.awaitMain(AppMqtt.instance()::isCloudConnect);
        return TSmartApi.TSmartDevice().getDeviceByDeviceId(device.deviceId);
    }

    /** Starts the device once the panel listens to it. */
    private void start() throws Exception {
        String topic = device.productId + "/" + device.uid + "/upload/point/data";
        // Starting earlier would send reports before the panel subscribed, and the panel would
        // miss them.
        Got.awaitMain(() -> SdkHarness.mqttSubscriptions.contains(AppMqtt.instance().getClientId() + " " + topic));
        device.start("127.0.0.1:" + SdkHarness.broker.getPort());
    }

    /** The screen that this one started. */
    private static <T extends Activity> ActivityController<T> opened(Activity from, Class<T> type) {
        // Screens may start only after an answer arrives, so this waits; getNextStartedActivity
        // consumes the intent, so the next call sees the next start.
        Got.awaitMain(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the screen through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static void press(View view) {
        // Held pressed during the click, as under a finger, and released after.
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
    }

    /** Turns the wheel of the open dialog to this entry and confirms it. */
    private static void choose(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        WheelPicker wheel = dialog.findViewById(R.id.wp_data);
        // Calls the wheel's listener directly instead of scrolling it.
        wheel.getOnItemSelectedListener().onItemSelected(wheel, null, position);
        dialog.findViewById(R.id.tv_confirm).performClick();
    }

    /** Drags the slider to this share of its width. */
    private static void drag(View bar, float share) {
        long t = SystemClock.uptimeMillis();
        // Down and up at one point and time make a tap at that share of the width; on a 400 px
        // bar, 0.75 taps at x = 300.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, bar.getWidth() * share, bar.getHeight() / 2f, 0));
        }
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static View in(Activity a, int layout, int id) {
        // The same ids recur inside each included row, so the lookup starts at the row.
        return a.findViewById(layout).findViewById(id);
    }

    @Test
    public void airConditionerPanelDrivesTheDeviceAndFollowsItsReports() throws Exception {
        AirConditioner ac = new AirConditioner("u95-ac", "AA:09:01", null);
        TBDevice d = bind("13900009501", ac);
        RouterRuler.getInstance().startAirConditionActivity(home, d.getDeviceId());
        AirConditionActivity panel = opened(home, AirConditionActivity.class).get();
        // The device has not started yet, so the panel shows it offline with its controls off.
        assertEquals("The device is offline", text(panel.findViewById(R.id.tv_abnormal)));
        assertFalse(panel.findViewById(R.id.layout_power).isEnabled());

        start();
        Got.awaitMain(() -> panel.findViewById(R.id.layout_power).isEnabled());
        // Temperature stays off until the power is on.
        assertFalse(panel.findViewById(R.id.layout_temp).isEnabled());
        press(in(panel, R.id.layout_power, R.id.sw_right));
        Got.awaitMain(() -> panel.findViewById(R.id.layout_temp).isEnabled());
        assertEquals("1", ac.value("Power"));
        assertEquals("26", text(panel.findViewById(R.id.tv_setting_temp_value)));

        panel.findViewById(R.id.layout_temp).performClick();
        // Entry 4 of the temperature wheel is 24.
        choose(4);
        Got.awaitMain(() -> text(panel.findViewById(R.id.tv_setting_temp_value)).equals("24"));
        assertEquals("24", ac.value("Temperature_Set"));
        // Three quarters along the wind bar is fan speed 2; 0.6 along the up-down bar is louver 2,
        // shown as "Angle 2".
        drag(in(panel, R.id.layout_wind, R.id.seekbar), 0.75f);
        Got.awaitMain(() -> ac.value("Fan_Speed").equals("2"));
        drag(in(panel, R.id.layout_up_down_wind, R.id.seekbar), 0.6f);
        Got.awaitMain(() -> ac.value("louver").equals("2"));
        press(in(panel, R.id.layout_sleep, R.id.sw_right));
        Got.awaitMain(() -> ac.value("Sleeping").equals("1"));
        Got.awaitMain(() -> text(in(panel, R.id.layout_up_down_wind, R.id.tv_value_left)).equals("Angle 2"));

        // Dry mode shows the wind at low without sending it, and turns sleep off on the panel only.
        panel.findViewById(R.id.layout_mode).performClick();
        // Entry 2 of the mode wheel is Dry.
        choose(2);
        Got.awaitMain(() -> text(panel.findViewById(R.id.tv_current_mode)).equals("Mode:Dry"));
        assertEquals("Low", text(in(panel, R.id.layout_wind, R.id.tv_value_left)));
        assertFalse(panel.findViewById(R.id.layout_sleep).isEnabled());

        // 5 has bits 0 and 2 set, listed as faults E0 and E2.
        ac.report("Error_OR_Protect", 5);
        Got.awaitMain(() -> text(panel.findViewById(R.id.tv_abnormal)).equals("1.Fault E0 2.Fault E2 "));
        assertFalse(panel.findViewById(R.id.layout_mode).isEnabled());
        // During a fault the power control stays on while mode is off.
        assertTrue(panel.findViewById(R.id.layout_power).isEnabled());
        assertEquals("--", text(panel.findViewById(R.id.tv_setting_temp_value)));
        // Dry mode changed the wind and sleep only on the panel, so the device keeps fan speed 2
        // and sleep 1.
        assertEquals("2", ac.value("Fan_Speed"));
        assertEquals("1", ac.value("Sleeping"));
        ac.stop();
        Got.awaitMain(() -> text(panel.findViewById(R.id.tv_abnormal)).equals("The device is offline"));
        assertFalse(panel.findViewById(R.id.layout_power).isEnabled());
    }

    @Test
    public void refrigeratorPanelSetsTargetsModeAndLockAndShowsFaults() throws Exception {
        Refrigerator fridge = new Refrigerator("u95-fridge", "AA:09:02", null);
        TBDevice d = bind("13900009502", fridge);
        RouterRuler.getInstance().startRefrigeratorActivity(home, d.getDeviceId());
        RefrigeratorActivity panel = opened(home, RefrigeratorActivity.class).get();
        // The device has not started yet, so the panel shows it offline and the child lock is off.
        assertEquals("Offline", text(panel.findViewById(R.id.text_device_mode_value)));
        assertFalse(panel.findViewById(R.id.switch_child_lock).isEnabled());

        start();
        Got.awaitMain(() -> panel.findViewById(R.id.switch_child_lock).isEnabled());
        // Power saving is working mode 2; the panel shows a fridge target of 8 and locks its
        // slider, while the device keeps 5.
        panel.findViewById(R.id.bt_mode_power_saving).performClick();
        Got.awaitMain(() -> fridge.value("WorkingMode").equals("2"));
        Got.awaitMain(() -> text(panel.findViewById(R.id.text_freezing_chamber_value)).equals("-18.5"));
        assertEquals("Mode:Power saving", text(panel.findViewById(R.id.text_device_mode_value)));
        assertEquals("8", text(panel.findViewById(R.id.text_cold_closet_temp_set)));
        assertFalse(panel.findViewById(R.id.seek_cold_closet).isEnabled());
        assertEquals("5", fridge.value("FridgeTargetTemperature"));

        panel.findViewById(R.id.switch_child_lock).performClick();
        // The first click writes 0 and turns the mode buttons off; the second turns them back on.
        Got.awaitMain(() -> fridge.value("ChildLock").equals("0"));
        Got.awaitMain(() -> !panel.findViewById(R.id.bt_mode_handle).isEnabled());
        panel.findViewById(R.id.switch_child_lock).performClick();
        Got.awaitMain(() -> panel.findViewById(R.id.bt_mode_handle).isEnabled());
        panel.findViewById(R.id.bt_mode_handle).performClick();
        Got.awaitMain(() -> fridge.value("WorkingMode").equals("0"));
        Got.awaitMain(() -> text(panel.findViewById(R.id.text_device_mode_value)).equals("Mode:Manual"));
        assertEquals("Manual", text(panel.findViewById(R.id.bt_mode_handle)));
        // The slider's ends give the limits: fridge 2 at the left, freezer -14 at the right.
        drag(panel.findViewById(R.id.seek_cold_closet), 0f);
        Got.awaitMain(() -> fridge.value("FridgeTargetTemperature").equals("2"));
        drag(panel.findViewById(R.id.seek_freeze), 1f);
        Got.awaitMain(() -> fridge.value("FreezerTargetTemperature").equals("-14"));
        // Temperatures come in tenths: 41 shows as 4.1.
        fridge.report("FridgeTemperature", 41);
        Got.awaitMain(() -> text(panel.findViewById(R.id.text_cold_closet_value)).equals("4.1"));

        // Error 7 shows the open-door tip and turns the lock and freezer slider off.
        fridge.report("Error", 7);
        Got.awaitMain(() -> text(panel.findViewById(R.id.text_device_error_tip)).equals("The door is not closed"));
        assertFalse(panel.findViewById(R.id.switch_child_lock).isEnabled());
        assertFalse(panel.findViewById(R.id.seek_freeze).isEnabled());
        fridge.stop();
        // Offline clears the readings to "--".
        Got.awaitMain(() -> text(panel.findViewById(R.id.text_cold_closet_value)).equals("--"));
        assertEquals("Offline", text(panel.findViewById(R.id.text_device_mode_value)));
    }

    /** Sets the time on the timer screen's wheels, as a user turns them, and saves. */
    private static void save(Activity timing, int hour, int minute) {
        ((WheelPicker) timing.findViewById(R.id.wp_hour)).setSelectedItemPosition(hour);
        ((WheelPicker) timing.findViewById(R.id.wp_minute)).setSelectedItemPosition(minute);
        // The title bar's right button saves; the screen closes once the save is accepted.
        timing.findViewById(R.id.tv_right2).performClick();
        Got.awaitMain(timing::isFinishing);
    }

    /** Back on the list: it reloads until its first timer is at this time. */
    private static void back(ActivityController<?> list, String time) {
        // The list reloads when it resumes, so a pause and resume stands in for coming back.
        list.pause().resume();
        // tv_time is absent while the list is empty.
        Got.awaitMain(() -> list.get().findViewById(R.id.tv_time) != null && time.equals(text(list.get().findViewById(R.id.tv_time))));
    }

    @Test
    public void airConditionerTimersAreAddedEditedDeletedAndLimitedToTen() throws Exception {
        TBDevice d = bind("13900009503", new AirConditioner("u95-timer", "AA:09:03", null));
        RouterRuler.getInstance().startAirConditionActivity(home, d.getDeviceId());
        AirConditionActivity panel = opened(home, AirConditionActivity.class).get();
        start();
        Got.awaitMain(() -> panel.findViewById(R.id.layout_timer).isEnabled());
        panel.findViewById(R.id.layout_timer).performClick();
        ActivityController<ACTimerListActivity> list = opened(panel, ACTimerListActivity.class);
        list.get().findViewById(R.id.tv_add_timing).performClick();
        ACTimingActivity timing = opened(list.get(), ACTimingActivity.class).get();
        Got.awaitMain(() -> timing.findViewById(R.id.tv_value) != null);
        RecyclerView actions = timing.findViewById(R.id.rv_timing);
        // Row 0 is the power action; row 1 is temperature.
        Got.awaitMain(() -> actions.getChildCount() > 1);
        assertEquals("Temperature", text(actions.getChildAt(1).findViewById(R.id.tv_title)));
        ((View) timing.findViewById(R.id.tv_value).getParent()).performClick();
        // Entry 0 of the power wheel is "Turn on".
        choose(0);
        save(timing, 7, 30);
        back(list, "07:30");
        assertEquals("Turn on", text(list.get().findViewById(R.id.tv_state)));

        ((View) list.get().findViewById(R.id.tv_time).getParent().getParent()).performClick();
        ACTimingActivity edit = opened(list.get(), ACTimingActivity.class).get();
        Got.awaitMain(() -> "Turn on".equals(text(edit.findViewById(R.id.tv_value))));
        save(edit, 21, 0);
        back(list, "21:00");
        ((View) list.get().findViewById(R.id.tv_time).getParent().getParent()).performClick();
        ACTimingActivity delete = opened(list.get(), ACTimingActivity.class).get();
        delete.findViewById(R.id.tv_delete_timing).performClick();
        Got.awaitMain(delete::isFinishing);
        // Tasks are listed by the device uid, not its id.
        assertTrue(Got.ok(new Got<List<TaskEntity>>() {}, g -> TSmartApi.TSmartDevice().deviceTaskList("u95-timer", g)).isEmpty());

        for (int i = 0; i < 10; i++) {
            // Ten tasks straight through the cloud, each at 08:00 by the cron's seconds, minutes,
            // hours order, fill the list to its limit.
            DeviceTest.ok(g -> TSmartApi.TSmartDevice().deviceTaskSave("u95-timer", "0 0 8 * * ? *", "[{\"i\":2,\"t\":1,\"v\":0}]", 0, g));
        }
        back(list, "08:00");
        // An eleventh timer is refused: no screen opens and a dialog shows instead.
        list.get().findViewById(R.id.tv_add_timing2).performClick();
        assertNull(shadowOf(list.get()).peekNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Destroying the list dismisses its dialog.
        list.destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        device.stop();
    }

    @Test
    public void deviceTimersAndTheLinkageTimeConditionTheyReturn() throws Exception {
        TBDevice d = bind("13900009504", new AirConditioner("u95-timing", "AA:09:04", null));
        RouterRuler.getInstance().startTimingListActivity(home, d.getDeviceId(), d.getProductId(), false);
        ActivityController<TimingListActivity> list = opened(home, TimingListActivity.class);
        list.get().findViewById(R.id.tv_add_timing).performClick();
        TimingActivity timing = opened(list.get(), TimingActivity.class).get();
        Got.awaitMain(() -> timing.findViewById(R.id.tv_value) != null);
        ((View) timing.findViewById(R.id.tv_value).getParent()).performClick();
        choose(1);
        save(timing, 6, 45);
        back(list, "06:45");
        Got.awaitMain(() -> "开关: 关机".equals(text(list.get().findViewById(R.id.tv_state))));
        ((View) list.get().findViewById(R.id.tv_time).getParent().getParent()).performClick();
        TimingActivity edit = opened(list.get(), TimingActivity.class).get();
        Got.awaitMain(() -> "关机".equals(text(edit.findViewById(R.id.tv_value))));
        save(edit, 20, 15);
        back(list, "20:15");
        ((View) list.get().findViewById(R.id.tv_time).getParent().getParent()).performClick();
        TimingActivity delete = opened(list.get(), TimingActivity.class).get();
        delete.findViewById(R.id.tv_delete_timing).performClick();
        Got.awaitMain(delete::isFinishing);
        // After the delete the reloaded list is empty.
        list.pause().resume();
        Got.awaitMain(() -> list.get().findViewById(R.id.tv_time) == null);
        // Point 5 set to 24 at hour 5 shows as "05:00" and "Temperature: 24℃".
        DeviceTest.ok(g -> TSmartApi.TSmartDevice().deviceTaskSave("u95-timing", "0 0 5 * * ? *", "[{\"i\":5,\"t\":1,\"v\":24}]", 0, g));
        back(list, "05:00");
        assertEquals("Temperature: 24℃", text(list.get().findViewById(R.id.tv_state)));

        // In a linkage the timer is a time condition, handed back to the linkage screen.
        Intent linkage = new Intent().putExtra("isLinkage", true).putExtra("familyId", familyId);
        // In linkage mode the screen returns the time as a result, with request code 200, rather
        // than saving a task.
        RouterRuler.getInstance().startTimingActivity(home, 200, linkage.getExtras());
        TimingActivity add = opened(home, TimingActivity.class).get();
        save(add, 7, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        LinkageConditionEntity condition = shadowOf(add).getResultIntent().getParcelableExtra("action");
        // The condition's input is a cron with seconds, minutes and hours first: 07:00 gives "0 0
        // 7 ".
        assertEquals(1, condition.getInputType());
        assertTrue(condition.getInputValue().startsWith("0 0 7 "));
        // Opened with that condition, the hour wheel starts at 7.
        TimingActivity change = Robolectric.buildActivity(TimingActivity.class, linkage.putExtra("linkage_condition", condition)).setup().get();
        assertEquals(7, ((WheelPicker) change.findViewById(R.id.wp_hour)).getCurrentItemPosition());
        save(change, 22, 30);
        LinkageConditionEntity changed = shadowOf(change).getResultIntent().getParcelableExtra("action");
        // Editing keeps the condition's id; 22:30 gives "0 30 22 ".
        assertEquals(condition.getId(), changed.getId());
        assertTrue(changed.getInputValue().startsWith("0 30 22 "));
    }
}
