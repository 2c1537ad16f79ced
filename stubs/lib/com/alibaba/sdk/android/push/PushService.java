// Plain stand-in for the Aliyun push SDK and its Xiaomi and Huawei helper channels, which no
// registry serves. It holds what the phone and the vendor's push server would: registration answers
// a device token; a message or notification that a test or try hands to deliverMessage or
// deliverNotification reaches the registered receiver on the main thread, as the vendor delivers
// it, while the channel is on. Only the members that com.velrivik.tsmart.TSmartPush calls.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class PushService {

    /** What the SDK hands on: pass-through messages and notifications with their extra fields. */
    public interface Receiver {
        void onMessage(Context context, String title, String content);

        void onNotification(Context context, String title, String summary, Map<String, String> extras);
    }

    public interface RegisterCallback {
        void onSuccess(String deviceToken);
    }

    private static Context context;
    private static Receiver receiver;
    private static String deviceToken;
    private static String account;
    private static boolean on = true;
    private static final Handler main = new Handler(Looper.getMainLooper());

    private PushService() {
    }

    /** Registers this phone (through whichever vendor's channel); one token a phone. */
    public static void register(Context ctx, Receiver r, RegisterCallback callback) {
        context = ctx.getApplicationContext();
        receiver = r;
        if (deviceToken == null) {
            deviceToken = UUID.randomUUID().toString().replace("-", "");
        }
        main.post(() -> callback.onSuccess(deviceToken));
    }

    public static void bindAccount(String alias) {
        account = alias;
    }

    public static void unbindAccount() {
        account = null;
    }

    public static void turnOn(boolean channelOn) {
        on = channelOn;
    }

    /** The vendor's server sends a pass-through message; false when nothing receives it. */
    public static boolean deliverMessage(String title, String content) {
        if (receiver == null || !on) {
            return false;
        }
        main.post(() -> receiver.onMessage(context, title, content));
        return true;
    }

    /** The vendor's server sends a notification with its extra fields; false when nothing receives it. */
    public static boolean deliverNotification(String title, String summary, Map<String, String> extras) {
        if (receiver == null || !on) {
            return false;
        }
        Map<String, String> copy = new HashMap<>(extras);
        main.post(() -> receiver.onNotification(context, title, summary, copy));
        return true;
    }
}
