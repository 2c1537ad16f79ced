package com.velrivik.base.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velrivik.base.BaseApplication;

/**
 * Shows a cloud error as a toast: the localized text error_&lt;code&gt; when the app has one, else
 * the message that came with the error. Callers run on HTTP threads, so the toast is posted.
 */
public class CloudErrorDes {

    public static void showErrorDes(int code, String msg) {
        final Context context = BaseApplication.baseApp;
        // getIdentifier returns 0 when no string error_<code> exists, for example error_1001 for
        // code 1001. The server message is used then.
        int id = context.getResources().getIdentifier("error_" + code, "string", context.getPackageName());
        final String text = id != 0 ? context.getString(id) : msg;
        // Toasts need the main looper, so posting there lets HTTP threads call this.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SingleToast.show(context, text);
            }
        });
    }
}
