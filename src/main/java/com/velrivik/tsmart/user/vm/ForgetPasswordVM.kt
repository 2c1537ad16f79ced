/*
 * Checks the format of a new password, then resets the password using the account, the new
 * password and a code. checkPassword posts only true. On failure it shows a toast and leaves
 * passwordRight unchanged, so observers see only successes.
 */
package com.velrivik.tsmart.user.vm

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.base.utils.UserVerifyUtil
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.user.R

class ForgetPasswordVM : BaseViewModel() {

    //密码格式校验通过
    var passwordRight = MutableLiveData<Boolean>()

    fun checkPassword(password: String) {
        if (TextUtils.isEmpty(password)) {
            showToast(R.string.user_login_password_empty)
            return
        }
        if (UserVerifyUtil.isPassword(password)) {
            passwordRight.postValue(true)
        } else {
            showToast(R.string.user_psw_format_error)
        }
    }

    //重置密码
    var resetPasswordLiveData = MutableLiveData<JsonObject>()

    /**
     * The server reply goes to the callback built on resetPasswordLiveData. If TSmartUser()
     * returns null, no request is sent.
     */
    fun forgotPassword(account: String, newPassword: String, code: String) {
        showLoading(true)
        TSmartApi.TSmartUser()?.forgotPassword(
            account, newPassword, code,
            object : HttpUICallback<JsonObject>(resetPasswordLiveData) {})
    }
}
