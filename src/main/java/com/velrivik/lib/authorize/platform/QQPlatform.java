package com.velrivik.lib.authorize.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.velrivik.lib.authorize.entity.QQUserInfo;
import com.velrivik.lib.authorize.interfaces.IAuthorizeLoginCallback;
import com.velrivik.lib.authorize.interfaces.IAuthorizePlatform;

import org.json.JSONObject;

/**
 * QQ login through the QQ open SDK.
 */
public class QQPlatform implements IAuthorizePlatform {
    private final Context context;
    private final Tencent tencent;
    /**
     * onActivityResult hands QQ's result to the listener of the latest doAuthorize.
     */
    private IUiListener listener;

    public QQPlatform(Context context, String appId) {
        this.context = context;
        this.tencent = Tencent.createInstance(appId, context);
    }

    @Override
    public boolean isClientValid() {
        return tencent.isQQInstalled(context);
    }

    @Override
    public void doAuthorize(Activity activity, IAuthorizeLoginCallback callback) {
        listener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                // optString returns "" for a missing key instead of throwing.
                JSONObject json = (JSONObject) response;
                callback.onComplete(new QQUserInfo(json.optString("openid"), json.optString("access_token"),
                        json.optString("nickname"), json.optString("figureurl_qq_2")));
            }

            @Override
            public void onError(UiError error) {
                callback.onError(error.errorCode, error.errorMessage);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        };
        // Requests the "all" scope.
        tencent.login(activity, "all", listener);
    }

    @Override
    public void removeAccount() {
        // Ends the QQ SDK session, so the next login asks the user again.
        tencent.logout(context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ returns its login to the activity; without this call the listener is never invoked.
        Tencent.onActivityResultData(requestCode, resultCode, data, listener);
    }
}
