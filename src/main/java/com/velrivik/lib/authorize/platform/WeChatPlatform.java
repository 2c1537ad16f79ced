package com.velrivik.lib.authorize.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.WXLogin;
import com.velrivik.lib.authorize.entity.WeChatUserInfo;
import com.velrivik.lib.authorize.interfaces.IAuthorizeLoginCallback;
import com.velrivik.lib.authorize.interfaces.IAuthorizePlatform;

/**
 * WeChat login through the WeChat open SDK's login.
 */
public class WeChatPlatform implements IAuthorizePlatform {
    private final Context context;
    private final WXLogin login = new WXLogin();

    public WeChatPlatform(Context context) {
        this.context = context;
    }

    @Override
    public boolean isClientValid() {
        return login.isWXAppInstalled(context);
    }

    @Override
    public void doAuthorize(Activity activity, IAuthorizeLoginCallback callback) {
        login.login(activity, new WXLogin.Listener() {
            @Override
            public void onComplete(String openId, String token, String nickname, String headImage) {
                callback.onComplete(new WeChatUserInfo(openId, token, nickname, headImage));
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }

    /** WeChat keeps no session on the app's side: each authorisation asks the WeChat app again. */
    @Override
    public void removeAccount() {
    }

    /** WeChat answers through its listener, not by activity result. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
