/*
 * Wraps the account cloud service: login by password, code, refresh token or third-party identity,
 * profile edits, verification codes, domain lookup and account deletion, each built as a parameter
 * map posted through the BaseApi helpers. All logins share one path: the token reply goes to
 * getLoginCallback, which stores the tokens and calls refreshUserInfo in mode 0, whose success
 * persists the user and ends in doLoginSuccess, while any failure ends in doLoginFail. The
 * signed-in user lives in tbUser, mirrored to the TBUser table, and the server domains fetched
 * before login are cached per user id and host type so init can re-point the hosts on the next
 * start. init must run first, since the token callbacks do nothing while init is false, and the
 * MQTT and push managers are told when a login succeeds or fails.
 */
package com.velrivik.tsmart.cloud;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.velrivik.lib.httplib.http.IHttpBaseTask;
import com.velrivik.lib.httplib.http.impl.HttpClient;
import com.velrivik.lib.httplib.http.impl.HttpTask;
import com.velrivik.tsmart.cloud.db.DaoManager;
import com.velrivik.tsmart.cloud.entity.AdEntity;
import com.velrivik.tsmart.cloud.entity.CountryEntity;
import com.velrivik.tsmart.cloud.entity.DomainEntity;
import com.velrivik.tsmart.cloud.entity.MaintainEntity;
import com.velrivik.tsmart.cloud.entity.ModifyUserInfo;
import com.velrivik.tsmart.cloud.entity.ProtocolDetailEntity;
import com.velrivik.tsmart.cloud.entity.RegionInfo;
import com.velrivik.tsmart.cloud.entity.SetupNetEntity;
import com.velrivik.tsmart.cloud.entity.SlideVerificationCodeEntity;
import com.velrivik.tsmart.cloud.entity.TBUser;
import com.velrivik.tsmart.cloud.entity.ThirdUserInfo;
import com.velrivik.tsmart.cloud.entity.UserGuideData;
import com.velrivik.tsmart.cloud.entity.VerificationCodeType;
import com.velrivik.tsmart.cloud.entity.cache.DomainListCache;
import com.velrivik.tsmart.cloud.entity.cache.DomainListCacheDao;
import com.velrivik.tsmart.interfaces.AccountKickCallback;
import com.velrivik.tsmart.interfaces.HttpBaseParam;
import com.velrivik.tsmart.interfaces.HttpFormatCallback;
import com.velrivik.tsmart.interfaces.HttpPageDataCallback;
import com.velrivik.tsmart.interfaces.ICloudMqttManager;
import com.velrivik.tsmart.interfaces.ICloudPushManager;
import com.velrivik.tsmart.interfaces.ITBUser;
import com.velrivik.tsmart.interfaces.ITSmartUser;
import com.velrivik.tsmart.interfaces.TSmartApi;
import com.velrivik.tsmart.interfaces.TSmartEnvironment;
import com.velrivik.tsmart.utils.AppLanguageUtils;
import com.velrivik.tsmart.utils.Base64Util;
import com.velrivik.tsmart.utils.HttpToken;
import com.velrivik.tsmart.utils.MD5;
import com.velrivik.tsmart.utils.MyLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description TSmart user API.
 */
public class TSmartUser extends BaseApi implements ITSmartUser {

    /**
     * Set when a login request is sent and cleared by doLoginSuccess, doLoginFail or
     * clearLoginData; while it is set, further login calls only swap the stored callback and
     * return null.
     */
    private boolean isLogining;
    /**
     * Keeps refreshToken calls from overlapping; it is cleared when a token reply reaches
     * getLoginCallback, or by clearLoginData, which the failure path reaches through doLoginFail.
     */
    private boolean refreshTokening = false;
    /**
     * Picks the MQTT client id in tellMqttUpdateToken: the phone's device uuid when true, the user
     * id when false.
     */
    private boolean isMultipointLogin = false;
    /**
     * Set by the first init after construction or release; the token callbacks, doLoginFail,
     * doLoginSuccess and both refreshToken methods return at once while it is false.
     */
    private boolean init;
    /**
     * Wall-clock milliseconds of the last token reply; it stays 0 until then, which makes
     * isTokenInvalid report true before any token has arrived.
     */
    private long mTokenTime;
    /**
     * The current user, loaded from or saved to the TBUser table; init leaves it non-null, and
     * clearLoginData and the profile edits rely on that.
     */
    private TBUser tbUser;
    /**
     * True only between doLoginSuccess and clearLoginData; getProtocolList uses it to choose the
     * user host over the domain host.
     */
    private boolean isHttpLogin;
    private Context context;
    /**
     * Domains from the last successful domainRegisterGet reply; refreshUserInfo saves them under
     * the user's id so the next init can restore them.
     */
    private List<DomainEntity> domains = new ArrayList<>();
    private ICloudMqttManager cloudMqtt;
    private ICloudPushManager cloudPushManager;
    /**
     * Receives the final result of whichever login is running; doLoginSuccess and doLoginFail call
     * it once and then null it so it cannot fire twice.
     */
    private HttpFormatCallback<TBUser> loginCallback;
    private GlobalHttpCallback mGlobalHttpCallback;

    /**
     * The context is stored on every call, but the rest runs only once per init/release cycle. The
     * first stored TBUser row becomes the user, and the domains cached for that user id and the
     * current host type are applied before any request is made. The token is blanked, so a
     * restored session holds only its refresh token and must go through appTokenLogin before
     * requests carry a token again.
     */
    public void init(Context context) {
        this.context = context;
        if (init) {
            return;
        }
        init = true;
        // Registering the global callback with HttpClient is what later lets setKickCallback reach
        // it; release drops it again.
        mGlobalHttpCallback = new GlobalHttpCallback();
        HttpClient.instance().setGlobalHttpNormalCallback(mGlobalHttpCallback);
        List<TBUser> tbUserList = DaoManager.getInstance().getDaoSession().getTBUserDao().loadAll();
        if (!tbUserList.isEmpty()) {
            tbUser = tbUserList.get(0);
            setLocalHttpDomains(tbUser.userId, TSmartEnvironment.getHostType());
        } else {
            tbUser = new TBUser();
        }
        tbUser.token = "";
    }

    /**
     * Undoes init so the next init registers again and reloads the user from the database; tbUser
     * and the push manager are kept. With init false, a token reply still in flight is ignored and
     * no login result is reported to any callback.
     */
    @Override
    public void release() {
        if (mGlobalHttpCallback != null) {
            mGlobalHttpCallback.release();
        }
        cloudMqtt = null;
        mGlobalHttpCallback = null;
        isLogining = false;
        init = false;
    }

    /**
     * A new callback is built for each request and shared by every login and refresh path. On
     * success the JSON is parsed into HttpToken, both tokens and the reply time are stored, and
     * the login is finished only after refreshUserInfo in mode 0 has fetched the profile.
     */
    private HttpFormatCallback<String> getLoginCallback() {
        return new HttpFormatCallback<String>() {
            @Override
            public void onSuccess(IHttpBaseTask task, String data) {
                //Check the login client status.
                if (!init) {
                    return;
                }
                HttpToken httpToken = mGson.fromJson(data, HttpToken.class);
                mTokenTime = System.currentTimeMillis();
                tbUser.refreshToken = httpToken.refresh_token;
                tbUser.token = httpToken.token;
                refreshTokening = false;
                // An overdue token fails the login with the parse error code; going through
                // doLoginFail also clears the tokens that were just written.
                if (!httpToken.isOverDue()) {
                    refreshUserInfo(0, null);
                } else {
                    doLoginFail(task, CODE_PARSE_ERROR, MSG_PARSE_ERROR);
                }
            }

            @Override
            public void onFailure(IHttpBaseTask task, int errorCode, String msg) {
                doLoginFail(task, errorCode, msg);
            }
        };
    }

    /**
     * Wipes tokens and session state through clearLoginData before the caller hears of the
     * failure, then frees the busy flag and disconnects MQTT.
     */
    private void doLoginFail(IHttpBaseTask task, int errorCode, String msg) {
        if (!init) {
            return;
        }
        clearLoginData();
        if (loginCallback != null) {
            loginCallback.onFailure(task, errorCode, msg);
        }
        loginCallback = null;
        isLogining = false;
        tellMqttUpdateToken(false);
    }

    /**
     * Reached only from refreshUserInfo in mode 0 after the profile is saved. Marks the session as
     * logged in, hands the user to the waiting callback, connects MQTT with the new token, and
     * binds push tags when the push manager has registered.
     */
    private void doLoginSuccess(IHttpBaseTask task) {
        if (!init) {
            return;
        }
        isHttpLogin = true;
        if (loginCallback != null) {
            loginCallback.onSuccess(task, tbUser);
        }
        loginCallback = null;
        isLogining = false;
        tellMqttUpdateToken(true);
        if (cloudPushManager != null && cloudPushManager.isHasRegister()) {
            cloudPushManager.bindTag();
        }
    }

    /**
     * Replaces the callback that will receive the next login result, including the result of a
     * login already in flight.
     */
    @Override
    public void updateLoginCallback(HttpFormatCallback<TBUser> callback) {
        this.loginCallback = callback;
    }

    /**
     * Registers the app install with the push service; appType is always sent as 0.
     */
    @Override
    public HttpTask appInit(String projectId, String appId, String deviceId, String channelId, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("projectId", projectId);
        param.put("appId", appId);
        param.put("deviceId", deviceId);
        param.put("channel", channelId);
        param.put("appType", 0);
        return doJsonPostWithObject(
                TSmartEnvironment.getUserURL() + "/push/app/init", param, callback);
    }

    /**
     * The callback is stored before the busy check, so a second call while a login is running
     * swaps in its own callback, which then receives the result of the request already sent, and
     * null is returned instead of a task. The password travels as the digest from MD5.encryptMD5.
     */
    @Override
    public HttpTask appLogin(String userName, String password, HttpFormatCallback<TBUser> callback) {
        this.loginCallback = callback;
        if (isLogining) {
            return null;
        }
        isLogining = true;
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_USER_NAME, userName);
        param.put(HttpBaseParam.PARAM_PASSWORD, MD5.encryptMD5(password));
        param.put(HttpBaseParam.PARAM_COMPANY_ID, TSmartEnvironment.getCompanyId());
        return doJsonPost(TSmartEnvironment.getUserURL() + "/appLogin/v2/login", param, getLoginCallback());
    }


    /**
     * Two-step login: the domain service is asked which hosts serve this account, the environment
     * hosts are switched to them, and only then appLogin runs against the new user host. A failed
     * lookup goes straight to the caller and never sets isLogining. The returned task is the
     * domain lookup, not the login request.
     */
    @Override
    public HttpTask appLogin2(String userName, String password,  HttpFormatCallback<TBUser> callback) {
        return domainRegisterGet(userName, null,
                VerificationCodeType.createLoginType(), new HttpFormatCallback<List<DomainEntity>>() {
                    @Override
                    public void onFailure(IHttpBaseTask task, int errorCode, String msg) {
                        callback.onFailure(task, errorCode, msg);
                    }

                    @Override
                    public void onSuccess(IHttpBaseTask task, List<DomainEntity> data) {
                        setHttpDomains(data);
                        appLogin(userName, password, callback);
                    }
                });
    }

    /**
     * Same busy check and shared token path as appLogin, but the server checks a verification code
     * instead of a password.
     */
    @Override
    public HttpTask appQuickLogin(String userName, String code, HttpFormatCallback<TBUser> callback) {
        this.loginCallback = callback;
        if (isLogining) {
            return null;
        }
        isLogining = true;
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_USER_NAME, userName);
        param.put("code", code);
        param.put(HttpBaseParam.PARAM_COMPANY_ID, TSmartEnvironment.getCompanyId());
        return doJsonPost(TSmartEnvironment.getUserURL() + "/appLogin/v2/quickLogin", param, getLoginCallback());
    }

    /**
     * Reflects isLogining, so it is true while a login request is being processed and false again
     * once that request ends either way.
     */
    @Override
    public boolean hasLogin() {
        return isLogining;
    }

    /**
     * Restores a session from the stored refresh token. With no refresh token the failure path
     * runs at once with code 1, which also calls clearLoginData; otherwise refreshToken sends the
     * request and getLoginCallback completes the login. If a refresh is already pending, no new
     * request is sent and the stored callback waits for that reply. The return value is always
     * null.
     */
    @Override
    public HttpTask appTokenLogin(HttpFormatCallback<TBUser> callback) {
        this.loginCallback = callback;
        if (TextUtils.isEmpty(getRefreshToken())) {
            doLoginFail(null, 1, "token is null");
        } else {
            refreshToken();
        }
        return null;
    }

    /**
     * Sends the current token in the Authorization header. Local session data is cleared only when
     * the server confirms, so a failed logout leaves the user signed in locally.
     */
    @Override
    public HttpTask userLogout(HttpFormatCallback<JsonObject> callback) {
        HttpFormatCallback<JsonObject> logoutCallback = new HttpFormatCallback<JsonObject>() {
            @Override
            public void onSuccess(IHttpBaseTask task, JsonObject data) {
                clearLoginData();
                if (callback != null) {
                    callback.onSuccess(task, data);
                }
            }

            @Override
            public void onFailure(IHttpBaseTask task, int errorCode, String msg) {
                if (callback != null) {
                    callback.onFailure(task, errorCode, msg);
                }
            }
        };
        Map<String, String> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_AUTHORIZATION, TSmartApi.TSmartUser().getToken());
        String url = TSmartEnvironment.getUserURL() + "/appLogin/v2/logout";
        // When the push manager has a device id it is appended as an extra path segment, e.g.
        // ".../logout/abc123".
        if (cloudPushManager != null && !TextUtils.isEmpty(cloudPushManager.getDeviceId())) {
            url += "/" + cloudPushManager.getDeviceId();
        }
        return doGetWithHead(url, param, null, logoutCallback);
    }

    /**
     * Registration without a country, posted through doJsonPost; register220 is the variant that
     * also sends countryId. The password goes as its MD5 digest.
     */
    @Override
    public HttpTask register(String userName, String password, String code, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("userName", userName);
        param.put("code", code);
        param.put("os", HttpBaseParam.OS);
        param.put(HttpBaseParam.PARAM_PASSWORD, MD5.encryptMD5(password));
        param.put(HttpBaseParam.PARAM_COMPANY_ID, TSmartEnvironment.getCompanyId());
        return doJsonPost(TSmartEnvironment.getUserURL() + "/account/v2/regist", param, callback);
    }

    /**
     * phoneToken and source are sent as empty strings; the language comes from the app's current
     * language setting.
     */
    public HttpTask reportToken(HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("language", AppLanguageUtils.getAppLanguage().toString());
        param.put(HttpBaseParam.PARAM_USER_ID, getUserId());
        param.put("os", HttpBaseParam.OS);
        param.put("phoneToken", "");
        param.put("source", "");
        return doJsonPostWithObject(
                TSmartEnvironment.getUserURL() + "/appLogin/v2/account/reportToken", param, callback);
    }

    /**
     * Nothing happens before init or while a refresh is already pending. The reply goes through
     * getLoginCallback, so a successful refresh also reloads the profile and completes any login
     * callback that is waiting.
     */
    @Override
    public void refreshToken() {
        if (!init) {
            return;
        }
        if (refreshTokening) {
            return;
        }
        refreshTokening = true;
        MyLogger.commLog().i("refreshToken start:" + getToken());
        Map<String, String> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_AUTHORIZATION, getRefreshToken());
        doGetWithHead(TSmartEnvironment.getUserURL() + "/appLogin/v2/refreshAccessToken", param, null, getLoginCallback());
    }

    /**
     * Same as refreshToken() but with a refresh token supplied by the caller instead of the stored
     * one; this path writes no log line.
     */
    @Override
    public void refreshToken(String refreshToken) {
        if (!init) {
            return;
        }
        if (refreshTokening) {
            return;
        }
        refreshTokening = true;
        Map<String, String> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_AUTHORIZATION, refreshToken);
        doGetWithHead(TSmartEnvironment.getUserURL() + "/appLogin/v2/refreshAccessToken", param, null, getLoginCallback());
    }

    /**
     * The public form uses mode 3, which only reports to the caller's callback and does not touch
     * the login or MQTT state.
     */
    @Override
    public HttpTask refreshUserInfo(HttpFormatCallback<TBUser> callback) {
        return refreshUserInfo(3, callback);
    }

    // type 0: login flow, 1: token check for MQTT, otherwise: report to the given callback
    private HttpTask refreshUserInfo(int type, HttpFormatCallback<TBUser> callback) {
        // The profile reply carries no tokens, so the current ones are copied onto it before it
        // replaces tbUser. In every mode a success persists the user and saves the domains list
        // under the new user id and host type.
        return doJsonPostWithObject(
                TSmartEnvironment.getUserURL() + "/account/v2/getSelfInfo", null, new HttpFormatCallback<TBUser>() {
                    @Override
                    public void onSuccess(IHttpBaseTask task, TBUser data) {
                        data.refreshToken = getRefreshToken();
                        data.token = getToken();
                        tbUser = data;
                        saveLoginData();
                        // An empty domains list saves nothing, e.g. after a plain appLogin with no
                        // domain lookup before it.
                        saveLocalHttpDomains(data.userId, domains, TSmartEnvironment.getHostType());
                        if (type == 0) {
                            doLoginSuccess(task);
                        } else if (type == 1) {
                            tellMqttUpdateToken(true);
                        } else {
                            if (callback != null) {
                                callback.onSuccess(task, tbUser);
                            }
                        }
                    }

                    @Override
                    public void onFailure(IHttpBaseTask task, int errorCode, String msg) {
                        if (type == 0) {
                            doLoginFail(task, errorCode, msg);
                        } else if (type == 1) {
                            tellMqttUpdateToken(false);
                        } else {
                            if (callback != null) {
                                callback.onFailure(task, errorCode, msg);
                            }
                        }
                    }
                });
    }

    /**
     * The v2 and v3 getCode endpoints take identical parameters; in both, type.needLogin() selects
     * doJsonPostWithObject and otherwise doJsonPost is used.
     */
    @Override
    public HttpTask sendVerificationCodeV2(String account, VerificationCodeType type, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_USER_NAME, account);
        param.put(HttpBaseParam.PARAM_COMPANY_ID, TSmartEnvironment.getCompanyId());
        param.put("type", type.getType());
        if (type.needLogin()) {
            return doJsonPostWithObject(
                    TSmartEnvironment.getUserURL() + "/code/v2/getCode", param, callback);
        } else {
            return doJsonPost(
                    TSmartEnvironment.getUserURL() + "/code/v2/getCode", param, callback);
        }
    }

    /**
     * Same as sendVerificationCodeV2 but posts to the v3 getCode endpoint.
     */
    @Override
    public HttpTask sendVerificationCode(String account, VerificationCodeType type, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_USER_NAME, account);
        param.put(HttpBaseParam.PARAM_COMPANY_ID, TSmartEnvironment.getCompanyId());
        param.put("type", type.getType());
        if (type.needLogin()) {
            return doJsonPostWithObject(
                    TSmartEnvironment.getUserURL() + "/code/v3/getCode", param, callback);
        } else {
            return doJsonPost(
                    TSmartEnvironment.getUserURL() + "/code/v3/getCode", param, callback);
        }
    }

    /**
     * Checks a code for the account and purpose type; the helper is chosen by type.needLogin() as
     * in the getCode methods.
     */
    @Override
    public HttpTask checkVerificationCode(String account, String code, VerificationCodeType type, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_USER_NAME, account);
        param.put("code", code);
        param.put(HttpBaseParam.PARAM_COMPANY_ID, TSmartEnvironment.getCompanyId());
        param.put("type", type.getType());
        if (type.needLogin()) {
            return doJsonPostWithObject(
                    TSmartEnvironment.getUserURL() + "/code/v2/checkCode", param, callback);
        } else {
            return doJsonPost(
                    TSmartEnvironment.getUserURL() + "/code/v2/checkCode", param, callback);
        }
    }

    /**
     * The single-field edits that follow all post to editAccountInfo with one key, update the
     * local copy only after the server accepts, then persist it with saveLoginData. Here the new
     * nickname is written to tbUser.userName.
     */
    @Override
    public HttpTask modifyNickname(String nickname, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("nickName", nickname);
        return doJsonPostWithObject(
                TSmartEnvironment.getUserURL() + "/account/v2/editAccountInfo", param, new HttpFormatCallback<JsonObject>() {
                    @Override
                    public void onSuccess(IHttpBaseTask task, JsonObject data) {
                        tbUser.userName = nickname;
                        saveLoginData();
                        if (callback != null) {
                            callback.onSuccess(task, data);
                        }
                    }

                    @Override
                    public void onFailure(IHttpBaseTask task, int errorCode, String msg) {
                        if (callback != null) {
                            callback.onFailure(task, errorCode, msg);
                        }
                    }
                });
    }

    /**
     * The sex value is stored in appUserInfo after success exactly as passed in; no range is
     * checked here.
     */
    @Override
    public HttpTask modifySex(final int sex, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("sex", sex);
        return doJsonPostWithObject(
                TSmartEnvironment.getUserURL() + "/account/v2/editAccountInfo", param, new HttpFormatCallback<JsonObject>() {
                    @Override
                    public void onSuccess(IHttpBaseTask task, JsonObject data) {
                        tbUser.appUserInfo.sex = sex;
                        saveLoginData();
                        if (callback != null) {
                            callback.onSuccess(task, data);
                        }
                    }

                    @Override
                    public void onFailure(IHttpBaseTask task, int errorCode, String msg) {
                        if (callback != null) {
                            callback.onFailure(task, errorCode, msg);
                        }
                    }
                });
    }

    /**
     * Height goes into appUserInfo once the server accepts; no range check happens here.
     */
    @Override
    public HttpTask modifyHeight(final int height, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("height", height);
        return doJsonPostWithObject(
                TSmartEnvironment.getUserURL() + "/account/v2/editAccountInfo", param, new HttpFormatCallback<JsonObject>() {
                    @Override
                    public void onSuccess(IHttpBaseTask task, JsonObject data) {
                        tbUser.appUserInfo.height = height;
                        saveLoginData();
                        if (callback != null) {
                            callback.onSuccess(task, data);
                        }
                    }

                    @Override
                    public void onFailure(IHttpBaseTask task, int errorCode, String msg) {
                        if (callback != null) {
                            callback.onFailure(task, errorCode, msg);
                        }
                    }
                });
    }

    /**
     * Weight is sent as a float and mirrored into appUserInfo on success.
     */
    @Override
    public HttpTask modifyWeight(final float weight, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("weight", weight);
        return doJsonPostWithObject(
                TSmartEnvironment.getUserURL() + "/account/v2/editAccountInfo", param, new HttpFormatCallback<JsonObject>() {
                    @Override
                    public void onSuccess(IHttpBaseTask task, JsonObject data) {
                        tbUser.appUserInfo.weight = weight;
                        saveLoginData();
                        if (callback != null) {
                            callback.onSuccess(task, data);
                        }
                    }

                    @Override
                    public void onFailure(IHttpBaseTask task, int errorCode, String msg) {
                        if (callback != null) {
                            callback.onFailure(task, errorCode, msg);
                        }
                    }
                });
    }

    /**
     * Birthday is sent and stored as the caller's string, with no format check here.
     */
    @Override
    public HttpTask modifyBirthDay(final String birthday, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("birthday", birthday);
        return doJsonPostWithObject(
                TSmartEnvironment.getUserURL() + "/account/v2/editAccountInfo", param, new HttpFormatCallback<JsonObject>() {
                    @Override
                    public void onSuccess(IHttpBaseTask task, JsonObject data) {
                        tbUser.appUserInfo.birthday = birthday;
                        saveLoginData();
                        if (callback != null) {
                            callback.onSuccess(task, data);
                        }
                    }

                    @Override
                    public void onFailure(IHttpBaseTask task, int errorCode, String msg) {
                        if (callback != null) {
                            callback.onFailure(task, errorCode, msg);
                        }
                    }
                });
    }

    /**
     * Empty province, city or prefecture values are left out of the request. On success province
     * is only overwritten when given, while an empty city or prefecture resets the stored value to
     * 0: modifyAddress("Street 1", "12", "", "") leaves province 12, city 0 and prefecture 0.
     * Non-empty region values must be decimal integers, since Integer.parseInt throws
     * NumberFormatException otherwise.
     */
    @Override
    public HttpTask modifyAddress(final String address, final String province, final String city, final String prefecture, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("address", address);
        if (!TextUtils.isEmpty(province)) {
            param.put("province", province);
        }
        if (!TextUtils.isEmpty(city)) {
            param.put("city", city);
        }
        if (!TextUtils.isEmpty(prefecture)) {
            param.put("prefecture", prefecture);
        }
        return doJsonPostWithObject(
                TSmartEnvironment.getUserURL() + "/account/v2/editAddress", param, new HttpFormatCallback<JsonObject>() {
                    @Override
                    public void onSuccess(IHttpBaseTask task, JsonObject data) {
                        tbUser.appUserInfo.address = address;
                        if (!TextUtils.isEmpty(province)) {
                            tbUser.province = Integer.parseInt(province);
                        }
                        if (!TextUtils.isEmpty(city)) {
                            tbUser.city = Integer.parseInt(city);
                        } else {
                            tbUser.city = 0;
                        }
                        if (!TextUtils.isEmpty(prefecture)) {
                            tbUser.prefecture = Integer.parseInt(prefecture);
                        } else {
                            tbUser.prefecture = 0;
                        }
                        saveLoginData();
                        if (callback != null) {
                            callback.onSuccess(task, data);
                        }
                    }

                    @Override
                    public void onFailure(IHttpBaseTask task, int errorCode, String msg) {
                        if (callback != null) {
                            callback.onFailure(task, errorCode, msg);
                        }
                    }
                });
    }

    /**
     * Sends only the region ids that are given and passes the server's address text to the caller.
     * Unlike modifyAddress, empty values leave the stored city and prefecture unchanged, and the
     * user is saved even when no id was given.
     */
    @Override
    public HttpTask getAddress(final String province, final String city, final String prefecture, HttpFormatCallback<String> callback) {
        Map<String, Object> param = new HashMap<>(0);
        if (!TextUtils.isEmpty(province)) {
            param.put("province", province);
        }
        if (!TextUtils.isEmpty(city)) {
            param.put("city", city);
        }
        if (!TextUtils.isEmpty(prefecture)) {
            param.put("prefecture", prefecture);
        }
        return doJsonPostWithObject(
                TSmartEnvironment.getUserURL() + "/account/v2/getAddress", param, new HttpFormatCallback<String>() {
                    @Override
                    public void onSuccess(IHttpBaseTask task, String data) {
                        if (!TextUtils.isEmpty(province)) {
                            tbUser.province = Integer.parseInt(province);
                        }
                        if (!TextUtils.isEmpty(city)) {
                            tbUser.city = Integer.parseInt(city);
                        }
                        if (!TextUtils.isEmpty(prefecture)) {
                            tbUser.prefecture = Integer.parseInt(prefecture);
                        }
                        saveLoginData();
                        if (callback != null) {
                            callback.onSuccess(task, data);
                        }
                    }

                    @Override
                    public void onFailure(IHttpBaseTask task, int errorCode, String msg) {
                        if (callback != null) {
                            callback.onFailure(task, errorCode, msg);
                        }
                    }
                });
    }

    /**
     * Checks run before any request: a missing file, an undecodable image or an empty Base64
     * string fails at once with code 262. The bitmap is recycled right after encoding to release
     * its pixels, and on success the reply's "url" field becomes the stored head image URL and is
     * what the caller receives. The method returns null in every case, even when a request is
     * sent.
     */
    @Override
    public HttpTask modifyAvatar(final String fileName, HttpFormatCallback<String> callback) {
        File file = new File(fileName);
        if (file.exists()) {
            Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bm == null) {
                if (callback != null) {
                    callback.onFailure(null, 262, "Get bitmap return null");
                }
                return null;
            }
            String base64Avatar = Base64Util.bitmap2Base64(bm);
            bm.recycle();
            if (!TextUtils.isEmpty(base64Avatar)) {
                Map<String, Object> param = new HashMap<>(0);
                param.put("headImage", base64Avatar);
                doJsonPostWithObject(
                        TSmartEnvironment.getUserURL() + "/account/v2/headImg", param, new HttpFormatCallback<JsonObject>() {
                            @Override
                            public void onSuccess(IHttpBaseTask task, JsonObject data) {
                                String url = data.get("url").getAsString();
                                tbUser.appUserInfo.headImgUrl = url;
                                saveLoginData();
                                if (callback != null) {
                                    callback.onSuccess(task, url);
                                }
                            }

                            @Override
                            public void onFailure(IHttpBaseTask task, int errorCode, String msg) {
                                if (callback != null) {
                                    // Failures are passed on with a null task instead of the
                                    // request's task.
                                    callback.onFailure(null, errorCode, msg);
                                }
                            }
                        });
            } else {
                if (callback != null) {
                    callback.onFailure(null, 262, "Get File Md5 return null");
                }
            }
        } else {
            if (callback != null) {
                callback.onFailure(null, 262, "File not exists");
            }
        }
        return null;
    }

    /**
     * The new password is sent as its MD5 digest.
     */
    @Override
    public HttpTask modifyPassword(String oldPwd, String newPwd, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_USER_NAME, oldPwd);
        param.put(HttpBaseParam.PARAM_PASSWORD, MD5.encryptMD5(newPwd));
        return doJsonPostWithObject(
                TSmartEnvironment.getUserURL() + "/account/v2/modifyPassword", param, callback);
    }

    /**
     * Resets the password with a verification code; the password is sent as its MD5 digest.
     */
    @Override
    public HttpTask modifyPwdByCode(String account, String code, String password, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_USER_NAME, account);
        param.put("code", code);
        param.put(HttpBaseParam.PARAM_PASSWORD, MD5.encryptMD5(password));
        return doJsonPostWithObject(
                TSmartEnvironment.getUserURL() + "/account/v2/modifyPwdByCode", param, callback);
    }

    /**
     * visiteType is always sent as 1, together with the company id and the MD5 digest of the new
     * password.
     */
    @Override
    public HttpTask forgotPassword(String account, String pwd, String code, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_USER_NAME, account);
        param.put(HttpBaseParam.PARAM_PASSWORD, MD5.encryptMD5(pwd));
        param.put("code", code);
        param.put("visiteType", 1);
        param.put(HttpBaseParam.PARAM_COMPANY_ID, TSmartEnvironment.getCompanyId());
        return doJsonPostWithObject(
                TSmartEnvironment.getUserURL() + "/account/v2/fetchPwd", param, callback);
    }

    @Override
    public HttpTask modifyAccount(final String account, String code, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_USER_NAME, account);
        param.put("code", code);
        return doJsonPostWithObject(
                TSmartEnvironment.getUserURL() + "/account/v2/modifyAccount", param, new HttpFormatCallback<JsonObject>() {
                    @Override
                    public void onSuccess(IHttpBaseTask task, JsonObject data) {
                        if (account.contains("@")) {
                            tbUser.email = account;
                        } else {
                            tbUser.phone = account;
                        }
                        saveLoginData();
                        if (callback != null) {
                            callback.onSuccess(task, data);
                        }
                    }

                    @Override
                    public void onFailure(IHttpBaseTask task, int errorCode, String msg) {
                        if (callback != null) {
                            callback.onFailure(task, errorCode, msg);
                        }
                    }
                });
    }

    /**
     * Empty userId, userType and companyId are filled from the current user and environment before
     * sending, so callers may fill in only the fields they change. The object itself is the
     * request body, and a success triggers the public refreshUserInfo so the caller receives the
     * updated TBUser from the server instead of the edit reply.
     */
    @Override
    public HttpTask modifyUserInfo(ModifyUserInfo data, HttpFormatCallback<TBUser> callback) {
        if (data == null) {
            callback.onFailure(null, 262, "ModifyUserInfo is null");
            return null;
        }
        if (TextUtils.isEmpty(data.userId)) {
            data.userId = getUserId();
        }
        if (data.userType == null) {
            data.userType = tbUser.userType;
        }
        if (TextUtils.isEmpty(data.companyId)) {
            data.companyId = TSmartEnvironment.getCompanyId();
        }
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/appLogin/v2/account/modify", null, data,
                new HttpFormatCallback<JsonObject>() {
                    @Override
                    public void onFailure(IHttpBaseTask task, int errorCode, String msg) {
                        if (callback != null) {
                            callback.onFailure(task, errorCode, msg);
                        }
                    }

                    @Override
                    public void onSuccess(IHttpBaseTask task, JsonObject data) {
                        refreshUserInfo(callback);
                    }
                });
    }

    /**
     * Sends the given number as countryCode and hands the caller only the reply's domainName
     * string.
     */
    @Override
    public HttpTask getCountry(int ipValue, HttpFormatCallback<String> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("countryCode", ipValue);
        return doJsonPostWithObject(
                TSmartEnvironment.getUserURL() + "/account/v2/getCountry", param, new HttpFormatCallback<JsonObject>() {
                    @Override
                    public void onFailure(IHttpBaseTask task, int errorCode, String msg) {
                        if (callback != null) {
                            callback.onFailure(task, errorCode, msg);
                        }
                    }

                    @Override
                    public void onSuccess(IHttpBaseTask task, JsonObject data) {
                        if (callback != null) {
                            callback.onSuccess(task, data.get("domainName").getAsString());
                        }
                    }
                });
    }

    /**
     * Lists the regions under parentId; the reply list goes straight to the caller.
     */
    @Override
    public HttpTask getRegion(int parentId, HttpFormatCallback<ArrayList<RegionInfo>> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("parentId", parentId);
        return doJsonPostWithObject(
                TSmartEnvironment.getUserURL() + "/district/v2/list", param, callback);
    }

    /**
     * Posted through doJsonPost with the company id; no local state is involved.
     */
    @Override
    public HttpTask getAdList(HttpFormatCallback<ArrayList<AdEntity>> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_COMPANY_ID, TSmartEnvironment.getCompanyId());
        return doJsonPost(
                TSmartEnvironment.getUserURL() + "/advertising/list", param, callback);
    }

    /**
     * modelName is sent as the product type and code as the product id.
     */
    @Override
    public HttpTask getUserGuideList(String modelName, String code, HttpFormatCallback<List<UserGuideData>> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_PRODUCT_TYPE, modelName);
        param.put(HttpBaseParam.PARAM_PRODUCT_ID, code);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/guide/get", param, callback);
    }

    /**
     * Posts to the device host, not the user host; pageNumber and pageSize are passed through
     * unchanged.
     */
    @Override
    public HttpTask getRepairPointList(String deviceId, String province, String city, String area, int pageNumber, int pageSize, HttpPageDataCallback<MaintainEntity> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_DEVICE_ID, deviceId);
        param.put("province", province);
        param.put("city", city);
        param.put("area", area);
        param.put(HttpBaseParam.PARAM_PAGE_NUMBER, pageNumber);
        param.put(HttpBaseParam.PARAM_PAGE_SIZE, pageSize);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/repairPoint/list", param, callback);
    }

    @Override
    public HttpTask setupNetHelp(String productTypeId, HttpFormatCallback<String> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_PRODUCT_ID, productTypeId);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/help/view", param, callback);
    }

    /**
     * The mac argument is sent under the product id key, and step as sort.
     */
    @Override
    public HttpTask setupNetInfo(String mac, int step, HttpFormatCallback<SetupNetEntity> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_PRODUCT_ID, mac);
        param.put("sort", step);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/setupStep/view", param, callback);
    }

    /**
     * Same busy check and shared token path as appLogin; thirdName is only sent when non-empty.
     */
    @Override
    public HttpTask thirdPartyLogin(String thirdId, String token, int type, String thirdName, HttpFormatCallback<TBUser> callback) {
        this.loginCallback = callback;
        if (isLogining) {
            return null;
        }
        isLogining = true;
        Map<String, Object> param = new HashMap<>(0);
        param.put("thirdId", thirdId);
        param.put("thirdToken", token);
        param.put(HttpBaseParam.PARAM_COMPANY_ID, TSmartEnvironment.getCompanyId());
        param.put("type", type);
        if (!TextUtils.isEmpty(thirdName)) {
            param.put("thirdName", thirdName);
        }
        return doJsonPost(TSmartEnvironment.getUserURL() + "/account/v2/thirdPartyLogin", param, getLoginCallback());
    }

    /**
     * Looks up the hosts bound to this third-party id, switches the environment to them, then runs
     * thirdPartyLogin. Unlike domainRegisterGet this lookup leaves the domains list unchanged, so
     * the later profile save caches whatever list is already held.
     */
    @Override
    public HttpTask thirdPartyLogin2(String thirdId, String token, int type, String thirdName, HttpFormatCallback<TBUser> callback) {
        return domainThirdBindCheck(thirdId, type, new HttpFormatCallback<List<DomainEntity>>() {
            @Override
            public void onFailure(IHttpBaseTask task, int errorCode, String msg) {
                callback.onFailure(task, errorCode, msg);
            }

            @Override
            public void onSuccess(IHttpBaseTask task, List<DomainEntity> data) {
                setHttpDomains(data);
                thirdPartyLogin(thirdId, token, type, thirdName, callback);
            }
        });
    }

    /**
     * Binds an account with a verification code, sending the password as its MD5 digest; unlike
     * modifyAccount, no local field is changed.
     */
    @Override
    public HttpTask bindPhoneOrEmail(String password, String account, String code, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_PASSWORD, MD5.encryptMD5(password));
        param.put(HttpBaseParam.PARAM_USER_NAME, account);
        param.put("code", code);
        return doJsonPostWithObject(
                TSmartEnvironment.getUserURL() + "/account/v2/modifyAccount", param, callback);
    }

    /**
     * The current token goes in the Authorization header map and the body is null.
     */
    @Override
    public HttpTask isDelete(HttpFormatCallback<JsonObject> callback) {
        Map<String, String> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_AUTHORIZATION, TSmartApi.TSmartUser().getToken());
        return doJsonPostWithObject(
                TSmartEnvironment.getUserURL() + "/account/v2/isDelete", param, null, callback);
    }

    /**
     * Once the server confirms deletion, the callback runs first and then the cached domains for
     * this user and host type are removed; tbUser and its tokens stay as they are.
     */
    @Override
    public HttpTask delete(HttpFormatCallback<JsonObject> callback) {
        Map<String, String> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_AUTHORIZATION, TSmartApi.TSmartUser().getToken());
        return doJsonPostWithObject(
                TSmartEnvironment.getUserURL() + "/account/v2/delete", param, null, new HttpFormatCallback<JsonObject>() {
                    @Override
                    public void onFailure(IHttpBaseTask task, int errorCode, String msg) {
                        callback.onFailure(task, errorCode, msg);
                    }

                    @Override
                    public void onSuccess(IHttpBaseTask task, JsonObject data) {
                        callback.onSuccess(task, data);
                        deleteLocalHttpDomains(tbUser.userId, TSmartEnvironment.getHostType());
                    }
                });
    }

    /**
     * thirdName and thirdHeadImg are sent only when non-empty.
     */
    @Override
    public HttpTask thirdPartyBindLoginUser(String thirdId, int type, String thirdToken, String thirdName, String thirdHeadImg, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("thirdId", thirdId);
        param.put("type", type);
        param.put("thirdToken", thirdToken);
        if (!TextUtils.isEmpty(thirdName)) {
            param.put("thirdName", thirdName);
        }
        if (!TextUtils.isEmpty(thirdHeadImg)) {
            param.put("thirdHeadImg", thirdHeadImg);
        }
        return doJsonPostWithObject(
                TSmartEnvironment.getUserURL() + "/account/v2/thirdPartyBindUserForLogin", param, callback);
    }

    /**
     * Unlike thirdPartyBindLoginUser, every field is sent even when empty or null, together with
     * the company id, through doJsonPost.
     */
    @Override
    public HttpTask thirdBindAccountCheck(String account, String thirdId, int type, String thirdToken, String thirdName, String thirdHeadImg, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("userName", account);
        param.put("thirdId", thirdId);
        param.put("type", type);
        param.put("thirdToken", thirdToken);
        param.put("thirdName", thirdName);
        param.put("thirdHeadImg", thirdHeadImg);
        param.put(HttpBaseParam.PARAM_COMPANY_ID, TSmartEnvironment.getCompanyId());
        return doJsonPost(
                TSmartEnvironment.getUserURL() + "/account/v2/thirdBindAccount/check", param, callback);
    }

    /**
     * Enters the shared login path like appLogin, so success ends in doLoginSuccess and the stored
     * TBUser callback.
     */
    @Override
    public HttpTask thirdPartyBindAndLoginCover(String account, String code, String thirdId, int type, String thirdToken, String thirdName,
                                                String thirdHeadImg, HttpFormatCallback<TBUser> callback) {
        this.loginCallback = callback;
        if (isLogining) {
            return null;
        }
        isLogining = true;
        Map<String, Object> param = new HashMap<>(0);
        param.put("userName", account);
        param.put("code", code);
        param.put("thirdId", thirdId);
        param.put("type", type);
        param.put("thirdToken", thirdToken);
        param.put("thirdName", thirdName);
        param.put("thirdHeadImg", thirdHeadImg);
        param.put(HttpBaseParam.PARAM_COMPANY_ID, TSmartEnvironment.getCompanyId());
        return doJsonPost(
                TSmartEnvironment.getUserURL() + "/account/v2/thirdBindAccount/cover", param, getLoginCallback());
    }

    /**
     * Same as thirdPartyBindAndLoginCover with an added countryId and the 2.2.0 endpoint.
     */
    @Override
    public HttpTask thirdPartyBindAndLoginCover220(String account, String code, String thirdId, int type, String thirdToken, String thirdName, String thirdHeadImg,
                                                   String countryId, HttpFormatCallback<TBUser> callback) {
        this.loginCallback = callback;
        if (isLogining) {
            return null;
        }
        isLogining = true;
        Map<String, Object> param = new HashMap<>(0);
        param.put("userName", account);
        param.put("code", code);
        param.put("thirdId", thirdId);
        param.put("type", type);
        param.put("thirdToken", thirdToken);
        param.put("thirdName", thirdName);
        param.put("thirdHeadImg", thirdHeadImg);
        param.put("countryId", countryId);
        param.put(HttpBaseParam.PARAM_COMPANY_ID, TSmartEnvironment.getCompanyId());
        return doJsonPost(
                TSmartEnvironment.getUserURL() + "/account/v2/thirdBindAccount/cover/2.2.0", param, getLoginCallback());
    }

    /**
     * Delegates with a null thirdId.
     */
    @Override
    public HttpTask unbindThirdPartyAccount(int type, HttpFormatCallback<JsonObject> callback) {
        return unbindThirdPartyAccount2(null, type, callback);
    }

    @Override
    public HttpTask unbindThirdPartyAccount2(String thirdId, int type, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("type", type);
        return doJsonPostWithObject(
                TSmartEnvironment.getUserURL() + "/account/v2/unbindThirdPartyAccount", param, callback);
    }

    @Override
    public HttpTask thirdPartyAccountInfo(HttpFormatCallback<List<ThirdUserInfo>> callback) {
        return doJsonPostWithObject(
                TSmartEnvironment.getUserURL() + "/account/v2/thirdPartyAccountInfo", null, callback);
    }

    /**
     * While isHttpLogin is false the list comes from the domain host; after doLoginSuccess it
     * comes from the user host.
     */
    @Override
    public HttpTask getProtocolList(HttpFormatCallback<List<ProtocolDetailEntity>> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_COMPANY_ID, TSmartEnvironment.getCompanyId());
        if (isHttpLogin) {
            return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/protocol/list", param, callback);
        } else {
            return doJsonPostWithObject(TSmartEnvironment.getDomainURL() + "/protocol/list", param, callback);
        }
    }

    /**
     * Sends the TV's client id to the token generate endpoint.
     */
    @Override
    public HttpTask scanLoginTV(String clientID, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("clientId", clientID);
        String url = TSmartEnvironment.getUserURL() + "/appLogin/v2/tv_token/generate";
        return doJsonPostWithObject(url, param, callback);
    }

    /**
     * Asks whether quick login is available for userName within this company.
     */
    @Override
    public HttpTask quickLoginCheck(String userName, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("userName", userName);
        param.put(HttpBaseParam.PARAM_COMPANY_ID, TSmartEnvironment.getCompanyId());
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/appLogin/v2/quickLogin/checkV2", param, callback);
    }

    /**
     * Sends an empty map; the slide puzzle comes back as SlideVerificationCodeEntity.
     */
    @Override
    public HttpTask slideGetImg(HttpFormatCallback<SlideVerificationCodeEntity> callback) {
        Map<String, Object> param = new HashMap<>(0);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/code/slide/getImg", param, callback);
    }

    /**
     * point is the slider position chosen by the user.
     */
    @Override
    public HttpTask slideCodeCheck(final int point, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("point", point);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/code/slideCode/check", param, callback);
    }

    @Override
    public HttpTask totalPointShow(HttpFormatCallback<Boolean> callback) {
        Map<String, Object> param = new HashMap<>(0);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/systemMessage/totalPoint/show", param, callback);
    }

    /**
     * Like register but with countryId and the 2.2.0 endpoint, posted through doJsonPostWithObject
     * instead of doJsonPost.
     */
    @Override
    public HttpTask register220(String userName, String password, String code, String countryId, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("userName", userName);
        param.put("code", code);
        param.put("countryId", countryId);
        param.put("os", HttpBaseParam.OS);
        param.put(HttpBaseParam.PARAM_PASSWORD, MD5.encryptMD5(password));
        param.put(HttpBaseParam.PARAM_COMPANY_ID, TSmartEnvironment.getCompanyId());
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/account/v2/regist/2.2.0", param, callback);
    }

    /**
     * Queries by country and type. Hosts are switched before the caller's callback runs, so
     * requests made inside that callback already go to the new hosts; the domains list is not
     * updated here.
     */
    @Override
    public HttpTask domainGet(String countryId, final Integer type, final HttpFormatCallback<List<DomainEntity>> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("countryId", countryId);
        param.put("type", type);
        return doJsonPostWithObject(TSmartEnvironment.getDomainURL() + "/domain/get", param, new HttpFormatCallback<List<DomainEntity>>() {
            @Override
            public void onFailure(IHttpBaseTask task, int errorCode, String msg) {
                callback.onFailure(task, errorCode, msg);
            }

            @Override
            public void onSuccess(IHttpBaseTask task, List<DomainEntity> data) {
                setHttpDomains(data);
                callback.onSuccess(task, data);
            }
        });
    }

    @Override
    public HttpTask getCountryList(HttpFormatCallback<List<CountryEntity>> callback) {
        Map<String, Object> param = new HashMap<>(0);
        return doJsonPostWithObject(TSmartEnvironment.getDomainURL() + "/country/list", param, callback);
    }

    /**
     * The callback receives the list before it is copied into domains, so code inside that
     * callback still sees the previous list; the copy is complete once this handler returns. A
     * failure leaves domains unchanged.
     */
    @Override
    public HttpTask domainRegisterGet(String account, Integer type, VerificationCodeType optType, HttpFormatCallback<List<DomainEntity>> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("accountNum", account);
        param.put("type", type);
        param.put("optType", optType.getType());
        param.put(HttpBaseParam.PARAM_COMPANY_ID, TSmartEnvironment.getCompanyId());
        HttpTask task = doJsonPostWithObject(TSmartEnvironment.getDomainURL() + "/domain/register/get", param,
                new HttpFormatCallback<List<DomainEntity>>() {
                    @Override
                    public void onFailure(IHttpBaseTask task, int errorCode, String msg) {
                        callback.onFailure(task, errorCode, msg);
                    }

                    @Override
                    public void onSuccess(IHttpBaseTask task, List<DomainEntity> data) {
                        callback.onSuccess(task, data);
                        domains.clear();
                        domains.addAll(data);
                    }
                });
        return task;
    }

    /**
     * Lookup only: the reply goes straight to the caller, with no change to the hosts or to
     * domains.
     */
    @Override
    public HttpTask domainThirdBindCheck(String thirdId, Integer type, HttpFormatCallback<List<DomainEntity>> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("thirdId", thirdId);
        param.put("type", type);
        return doJsonPostWithObject(TSmartEnvironment.getDomainURL() + "/domainThirdBind/check", param, callback);
    }


    /**
     * The list is saved under the user id together with the host type, and insertOrReplace
     * overwrites a row with the same key. An empty list saves nothing, so an earlier cache
     * survives.
     */
    private void saveLocalHttpDomains(String userId, List<DomainEntity> domains, int hostType) {
        if (!domains.isEmpty()) {
            DomainListCache cache = new DomainListCache();
            cache.setId(userId);
            cache.setHostType(hostType);
            cache.setList(domains);
            DaoManager.getInstance().getDaoSession().getDomainListCacheDao().insertOrReplace(cache);
        }
    }

    /**
     * Reads back the list saved for this user id and host type and applies the first match; an
     * empty user id or no match leaves the environment hosts untouched.
     */
    private void setLocalHttpDomains(String userId, int hostType) {
        if (!TextUtils.isEmpty(userId)) {
            List<DomainListCache> list = DaoManager.getInstance().getDaoSession().getDomainListCacheDao().queryBuilder()
                    .where(DomainListCacheDao.Properties.Id.eq(userId),
                            DomainListCacheDao.Properties.HostType.eq(hostType))
                    .list();
            if (!list.isEmpty()) {
                setHttpDomains(list.get(0).getList());
            }
        }
    }

    /**
     * Deletes the matching rows directly in the database without detaching entities already loaded
     * in the session.
     */
    private void deleteLocalHttpDomains(String userId, int hostType) {
        if (!TextUtils.isEmpty(userId)) {
            DaoManager.getInstance().getDaoSession().getDomainListCacheDao().queryBuilder()
                    .where(DomainListCacheDao.Properties.Id.eq(userId),
                            DomainListCacheDao.Properties.HostType.eq(hostType))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * Entries are applied in list order, so when two entries share a type the later one wins.
     */
    private void setHttpDomains(List<DomainEntity> data) {
        for (DomainEntity domainEntity : data) {
            String domain;
            if (domainEntity.getDomain().endsWith("/")) {
                domain = domainEntity.getDomain().substring(0, domainEntity.getDomain().length() - 1);
            } else {
                domain = domainEntity.getDomain();
            }
            //0 user host, 1 device host, 4 MQTT host; other types are ignored
            switch (domainEntity.getType()) {
                case 0:
                    TSmartEnvironment.setHttpUserHost(domain);
                    break;
                case 1:
                    TSmartEnvironment.setHttpDeviceHost(domain);
                    break;
                case 4:
                    TSmartEnvironment.setMqttHostPort(domain);
                    break;
            }
        }
    }

    /**
     * Has no effect before init or after release, because the global callback exists only between
     * them.
     */
    @Override
    public void setKickCallback(AccountKickCallback callback) {
        if (mGlobalHttpCallback != null) {
            mGlobalHttpCallback.setKickCallback(callback);
        }
    }

    /**
     * Returns the live tbUser object, which later edits change in place and logins replace.
     */
    @Override
    public ITBUser loginUser() {
        return tbUser;
    }

    /**
     * These getters return "" only when tbUser is null; a present user whose field is null yields
     * null.
     */
    private String getUserId() {
        return tbUser == null ? "" : tbUser.userId;
    }

    private String getPhone() {
        return tbUser == null ? "" : tbUser.phone;
    }

    private String getEmail() {
        return tbUser == null ? "" : tbUser.email;
    }

    /**
     * Empty from init until a token reply stores a new one, and again after clearLoginData.
     */
    @Override
    public String getToken() {
        return tbUser == null ? "" : tbUser.token;
    }

    @Override
    public boolean isHttpLogin() {
        return isHttpLogin;
    }

    @Override
    public void setCloudMqtt(ICloudMqttManager cloudMqtt) {
        this.cloudMqtt = cloudMqtt;
    }

    @Override
    public void setCloudPushManager(ICloudPushManager pushManager) {
        this.cloudPushManager = pushManager;
    }

    /**
     * Re-fetches the profile in mode 1: success reconnects MQTT with the current token, failure
     * disconnects it, and no login callback is involved.
     */
    @Override
    public void needCheckHttpToken() {
        refreshUserInfo(1, null);
    }

    /**
     * Does nothing when no MQTT manager is set. A successful login connects with the current
     * token, using the phone's device uuid as client id under multipoint login and the user id
     * otherwise; a failure disconnects.
     */
    private void tellMqttUpdateToken(boolean isLogin) {
        if (cloudMqtt != null) {
            if (isLogin) {
                if (isMultipointLogin) {
                    cloudMqtt.connectCloud(PhoneUuidUtil.getInstance(context).getDeviceUuid(), getToken());
                } else {
                    cloudMqtt.connectCloud(getUserId(), getToken());
                }
            } else {
                cloudMqtt.disConnectCloud();
            }
        }
    }

    /**
     * Keeps the user's identity but ends the session: tokens are blanked, profile detail nulled
     * and the busy flags reset. The table is emptied and the user re-inserted only when it has a
     * user id, so the next init restores the same user without tokens. The device API, MQTT and
     * push tags are then released or unbound.
     */
    @Override
    public void clearLoginData() {
        isHttpLogin = false;
        isLogining = false;
        refreshTokening = false;
        tbUser.refreshToken = "";
        tbUser.token = "";
        tbUser.appUserInfo = null;
        DaoManager.getInstance().getDaoSession().getTBUserDao().deleteAll();
        if (!TextUtils.isEmpty(tbUser.userId)) {
            DaoManager.getInstance().getDaoSession().getTBUserDao().insert(tbUser);
        }
        if (TSmartApi.TSmartDevice() != null) {
            TSmartApi.TSmartDevice().release();
        }
        if (cloudMqtt != null) {
            cloudMqtt.disConnectCloud();
        }
        if (cloudPushManager != null) {
            cloudPushManager.unbindTag();
        }
    }

    @Override
    public String getRefreshToken() {
        return tbUser == null ? "" : tbUser.refreshToken;
    }

    /**
     * Takes effect at the next connect in tellMqttUpdateToken, not on a connection that is already
     * open.
     */
    @Override
    public void setMultipointLogin(boolean multipointLogin) {
        isMultipointLogin = multipointLogin;
    }

    /**
     * This method and clearLoginData both empty the table before inserting, which is what lets
     * init take the first row as the current user.
     */
    private void saveLoginData() {
        if (tbUser == null) {
            tbUser = new TBUser();
        }
        DaoManager.getInstance().getDaoSession().getTBUserDao().deleteAll();
        DaoManager.getInstance().getDaoSession().getTBUserDao().insertOrReplace(tbUser);
    }

    /**
     * The threshold 7.17E06 is 7,170,000 ms, or 119.5 minutes, counted from the last token reply.
     * With mTokenTime still 0 the difference is the full epoch time, so this returns true before
     * any token has arrived.
     */
    @Override
    public boolean isTokenInvalid() {
        return System.currentTimeMillis() - mTokenTime > 7.17E06;
    }
}
