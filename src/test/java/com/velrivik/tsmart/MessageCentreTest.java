package com.velrivik.tsmart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.velrivik.base.utils.RouterRuler;
import com.velrivik.base.utils.RouterRulerTest;
import com.velrivik.base.view.xrecycler.XRecyclerView;
import com.velrivik.messagecenter.ui.MessageCenterActivity;
import com.velrivik.messagecenter.ui.MessageListActivity;
import com.velrivik.messagecenter.ui.MessageSettingActivity;
import com.velrivik.tsmart.cloud.entity.MessageEntity;
import com.velrivik.tsmart.interfaces.TSmartApi;
import com.velrivik.tsmart.messagecenter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

/** The message centre, reached by its route: unread dots, a list read, trimmed and paged on, the push switch. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.velrivik.base.BaseApplication.class)
public class MessageCentreTest {

    /**
     * Reads the first page of 50, which holds all 22 lamp messages at once, and counts those whose
     * read flag equals read.
     */
    private static int count(String deviceId, int read) {
        Page<MessageEntity> page = new Page<MessageEntity>() {};
        TSmartApi.TSmartMessage().deviceMessageList(deviceId, 1, 50, null, page);
        return (int) page.ok().stream().filter(m -> m.getIsRead() == read).count();
    }

    @Test
    public void rowsShowUnreadListsAreReadAndTrimmedAndTheSwitchIsSaved() throws Exception {
        // The router is started on the harness application before the route tables are registered
        // and before any route is followed.
        RouterRuler.getInstance().init(SdkHarness.start(), true);
        // Without these tables startMessageCenterActivity has no route to the message centre
        // screens.
        RouterRulerTest.registerLikeThePlugin("Root$$arouterapi", "Providers$$arouterapi", "Root$$messagecenter");
        String familyId = DeviceTest.family("13900008101");
        String deviceId = SceneLinkageTest.bindLamp(familyId, "u8-lamp2");
        SdkHarness.cloud.postMessage("family", familyId, "New member", "Lucy joined Home");
        // Posted oldest first, so "Alert 21" is the oldest; 22 messages are more than the list's
        // first page, so "Alert 21" is reached only by paging.
        for (int i = 21; i >= 0; i--) SdkHarness.cloud.postMessage("device", deviceId, "Alert " + i, "Lamp " + i);
        DeviceTest.addAirConditioner(); // a second device with unread messages: each dot shows, whichever answers last
        SdkHarness.cloud.postMessage("device", DeviceTest.bind(familyId, "u8-ac2"), "Filter", "Clean the filter");

        Activity mine = Robolectric.buildActivity(Activity.class).setup().get();
        RouterRuler.getInstance().startMessageCenterActivity(mine);
        MessageCenterActivity centre = SmartTest.opened(mine, MessageCenterActivity.class);
        View root = centre.getWindow().getDecorView();
        View family = (View) SmartTest.find(root, centre.getString(R.string.message_center_family_message)).getParent();
        // The dots are set once each list answers, so every row is waited on rather than read at
        // once.
        Got.awaitMain(() -> family.findViewById(R.id.v_unread_dot).getVisibility() == View.VISIBLE);
        View lamp = SmartTest.row(root, "Lamp");
        Got.awaitMain(() -> lamp.findViewById(R.id.v_unread_dot).getVisibility() == View.VISIBLE);
        View ac = SmartTest.row(root, "Air conditioner");
        Got.awaitMain(() -> ac.findViewById(R.id.v_unread_dot).getVisibility() == View.VISIBLE);

        lamp.performClick();
        MessageListActivity list = SmartTest.opened(centre, MessageListActivity.class);
        View rows = list.getWindow().getDecorView();
        SmartTest.row(rows, "Alert 1");
        // Opening the lamp's list marks all 22 of its messages read.
        Got.awaitMain(() -> count(deviceId, 1) == 22);
        // The title bar's right button turns on selection, which shows the select mark on each
        // row.
        list.findViewById(com.velrivik.base.R.id.tv_right2).performClick();
        Got.awaitMain(() -> SmartTest.row(rows, "Alert 1").findViewById(R.id.tv_message_select).getVisibility() == View.VISIBLE);
        SmartTest.row(rows, "Alert 1").findViewById(R.id.tv_message_select).performClick();
        list.findViewById(R.id.tv_delete_message_on_footer).performClick();
        // One of the 22 read messages is gone, so 21 remain.
        Got.awaitMain(() -> count(deviceId, 1) == 21);
        Got.awaitMain(() -> SmartTest.find(rows, "Alert 1") == null && SmartTest.find(rows, "Alert 2") != null);
        XRecyclerView more = list.findViewById(com.velrivik.base.R.id.xrv_list_content_container);
        more.scrollToPosition(more.getAdapter().getItemCount() - 1); // pulled up to the end: page 2 holds the oldest
        // Lets the scroll lay out before the idle state is reported.
        shadowOf(Looper.getMainLooper()).idle();
        // scrollToPosition leaves the scroll state unchanged, so the idle notice that asks for the
        // next page is sent by hand.
        more.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        SmartTest.row(rows, "Alert 21");

        // The centre's own right button opens the settings.
        centre.findViewById(com.velrivik.base.R.id.tv_right2).performClick();
        MessageSettingActivity settings = SmartTest.opened(centre, MessageSettingActivity.class);
        Switch push = settings.findViewById(R.id.switch_family_message);
        // The switch is checked only after the settings have loaded.
        Got.awaitMain(push::isChecked);
        push.performClick();
        // The click is written back under key "2", the key the family switch uses, and reads back
        // as 1.
        Got.awaitMain(() -> Integer.valueOf(1).equals(Got.ok(new Got<Map<String, Integer>>() {},
                g -> TSmartApi.TSmartMessage().getMessageSwitch(g)).get("2")));
    }
}
