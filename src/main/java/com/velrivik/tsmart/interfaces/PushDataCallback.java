package com.velrivik.tsmart.interfaces;

import android.content.Context;

import com.velrivik.tsmart.TBPushMessage;

import java.util.Map;

/**
 * What TSmartPush hands on from the push channel: pass-through messages, notifications as they
 * arrive (in the background or in the app) and a notification the user opened.
 */
public interface PushDataCallback {

    void onMessage(Context context, TBPushMessage message);

    void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    /**
     * Unlike onNotification, this also hands on openType, openActivity and openUrl of a
     * notification received while the app is running.
     */
    void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap,
                                     int openType, String openActivity, String openUrl);

    void onNotificationOpened(Context context, String title, String summary, Map<String, String> extraMap);
}
