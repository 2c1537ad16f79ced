package com.velrivik.tsmart;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.alibaba.sdk.android.push.PushService;
import com.velrivik.tsmart.interfaces.ICloudPushManager;
import com.velrivik.tsmart.interfaces.ICloudUserManager;
import com.velrivik.tsmart.interfaces.PushDataCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's push channel (Aliyun push, with the phone vendors' channels as helpers): registers the
 * phone, creates the notification channel, shows the notifications the channel sends on it and
 * hands messages, notifications and opened notifications to the app's PushDataCallback.
 */
public class TSmartPush implements ICloudPushManager {
    private static final String CHANNEL_ID = "tsmart_push";
    private static final String ACTION_OPENED = "com.velrivik.tsmart.push.NOTIFICATION_OPENED";
    /**
     * Created on the first call to instance(); OpenedReceiver reaches the settings through it.
     */
    private static TSmartPush instance;

    private Context context;
    private String deviceId;
    /**
     * True by default, so the alias is bound locally unless the app turns this off.
     */
    private boolean localBindTag = true;
    private String popWindow;
    private String channelName;
    private PushDataCallback pushDataCallback;
    private ICloudUserManager cloudUserManager;
    /**
     * Counts the notifications this process has shown; each one gets the next number.
     */
    private int notifyId;

    private final PushService.Receiver receiver = new PushService.Receiver() {
        @Override
        public void onMessage(Context context, String title, String content) {
            // Pass-through messages are never shown here; with no callback set they are dropped.
            if (pushDataCallback != null) {
                pushDataCallback.onMessage(context, new TBPushMessage(title, content));
            }
        }

        @Override
        public void onNotification(Context context, String title, String summary, Map<String, String> extras) {
            // Shown whether or not a callback is set; the callback hears about it as well.
            showNotification(title, summary, extras);
            if (pushDataCallback != null) {
                pushDataCallback.onNotification(context, title, summary, extras);
            }
        }
    };

    private TSmartPush() {
    }

    public static synchronized TSmartPush instance() {
        if (instance == null) {
            instance = new TSmartPush();
        }
        return instance;
    }

    public void setPushDataCallback(PushDataCallback callback) {
        this.pushDataCallback = callback;
    }

    /** True: bindTag binds the user's alias on the push channel; false: the cloud binds it. */
    public void setLocalBindTag(boolean localBindTag) {
        this.localBindTag = localBindTag;
    }

    /** Creates the notification channel that the push notifications are shown on, once a register method has given the context. */
    public void setChannelName(String name) {
        this.channelName = name;
        // Channels exist only from API 26. Creating the channel again with the same id keeps one
        // channel and updates its name.
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH));
        }
    }

    /** The activity that opens a notification the phone vendor's channel showed. */
    public void setPopWindow(String activityClassName) {
        this.popWindow = activityClassName;
    }

    private void register(Context ctx) {
        // Uses the application context, so the singleton holds no Activity.
        context = ctx.getApplicationContext();
        // A name set before any register call gets its channel now.
        if (channelName != null) {
            setChannelName(channelName);
        }
        PushService.register(context, receiver, token -> {
            deviceId = token;
            // The alias is bound when the token arrives, but only while a user is logged in over
            // HTTP.
            if (cloudUserManager != null && cloudUserManager.isHttpLogin()) {
                bindTag();
            }
        });
    }

    /**
     * Needs the context from a register method, and runs for every notification the channel
     * delivers.
     */
    private void showNotification(String title, String summary, Map<String, String> extras) {
        Intent opened = new Intent(ACTION_OPENED).setClass(context, OpenedReceiver.class)
                .putExtra("title", title).putExtra("summary", summary).putExtra("extraMap", new HashMap<>(extras));
        // The number is both the notification id and the PendingIntent request code. With one
        // shared code, FLAG_UPDATE_CURRENT would give every earlier notification the latest
        // extras. The first notification gets 1 and the second gets 2.
        int id = ++notifyId;
        PendingIntent open = PendingIntent.getBroadcast(context, id, opened,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        context.getSystemService(NotificationManager.class).notify(id, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(summary)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }

    /** The user opened a notification the channel showed: the app hears it, else the pop-up opens. */
    public static class OpenedReceiver extends BroadcastReceiver {
        @Override
        @SuppressWarnings("unchecked")
        public void onReceive(Context context, Intent intent) {
            // Uses the settings of this process's singleton. With neither a callback nor a pop-up
            // set, the tap only dismisses the notification.
            TSmartPush push = instance();
            if (push.pushDataCallback != null) {
                push.pushDataCallback.onNotificationOpened(context, intent.getStringExtra("title"),
                        intent.getStringExtra("summary"), (Map<String, String>) intent.getSerializableExtra("extraMap"));
            } else if (push.popWindow != null) {
                // The same intent is reused so that title, summary and extraMap reach the
                // activity. Its action is cleared, and NEW_TASK is needed to start an activity
                // from a receiver.
                context.startActivity(intent.setClassName(context, push.popWindow).setAction(null)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }

    /**
     * Every vendor entry point does the same register; the ids and keys passed in are not used.
     */
    @Override
    public void MiPushRegister(Context context, String appId, String appKey) {
        register(context);
    }

    @Override
    public void HuaWeiRegister(Application context) {
        register(context);
    }

    @Override
    public void VivoRegister(Context context) {
        register(context);
    }

    @Override
    public void OppoRegister(Context context, String appKey, String appSecret) {
        register(context);
    }

    @Override
    public void GcmRegister(Context context, String appId, String SenderId) {
        register(context);
    }

    @Override
    public void MeizuRegister(Context context, String appId, String appKey) {
        register(context);
    }

    @Override
    public void bindTag() {
        // Binds the logged-in user's id as the account alias, only while binding is local.
        if (localBindTag && cloudUserManager != null && cloudUserManager.loginUser() != null) {
            PushService.bindAccount(cloudUserManager.loginUser().getUserId());
        }
    }

    @Override
    public void unbindTag() {
        if (localBindTag) {
            PushService.unbindAccount();
        }
    }

    @Override
    public void turnOnPushChannel() {
        PushService.turnOn(true);
    }

    @Override
    public void turnOffPushChannel() {
        PushService.turnOn(false);
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public boolean isHasRegister() {
        // Registered means the channel has delivered a token.
        return deviceId != null;
    }

    @Override
    public void setCloudUserManager(ICloudUserManager cloudUserManager) {
        this.cloudUserManager = cloudUserManager;
    }

    @Override
    public String getChannelId() {
        return CHANNEL_ID;
    }
}
