/*
 * Handles the login screen: it checks the account and password input, logs in by password or
 * through QQ or WeChat authorization, and fetches the user-protocol and privacy-policy lists.
 * Password and third-party logins both report to loginLiveData. The exception is a third-party
 * failure with code 200131, which posts the platform user info to thirdPartyLoginResult instead.
 * Third-party login first checks that the platform client is usable, then runs the platform
 * authorization and forwards any returned user info to thirdAccountLogin.
 */
package com.velrivik.tsmart.user.vm

import android.app.Activity
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.velrivik.base.HttpUICallback
import com.velrivik.base.utils.UserVerifyUtil
import com.velrivik.lib.authorize.AuthorizePlatformFactory
import com.velrivik.lib.authorize.entity.QQUserInfo
import com.velrivik.lib.authorize.interfaces.IAuthorizeLoginCallback
import com.velrivik.lib.authorize.interfaces.IUserInfo
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.ProtocolDetailEntity
import com.velrivik.tsmart.cloud.entity.TBUser
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.user.R

class LoginVM : SmsCodeViewModel() {

    var loginLiveData = MutableLiveData<TBUser>()

    /**
     * 是否可以登录
     */
    val canLogin = MutableLiveData<Boolean>()

    val thirdPartyLoginResult = MutableLiveData<IUserInfo>()

    /**
     * 用户协议
     */
    val userProtocolLiveData = MutableLiveData<List<ProtocolDetailEntity>>()

    /**
     * 隐私政策
     */
    val privacyPolicyLiveData = MutableLiveData<List<ProtocolDetailEntity>>()

    /**
     * 判断是否可以登录
     */
    fun checkCanLogin(account: String, password: String) {
        if (TextUtils.isEmpty(account)) {
            showToast(R.string.user_login_account_empty)
            return
        }
        if (TextUtils.isEmpty(password)) {
            showToast(R.string.user_login_password_empty)
            return
        }
        // Both fields are non-empty by this point, so accountValid is always true and the result
        // depends only on UserVerifyUtil.isPassword. Empty input shows a toast and leaves canLogin
        // unchanged.
        val accountValid = !TextUtils.isEmpty(account)
        var pswValid = false
        if (!TextUtils.isEmpty(password) && UserVerifyUtil.isPassword(password)) {
            pswValid = true
        }
        canLogin.postValue(accountValid && pswValid)
    }

    /**
     * 登录
     */
    fun login(account: String, password: String) {
        showLoading(true)
        TSmartApi.TSmartUser()?.appLogin2(account, password, object : HttpUICallback<TBUser>(loginLiveData) {
        })
    }

    /**
     * QQ登录
     */
    fun qqLogin(activity: Activity) {
        // When the QQ client is not usable, only a toast is shown and no authorization starts.
        if (!AuthorizePlatformFactory.getQQPlatform().isClientValid()) {
            val msg = activity.getString(R.string.user_third_login_not_install_client_qq)
            showToast(msg)
        } else {
            AuthorizePlatformFactory.getQQPlatform().doAuthorize(activity, object : IAuthorizeLoginCallback {
                // A null userInfo is ignored, so no login request is made and no loading indicator
                // is shown.
                override fun onComplete(userInfo: IUserInfo?) {
                    userInfo?.let {
                        thirdAccountLogin(it)
                    }
                }

                override fun onError(code: Int, msg: String?) {
                    // Error code 0 shows nothing; any other code shows the generic third-party
                    // failure toast. A cancel also shows nothing.
                    if (code != 0) {
                        val tipMsg = activity.getString(R.string.user_third_login_failure)
                        showToast(tipMsg)
                    }
                }

                override fun onCancel() {}
            })
        }
    }

    /**
     * 微信登录
     */
    fun weChatLogin(activity: Activity) {
        // Follows the same flow as qqLogin, using the WeChat platform and its not-installed
        // message.
        if (!AuthorizePlatformFactory.getWeChatPlatform().isClientValid()) {
            val msg = activity.getString(R.string.user_third_login_not_install_client_wechat)
            showToast(msg)
        } else {
            AuthorizePlatformFactory.getWeChatPlatform().doAuthorize(activity, object : IAuthorizeLoginCallback {
                override fun onComplete(userInfo: IUserInfo?) {
                    userInfo?.let {
                        thirdAccountLogin(it)
                    }
                }

                override fun onError(code: Int, msg: String?) {
                    if (code != 0) {
                        val tipMsg = activity.getString(R.string.user_third_login_failure)
                        showToast(tipMsg)
                    }
                }

                override fun onCancel() {}
            })
        }
    }

    private fun thirdAccountLogin(bean: IUserInfo) {
        showLoading(true)
        //请求参数
        //openId 用户身份标题
        //token
        //type  1 qq 2 wx
        //nickName
        val loginType = when (bean) {
            is QQUserInfo -> 1
            else -> 2
        }
        TSmartApi.TSmartUser()?.thirdPartyLogin2(bean.openId,
                bean.token, loginType, bean.nickname, object : HttpUICallback<TBUser>(loginLiveData) {
            // Code 200131 bypasses super.onFailure, so this branch turns off loading itself and
            // hands the original bean to thirdPartyLoginResult. Every other code goes through the
            // superclass handling.
            override fun onFailure(task: IHttpBaseTask?, code: Int, msg: String) {
                //200131 时不走通用错误处理，将三方用户信息交给界面
                if (code == 200131) {
                    showLoading(false)
                    thirdPartyLoginResult.postValue(bean)
                } else {
                    super.onFailure(task, code, msg)
                }
            }
        })
    }

    /**
     * 获取用户协议
     */
    fun getUserProtocol() {
        showLoading(true)
        // Issues the same getProtocolList request as getPrivacyPolicy; only the LiveData that
        // receives the result differs.
        TSmartApi.TSmartUser()?.getProtocolList(object : HttpUICallback<List<ProtocolDetailEntity>>(
                userProtocolLiveData) {})
    }

    /**
     * 获取隐私政策
     */
    fun getPrivacyPolicy() {
        showLoading(true)
        TSmartApi.TSmartUser()?.getProtocolList(object : HttpUICallback<List<ProtocolDetailEntity>>(privacyPolicyLiveData) {})
    }
}
