/*
 * Extends ICloudUserManager with the account API. It covers password, quick, token and third-party
 * logins, registration, verification codes including a slide check, profile edits, account
 * binding, domain lookups, app init, setup-net help and user guides. Most methods return an
 * HttpTask and report through a typed callback. The refreshToken overloads, getRefreshToken,
 * hasLogin, clearLoginData, setKickCallback, setMultipointLogin, updateLoginCallback and release
 * are plain synchronous calls. Several pairs, such as appLogin and appLogin2, sendVerificationCode
 * and sendVerificationCodeV2, and thirdPartyLogin and thirdPartyLogin2, share identical
 * signatures, so the endpoint is chosen only by the method name.
 */
package com.velrivik.tsmart.interfaces;

import com.google.gson.JsonObject;
import com.velrivik.lib.httplib.http.impl.HttpTask;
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

import java.util.ArrayList;
import java.util.List;

public interface ITSmartUser extends ICloudUserManager {
    void release();

    /**
     * One overload takes the refresh token explicitly, and the other takes none. Neither returns
     * an HttpTask or accepts a callback.
     */
    void refreshToken(String refreshToken);


    void refreshToken();

    /**
     * A refresh token is also exposed per user through ITBUser.getRefreshToken.
     */
    String getRefreshToken();

    HttpTask appLogin(String account, String password, HttpFormatCallback<TBUser> callback);

    HttpTask appLogin2(String account, String password, HttpFormatCallback<TBUser> callback);

    HttpTask forgotPassword(String account, String password, String verificationCode, HttpFormatCallback<JsonObject> httpExecCallback);

    /**
     * Takes an image URL rather than a file, and its callback is typed to String.
     */
    HttpTask modifyAvatar(String imageUrl, HttpFormatCallback<String> httpFormatCallback);

    HttpTask modifyNickname(String nickname, HttpFormatCallback<JsonObject> httpFormatCallback);

    HttpTask modifyPassword(String oldPassword, String newPassword, HttpFormatCallback<JsonObject> httpFormatCallback);

    HttpTask modifySex(int sex, HttpFormatCallback<JsonObject> httpFormatCallback);

    HttpTask modifyHeight(int height, HttpFormatCallback<JsonObject> httpFormatCallback);

    /**
     * Weight is a float while height is an int, and birthDay is a String whose format this
     * interface does not fix.
     */
    HttpTask modifyWeight(float weight, HttpFormatCallback<JsonObject> httpFormatCallback);

    HttpTask modifyBirthDay(String birthDay, HttpFormatCallback<JsonObject> httpFormatCallback);

    HttpTask refreshUserInfo(HttpFormatCallback<TBUser> httpFormatCallback);

    /**
     * register takes a phone, whereas register220 takes a registryType and a contact String and
     * puts the verification code before the password.
     */
    HttpTask register(String phone, String password, String verificationCode, HttpFormatCallback<JsonObject> httpFormatCallback);

    HttpTask register220(String registryType, String contact, String verificationCode, String password, HttpFormatCallback<JsonObject> callback);

    HttpTask sendVerificationCode(String phone, VerificationCodeType verificationCodeType, HttpFormatCallback<JsonObject> httpFormatCallback);

    HttpTask sendVerificationCodeV2(String phone, VerificationCodeType verificationCodeType, HttpFormatCallback<JsonObject> httpFormatCallback);

    HttpTask modifyAccount(String account, String verificationCode, HttpFormatCallback<JsonObject> httpFormatCallback);

    HttpTask modifyPwdByCode(String account, String password, String verificationCode, HttpFormatCallback<JsonObject> httpFormatCallback);

    /**
     * unbindThirdPartyAccount2 adds an account String ahead of the same int type.
     */
    HttpTask unbindThirdPartyAccount(int accountNumberType, HttpFormatCallback<JsonObject> httpFormatCallback);

    HttpTask userLogout(HttpFormatCallback<JsonObject> httpFormatCallback);

    /**
     * This is a separate check from the inherited isHttpLogin. Both return a boolean.
     */
    boolean hasLogin();

    void clearLoginData();

    HttpTask appQuickLogin(String phone, String verificationCode, HttpFormatCallback<TBUser> httpFormatCallback);

    HttpTask modifyAddress(String province, String city, String district, String detailed, HttpFormatCallback<JsonObject> httpFormatCallback);

    HttpTask modifyUserInfo(ModifyUserInfo userInfo, HttpFormatCallback<TBUser> httpFormatCallback);

    HttpTask getRegion(int provinceCode, HttpFormatCallback<ArrayList<RegionInfo>> httpFormatCallback);

    /**
     * geo is an int here but a String in getAddress.
     */
    HttpTask getCountry(int geo, HttpFormatCallback<String> httpFormatCallback);

    HttpTask getAddress(String geo, String latlng, String result_type, HttpFormatCallback<String> httpFormatCallback);

    /**
     * Coordinates and the city are passed as Strings, and results are paged.
     */
    HttpTask getRepairPointList(String latitude, String location_city, String longitude, String location_cityId, int pageNum, int pageSize, HttpPageDataCallback<MaintainEntity> callback);

    HttpTask getAdList(HttpFormatCallback<ArrayList<AdEntity>> httpFormatCallback);

    HttpTask totalPointShow(HttpFormatCallback<Boolean> httpFormatCallback);

    HttpTask bindPhoneOrEmail(String phoneOrEmail, String pwd, String vericode, HttpFormatCallback<JsonObject> callback);

    HttpTask slideGetImg(HttpFormatCallback<SlideVerificationCodeEntity> callback);

    /**
     * Sends the slider's x position as an int, after slideGetImg has fetched the puzzle image.
     */
    HttpTask slideCodeCheck(int currentX, HttpFormatCallback<JsonObject> callback);

    HttpTask checkVerificationCode(String email, String vericode, VerificationCodeType type, HttpFormatCallback<JsonObject> callback);

    HttpTask scanLoginTV(String sn, HttpFormatCallback<JsonObject> callback);

    HttpTask thirdPartyLogin(String openId, String code, int accountType, String avatar, HttpFormatCallback<TBUser> callback);

    HttpTask thirdPartyLogin2(String openId, String code, int accountType, String avatar, HttpFormatCallback<TBUser> callback);

    HttpTask thirdPartyBindLoginUser(String phoneOrEmail, int accountType, String openId, String code, String avatar, HttpFormatCallback<JsonObject> callback);

    HttpTask thirdBindAccountCheck(String openId, String code, int accountType, String phoneOrEmail, String pwd, String vericode, HttpFormatCallback<JsonObject> callback);

    HttpTask thirdPartyAccountInfo(HttpFormatCallback<List<ThirdUserInfo>> callback);

    HttpTask unbindThirdPartyAccount2(String account, int accountNumberType, HttpFormatCallback<JsonObject> httpFormatCallback);

    HttpTask quickLoginCheck(String account, HttpFormatCallback<JsonObject> callback);

    /**
     * thirdPartyBindAndLoginCover220 differs from this method by taking accountOrId, registryType,
     * password and nickName. Both deliver a TBUser.
     */
    HttpTask thirdPartyBindAndLoginCover(String openId, String credential, String phoneOrEmail, int accountType, String pwd,
                                         String vericode, String avatar, HttpFormatCallback<TBUser> callback);

    HttpTask thirdPartyBindAndLoginCover220(String openId, String credential, String accountOrId, int registryType, String verificationCode,
                                            String password, String nickName,
                                            String avatar, HttpFormatCallback<TBUser> callback);



    void setKickCallback(AccountKickCallback kickCallback);

    void setMultipointLogin(boolean enable);

    HttpTask delete(HttpFormatCallback<JsonObject> cb);

    HttpTask isDelete(HttpFormatCallback<JsonObject> cb);

    /**
     * type and idc are boxed Integers, so null can be passed.
     */
    HttpTask domainGet(String code, Integer type, HttpFormatCallback<List<DomainEntity>> callback);

    HttpTask domainThirdBindCheck(String openId, Integer type, HttpFormatCallback<List<DomainEntity>> callback);

    HttpTask domainRegisterGet(String code, Integer idc, VerificationCodeType type, HttpFormatCallback<List<DomainEntity>> callback);

    HttpTask appInit(String appId, String appSeret, String deviceToken, String registrationID, HttpFormatCallback<JsonObject> callback);

    HttpTask setupNetHelp(String productCode, HttpFormatCallback<String> callback);

    HttpTask setupNetInfo(String productCode, int lang, HttpFormatCallback<SetupNetEntity> callback);

    HttpTask getProtocolList(HttpFormatCallback<List<ProtocolDetailEntity>> callback);

    HttpTask getCountryList(HttpFormatCallback<List<CountryEntity>> callback);

    HttpTask appTokenLogin(HttpFormatCallback<TBUser> callback);

    /**
     * Returns nothing and takes a TBUser callback, unlike the request methods, which each return
     * an HttpTask.
     */
    void updateLoginCallback(HttpFormatCallback<TBUser> callback);


    HttpTask getUserGuideList(String productCode, String imgVersion, HttpFormatCallback<List<UserGuideData>> callback);

}
