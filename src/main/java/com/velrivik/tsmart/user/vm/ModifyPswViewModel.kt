/*
 * Validates a new password and submits a password change that uses a verification code, with
 * resetPasswordLiveData receiving the server's reply.
 */
package com.velrivik.tsmart.user.vm

import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.HttpUICallback
import com.velrivik.base.utils.UserVerifyUtil
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.user.R

class ModifyPswViewModel : SmsCodeViewModel() {

    var canClickSureBtn = MutableLiveData<Boolean>()

    var resetPasswordLiveData = MutableLiveData<JsonObject>()


    /**
     * 检测密码是否合法
     */
    fun checkBtnClickable(psw: String) {
        if (TextUtils.isEmpty(psw)) {
            showToast(R.string.user_login_password_empty)
            return
        }
        var pswValid = false
        if (UserVerifyUtil.isPassword(psw)) {
            pswValid = true
        }
        // canClickSureBtn only ever receives true; an empty or malformed password shows a toast
        // and leaves the button state as it was.
        if (pswValid) {
            canClickSureBtn.postValue(pswValid)
        } else {
            showToast(R.string.user_psw_format_error)
        }

    }

    /**
     * 通过验证码修改密码
     * account 账号
     * code 验证码
     * newPassword 新密码
     */
    fun modifyPwdByCode(account: String, newPassword: String, code: String) {
        showLoading(true)
        // The argument order differs: this method takes newPassword before code, but the API call
        // receives code before newPassword.
        TSmartApi.TSmartUser()?.modifyPwdByCode(account, code, newPassword, object : HttpUICallback<JsonObject>(resetPasswordLiveData) {})
    }
}
