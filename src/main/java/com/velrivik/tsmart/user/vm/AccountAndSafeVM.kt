/*
 * Backs the account-and-security screen. It lists the linked third-party accounts, deletes the
 * account, runs QQ or WeChat authorization, and binds or unbinds those accounts. Each server
 * action shows loading and sends its request through TSmartApi.TSmartUser(). The request's
 * callback is built on one of the LiveData fields, or posts to one, for the screen to observe.
 * Linking takes two steps: qqLogin or weChatLogin posts an IUserInfo to thirdLoginAuthorizeResult,
 * and the screen then passes that IUserInfo to bindLoginUser. If TSmartUser() returns null, no
 * request is sent.
 */
package com.velrivik.tsmart.user.vm

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.authorize.AuthorizePlatformFactory
import com.velrivik.lib.authorize.entity.QQUserInfo
import com.velrivik.lib.authorize.interfaces.IAuthorizeLoginCallback
import com.velrivik.lib.authorize.interfaces.IUserInfo
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.ThirdUserInfo
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.user.R

/**
 * 账号与安全
 */
class AccountAndSafeVM : BaseViewModel() {

    /**
     * Given to the callback in deleteAccount, which receives the server's JSON reply to the delete
     * request.
     */
    var deleteResult = MutableLiveData<JsonObject>()

    /**
     * 第三方用户信息
     */
    var thirdAccountResult = MutableLiveData<List<ThirdUserInfo>>()

    /**
     * 解绑第三方登录
     */
    var unbindResult = MutableLiveData<Boolean>()

    /**
     * 绑定第三方账号
     */
    var bindResult: MutableLiveData<Boolean> = MutableLiveData<Boolean>()

    /**
     * 第三方登录授权失败
     */
    val thirdLoginFailResult = MutableLiveData<String>()

    /**
     * 第三方登录授权成功
     */
    val thirdLoginAuthorizeResult = MutableLiveData<IUserInfo?>()

    /**
     * Asks the server for the current user's linked third-party accounts, using a callback built
     * on thirdAccountResult.
     */
    fun getThirdAccountInfo() {
        showLoading(true)
        TSmartApi.TSmartUser()?.thirdPartyAccountInfo(object : HttpUICallback<List<ThirdUserInfo>>(thirdAccountResult) {})
    }

    fun deleteAccount() {
        showLoading(true)
        TSmartApi.TSmartUser()?.delete(object : HttpUICallback<JsonObject>(deleteResult) {})
    }

    //第三方登录授权->qq
    fun qqLogin(activity: Activity) {
        val platform = AuthorizePlatformFactory.getQQPlatform()
        // If the QQ client is not usable, the flow stops here. The not-installed message goes to
        // thirdLoginFailResult and authorization never starts.
        if (!platform.isClientValid) {
            thirdLoginFailResult.postValue(activity.getString(R.string.user_third_login_not_install_client_qq))
            return
        }
        //先退出已授权的账号，再重新授权
        AuthorizePlatformFactory.getQQPlatform().removeAccount()
        // Results arrive through a callback, so postValue is used because it can be called from
        // any thread. A cancel posts null to the same LiveData that receives the user on success,
        // so observers must treat null as a cancel.
        AuthorizePlatformFactory.getQQPlatform()
            .doAuthorize(activity, object : IAuthorizeLoginCallback {
                override fun onComplete(userInfo: IUserInfo?) {
                    thirdLoginAuthorizeResult.postValue(userInfo)
                }

                override fun onCancel() {
                    thirdLoginAuthorizeResult.postValue(null)
                }

                override fun onError(code: Int, msg: String?) {
                    // An error with code 0 posts nothing, so the screen gets neither a failure
                    // message nor a result.
                    if (code != 0) {
                        thirdLoginFailResult.postValue(activity.getString(R.string.user_third_login_failure))
                    }
                }

            })
    }

    //第三方登录授权->微信
    fun weChatLogin(activity: Activity) {
        // Same flow as qqLogin, but against the WeChat platform and with the WeChat not-installed
        // message.
        val platform = AuthorizePlatformFactory.getWeChatPlatform()
        if (!platform.isClientValid) {
            thirdLoginFailResult.postValue(activity.getString(R.string.user_third_login_not_install_client_wechat))
            return
        }
        //先退出已授权的账号，再重新授权
        AuthorizePlatformFactory.getWeChatPlatform().removeAccount()
        AuthorizePlatformFactory.getWeChatPlatform()
            .doAuthorize(activity, object : IAuthorizeLoginCallback {
                override fun onComplete(userInfo: IUserInfo?) {
                    thirdLoginAuthorizeResult.postValue(userInfo)
                }

                override fun onCancel() {
                    thirdLoginAuthorizeResult.postValue(null)
                }

                override fun onError(code: Int, msg: String?) {
                    if (code != 0) {
                        thirdLoginFailResult.postValue(activity.getString(R.string.user_third_login_failure))
                    }
                }

            })
    }

    //绑定登录登录信息
    fun bindLoginUser(bean: IUserInfo) {
        showLoading(true)
        //1：qq登录，2：微信登录

        val type = when (bean) {
            is QQUserInfo -> 1
            else -> 2
        }
        // Type is 1 for a QQUserInfo and 2 for every other IUserInfo, so any non-QQ user is sent
        // as WeChat.
        TSmartApi.TSmartUser()?.thirdPartyBindLoginUser(
            bean.openId,
            type,
            bean.token,
            bean.nickname,
            bean.headImage,
            object : HttpUICallback<JsonObject>() {
                // bindResult is posted only here and only as true. This callback is built without
                // a LiveData, so a failed bind never posts to bindResult.
                override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: JsonObject) {
                    super.onSuccess(iHttpBaseTask, t)
                    bindResult.postValue(true)
                }
            })
    }

    //解绑第三方登录
    fun unbindThirdAccount(type: Int) {
        showLoading(true)
        // Type uses the same codes as bindLoginUser: 1 is QQ and 2 is WeChat.
        TSmartApi.TSmartUser()?.unbindThirdPartyAccount(
            type, object : HttpUICallback<JsonObject>() {
                override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: JsonObject) {
                    super.onSuccess(iHttpBaseTask, t)
                    unbindResult.postValue(true)
                    // After the server confirms the unbind, the matching local authorization is
                    // cleared as well. Any other type value clears nothing locally.
                    when (type) {
                        1 -> {
                            //退出qq账号
                            AuthorizePlatformFactory.getQQPlatform().removeAccount()
                        }
                        2 -> {
                            //退出微信账号
                            AuthorizePlatformFactory.getWeChatPlatform().removeAccount()
                        }
                    }
                }
            })
    }
}
