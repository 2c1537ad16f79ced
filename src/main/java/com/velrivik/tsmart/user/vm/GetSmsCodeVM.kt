/*
 * Drives the steps before an SMS or email code is requested: it fetches a slide-puzzle image,
 * checks the slider offset, validates the typed account and looks up third-party registration
 * domains. Each request hands its own LiveData to an HttpUICallback, and the UI observes those
 * fields for the results. slideCodeCheck stores its task so that cancelSlideCheck can abort it,
 * and each new check overwrites the stored task. The validation methods make no network calls;
 * they only show toasts or post to isBtnClickable.
 */
package com.velrivik.tsmart.user.vm

import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.HttpUICallback
import com.velrivik.base.utils.CloudErrorDes
import com.velrivik.base.utils.UserVerifyUtil
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.lib.httplib.http.impl.HttpTask
import com.velrivik.tsmart.cloud.entity.DomainEntity
import com.velrivik.tsmart.cloud.entity.SlideVerificationCodeEntity
import com.velrivik.tsmart.cloud.entity.VerificationCodeType
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.user.R

open class GetSmsCodeVM : SmsCodeViewModel() {

    var slideVerificationCodeLiveData = MutableLiveData<SlideVerificationCodeEntity>()

    var slideCheckLiveData = MutableLiveData<JsonObject>()

    var isBtnClickable = MutableLiveData<Boolean>()

    /**
     * Set by each slideCodeCheck call. It stays null until the first check, or when TSmartUser()
     * returns null, and in either case cancelSlideCheck does nothing.
     */
    private var mSlideCheckHttpTask: HttpTask? = null

    var domainRegisterGetLiveData = MutableLiveData<List<DomainEntity>>()


    /**
     * 滑动验证码获取图片
     */
    fun slideGetImg() {
        showLoading(true)
        TSmartApi.TSmartUser()?.slideGetImg(object : HttpUICallback<SlideVerificationCodeEntity>(slideVerificationCodeLiveData) {})
    }

    /**
     * 滑动验证码校验
     */
    fun slideCodeCheck(slide: Int) {
        mSlideCheckHttpTask = TSmartApi.TSmartUser()?.slideCodeCheck(slide, object : HttpUICallback<JsonObject>(slideCheckLiveData) {
            // Code 200149 shows the cloud error text and posts false to hasSentSmsCode. Every
            // other failure posts null to slideCheckLiveData. In both cases super.onFailure is not
            // called.
            override fun onFailure(task: IHttpBaseTask?, code: Int, msg: String) {
                if (code == 200149) {
                    CloudErrorDes.showErrorDes(code, msg)
                    hasSentSmsCode.postValue(false)
                } else {
                    slideCheckLiveData.postValue(null)
                }
            }
        })
    }

    /**
     * 取消滑动验证码校验异步任务
     */
    fun cancelSlideCheck() {
        mSlideCheckHttpTask?.cancelAction()
    }

    /**
     * 检验传入的邮箱是否是有效
     */
    fun checkVerCodeBtnClickable(account: String) {
        if (TextUtils.isEmpty(account)) {
            showToast(R.string.user_login_account_empty)
            return
        }
        // Unlike checkPhone and checkEmail, an invalid address here both shows a toast and posts
        // false, so the button state is updated either way.
        var valid = false
        if (!TextUtils.isEmpty(account) && UserVerifyUtil.isEmail(account)) {
            valid = true
        }
        if (!valid) {
            showToast(R.string.user_login_email_format_error)
        }
        isBtnClickable.postValue(valid)
    }

    fun checkPhone(phone: String) {
        if (TextUtils.isEmpty(phone)) {
            showToast(R.string.user_login_account_empty)
            return
        }
        var valid = false
        if (!TextUtils.isEmpty(phone) && UserVerifyUtil.isMobileNumber(phone)) {
            valid = true
        }
        if (!valid) {
            showToast(R.string.user_login_phone_format_error)
            return
        }
        // This line is reached only for a valid number, so it always posts true; an invalid number
        // leaves isBtnClickable unchanged.
        isBtnClickable.postValue(valid)
    }

    /**
     * 检验传入的邮箱是否是有效
     */
    fun checkEmail(email: String) {
        if (TextUtils.isEmpty(email)) {
            showToast(R.string.user_login_account_empty)
            return
        }
        var valid = false
        if (!TextUtils.isEmpty(email) && UserVerifyUtil.isEmail(email)) {
            valid = true
        }
        if (!valid) {
            showToast(R.string.user_login_email_format_error)
            return
        }
        isBtnClickable.postValue(valid)
    }

    /**
     * 获取支持的三方注册域名及其附加信息(域名)
     */
    fun domainRegisterGet(account: String) {
        showLoading(true)
        // Requests the domain list with the forget-password verification-code type, passing null
        // as the second argument.
        TSmartApi.TSmartUser().domainRegisterGet(account, null, VerificationCodeType.createForgetPasswordType(),object : HttpUICallback<List<DomainEntity>>(domainRegisterGetLiveData) {})
    }
}
