// Stand-in for the QQ open SDK and the QQ app behind it (a sign-in service, not served by any
// registry). Login answers as the QQ app would for the account that a test's or try's own call
// signs in with (signIn), and "cancelled" while none is signed in. The answer is posted to the
// main thread, as the QQ app's return is; nothing comes back through onActivityResultData.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private static JSONObject account;

    /**
     * The appId is ignored here, while the QQ SDK logs in under that app.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** The account the QQ app is signed in with; null signs it out. */
    public static synchronized void signIn(String openId, String token, String nickname, String headImage) {
        try {
            account = openId == null ? null : new JSONObject().put("openid", openId).put("access_token", token)
                    .put("nickname", nickname).put("figureurl_qq_2", headImage);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The scope is ignored here, while the QQ SDK asks for those permissions.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        final JSONObject answer;
        synchronized (Tencent.class) {
            answer = account;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (answer == null) {
                listener.onCancel();
            } else {
                listener.onComplete(answer);
            }
        });
        return 0;
    }

    /** The stand-in keeps no session on the app's side: each login asks the QQ app again. */
    public void logout(Context context) {
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
