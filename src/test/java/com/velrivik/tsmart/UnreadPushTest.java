package com.velrivik.tsmart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.sdk.android.push.PushService;
import com.velrivik.base.bean.XgEvent;
import com.velrivik.base.constant.Constant;
import com.velrivik.base.utils.RouterRuler;
import com.velrivik.base.utils.RouterRulerTest;
import com.velrivik.messagecenter.push.PushManager;
import com.velrivik.messagecenter.ui.MessageCenterActivity;
import com.velrivik.messagecenter.ui.MessageTransferActivity;
import com.velrivik.tsmart.user.ui.fragment.FragmentMine;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Map;

/** A pushed device message lights the unread dot of the mine tab, and opening it lands on the message centre. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.velrivik.base.BaseApplication.class)
public class UnreadPushTest {

    /**
     * Starts at -1 so the first wait passes only once a count of 0 has arrived. Volatile because
     * EventBus delivers on the posting thread by default, not the one that waits.
     */
    private volatile int unread = -1;

    @Subscribe
    public void onEvent(XgEvent event) {
        if (Constant.TAG_FOR_UNREAD_MESSAGE.equals(event.getAction())) unread = event.getIntArg();
    }

    @Test
    public void pushedMessageLightsTheDotAndOpensTheCentre() throws Exception {
        Application app = SdkHarness.start();
        RouterRuler.getInstance().init(app, true);
        RouterRulerTest.registerLikeThePlugin("Root$$arouterapi", "Providers$$arouterapi", "Root$$messagecenter");
        String deviceId = SceneLinkageTest.bindLamp(DeviceTest.family("13900008501"), "u85-lamp");
        // Registered before FragmentMine is added, so its first unread count is not missed.
        EventBus.getDefault().register(this);
        ActivityController<FragmentActivity> hostScreen = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity host = hostScreen.get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentMine()).commitNow();
        Got.awaitMain(() -> unread == 0);

        PushManager.getInstance().init(app);
        TSmartPush.instance().MiPushRegister(app, "MI_PUSH_APP_ID", "MI_PUSH_APP_KEY");
        TSmartPush.instance().setChannelName("TSmart");
        // Runs what init and registration posted to the main looper before any message is sent.
        shadowOf(Looper.getMainLooper()).idle();
        // The message is stored before the notification is delivered, so a count fetched after the
        // notification includes it.
        SdkHarness.cloud.postMessage("device", deviceId, "Alert", "Lamp overheated");
        PushService.deliverNotification("Alert", "Lamp overheated", Map.of("msgType", "1"));
        Got.awaitMain(() -> unread == 1);

        // Assumes the pushed alert is the only notification posted.
        shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageTransferActivity.class.getName(), opened.getComponent().getClassName());
        MessageTransferActivity transfer = Robolectric.buildActivity(MessageTransferActivity.class, opened).setup().get();
        SmartTest.opened(transfer, MessageCenterActivity.class);
        EventBus.getDefault().unregister(this);
        hostScreen.pause().stop().destroy(); // FragmentMine leaves EventBus
    }
}
