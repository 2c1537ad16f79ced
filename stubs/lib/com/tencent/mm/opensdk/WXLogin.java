// Stand-in for the WeChat open SDK's login and the WeChat app behind it (a sign-in service). The
// served SDK (com.tencent.mm.opensdk:wechat-sdk-android) lets only the signed WeChat app answer,
// which no test or try can have. Login answers as the WeChat app would for the account that a
// test's or try's own call signs in with (signIn), and "cancelled" while none is signed in. The
// answer is posted to the main thread, as the WeChat app's return is.
package com.tencent.mm.opensdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class WXLogin {
    private static String[] account;

    /** The answer of a login: the user's openid, access token, nickname and head image URL. */
    public interface Listener {
        void onComplete(String openId, String token, String nickname, String headImage);

        void onError(int code, String msg);

        void onCancel();
    }

    /** The account the WeChat app is signed in with; a null openId signs it out. */
    public static synchronized void signIn(String openId, String token, String nickname, String headImage) {
        account = openId == null ? null : new String[]{openId, token, nickname, headImage};
    }

    public boolean isWXAppInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void login(Activity activity, Listener listener) {
        final String[] answer;
        synchronized (WXLogin.class) {
            answer = account;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (answer == null) {
                listener.onCancel();
            } else {
                listener.onComplete(answer[0], answer[1], answer[2], answer[3]);
            }
        });
    }
}
