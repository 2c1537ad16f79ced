package com.velrivik.tsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.velrivik.base.BaseApplication;
import com.velrivik.messagecenter.entity.TBPushMessageBodyEntity;
import com.velrivik.messagecenter.push.PushManager;
import com.velrivik.messagecenter.ui.MessageTransferActivity;
import com.velrivik.tsmart.interfaces.TSmartApi;

import com.alibaba.sdk.android.push.PushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

/** Push as MyApp sets it up: a notification from the channel, opened, and the invitation in it accepted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class PushTest {

    @Test
    public void openedFamilyInvitationIsAccepted() throws Exception {
        Application app = SdkHarness.start();
        // The invitee is signed up first so it exists; the inviter signs in last and owns the new
        // family.
        AccountTest.signIn("13900009002");
        AccountTest.signIn("13900009001");
        String familyId = FamilyTest.newFamily("Home").getId();
        String inviteId = DeviceTest.ok(g -> TSmartApi.TSmartFamily().accountAddMember(familyId, "13900009002", "Bob", 1, g))
                .get("inviteId").getAsString();
        // The invitee is the one who receives and opens the push.
        FamilyTest.login("13900009002");

        PushManager.getInstance().init(app);
        TSmartPush push = TSmartPush.instance();
        push.MiPushRegister(app, "MI_PUSH_APP_ID", "MI_PUSH_APP_KEY");
        push.setChannelName("TSmart");
        // Registration and channel setup finish on the main looper before anything is delivered.
        shadowOf(Looper.getMainLooper()).idle();
        PushService.deliverNotification("Family invitation", "Alice invites you to Home",
                Map.of("id", inviteId, "msgType", "0"));
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        // The notification's channel must exist and be the one TSmartPush created.
        assertNotNull(manager.getNotificationChannel(shown.getChannelId()));
        assertEquals(push.getChannelId(), shown.getChannelId());
        // Sending the content intent stands in for the user tapping the notification.
        shown.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageTransferActivity.class.getName(), opened.getComponent().getClassName());

        // The transfer screen, built from the started intent, asks to accept; confirming must mark
        // the family as joined.
        Robolectric.buildActivity(MessageTransferActivity.class, opened).setup();
        ShadowDialog.getLatestDialog().findViewById(com.velrivik.base.R.id.text_confirm).performClick();
        Got.awaitMain(() -> FamilyTest.families().get(0).getFlag() == 1);
    }

    /**
     * Pass-through messages are shown by the app on the same channel; each opens its own message,
     * through an immutable PendingIntent (required from Android 12).
     */
    @Test
    public void passThroughMessagesOpenTheirOwnText() throws Exception {
        Application app = SdkHarness.start();
        PushManager.getInstance().init(app);
        TSmartPush.instance().HuaWeiRegister(app);
        TSmartPush.instance().setChannelName("TSmart");
        for (String text : new String[]{"Clean the filter", "Door left open"}) {
            PushService.deliverMessage("Fridge", text);
            // Each message is posted before the next arrives.
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // ids are whole seconds: the two may share one, and the list is not in posting order
        Notification last = shown.stream().filter(n -> "Door left open".equals(shadowOf(n).getContentText())).findFirst().get();
        assertEquals(TSmartPush.instance().getChannelId(), last.getChannelId());
        assertTrue((shadowOf(last.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
        // The saved intent must carry its own message, not another's.
        Intent open = shadowOf(last.contentIntent).getSavedIntent();
        assertEquals("Door left open", ((TBPushMessageBodyEntity) open.getSerializableExtra("PUSH_MESSAGE")).getText());
    }
}
