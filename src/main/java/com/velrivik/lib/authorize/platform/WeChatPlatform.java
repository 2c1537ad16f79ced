package com.velrivik.lib.authorize.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velrivik.lib.authorize.entity.WeChatUserInfo;
import com.velrivik.lib.authorize.interfaces.IAuthorizeLoginCallback;
import com.velrivik.lib.authorize.interfaces.IAuthorizePlatform;
import com.velrivik.lib.httplib.http.impl.HttpTask;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * WeChat login through the WeChat open SDK: the WeChat app answers the auth request with a code
 * at {@code <package>.wxapi.WXEntryActivity}, which hands it to {@link #handleIntent}; the code is
 * then exchanged at WeChat's OAuth API for the token, the openid and the profile.
 */
public class WeChatPlatform implements IAuthorizePlatform, IWXAPIEventHandler {
    /** WeChat's OAuth API; a setting points it elsewhere (setApiHost). */
    private static String apiHost = "https://api.weixin.qq.com";

    private final IWXAPI api;
    private final String appId;
    private final String appSecret;
    private final Handler main = new Handler(Looper.getMainLooper());
    private IAuthorizeLoginCallback callback;

    public WeChatPlatform(Context context, String appId, String appSecret, boolean checkSignature) {
        this.appId = appId;
        this.appSecret = appSecret;
        api = WXAPIFactory.createWXAPI(context, appId, checkSignature);
        // The app id must be registered with WeChat before sendReq.
        api.registerApp(appId);
    }

    public static void setApiHost(String host) {
        apiHost = host;
    }

    @Override
    public boolean isClientValid() {
        return api.isWXAppInstalled();
    }

    @Override
    public void doAuthorize(Activity activity, IAuthorizeLoginCallback callback) {
        // Only the latest callback is kept. A second doAuthorize before WeChat answers replaces
        // the first, which then hears nothing.
        this.callback = callback;
        SendAuth.Req req = new SendAuth.Req();
        // The snsapi_userinfo scope is what allows the later /sns/userinfo call.
        req.scope = "snsapi_userinfo";
        req.state = "login";
        api.sendReq(req);
    }

    /** WeChat keeps no session on the app's side: each authorisation asks the WeChat app again. */
    @Override
    public void removeAccount() {
    }

    /** WeChat answers through WXEntryActivity, not by activity result. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** The WeChat app's answer, as WXEntryActivity receives it. */
    public boolean handleIntent(Intent intent) {
        return api.handleIntent(intent, this);
    }

    public void release() {
        api.unregisterApp();
        api.detach();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // The callback is taken and cleared before anything else, so each authorisation is
        // answered at most once.
        IAuthorizeLoginCallback cb = callback;
        callback = null;
        if (cb == null || !(resp instanceof SendAuth.Resp)) {
            return;
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            cb.onCancel();
        } else if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            cb.onError(resp.errCode, resp.errStr);
        } else {
            String code = ((SendAuth.Resp) resp).code;
            // The network exchange runs off the main thread; every result is posted back through
            // the main handler.
            new Thread(() -> fetchUser(code, cb)).start();
        }
    }

    private void fetchUser(String code, IAuthorizeLoginCallback cb) {
        try {
            JSONObject token = get("/sns/oauth2/access_token?appid=" + enc(appId) + "&secret=" + enc(appSecret)
                    + "&code=" + enc(code) + "&grant_type=authorization_code");
            // An error in the token answer is passed on as the user answer, so the errcode branch
            // below reports it.
            JSONObject user = token.has("errcode") ? token : get("/sns/userinfo?access_token="
                    + enc(token.getString("access_token")) + "&openid=" + enc(token.getString("openid")));
            if (user.has("errcode")) {
                main.post(() -> cb.onError(user.optInt("errcode"), user.optString("errmsg")));
            } else {
                // The openid comes from userinfo; the token comes from the first answer.
                WeChatUserInfo info = new WeChatUserInfo(user.getString("openid"), token.getString("access_token"),
                        user.optString("nickname"), user.optString("headimgurl"));
                main.post(() -> cb.onComplete(info));
            }
        } catch (Exception e) {
            // Any failure here (network, HTTP error, missing key or bad JSON) is reported as -1.
            // The message may be null.
            main.post(() -> cb.onError(-1, e.getMessage()));
        }
    }

    private static JSONObject get(String path) throws Exception {
        // apiHost is read on every request, so setApiHost affects all later exchanges.
        HttpURLConnection conn = (HttpURLConnection) new URL(apiHost + path).openConnection();
        try {
            // For an HTTP error status getInputStream throws, and fetchUser reports that as -1.
            return new JSONObject(HttpTask.readAll(conn.getInputStream()));
        } finally {
            conn.disconnect();
        }
    }

    private static String enc(String value) throws Exception {
        // A null value throws here, which fetchUser reports as -1.
        return URLEncoder.encode(value, "UTF-8");
    }
}
