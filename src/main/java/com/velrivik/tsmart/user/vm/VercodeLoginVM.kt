/*
 * Adds a quick-login check and two protocol fetches to the SMS code model it extends.
 * quickLoginCheck validates the account locally and calls the cloud only when the account looks
 * like a phone number or email. It reports the outcome as an Int in quickLoginCheckLiveData. The
 * two protocol methods each fill their own LiveData list.
 */
package com.velrivik.tsmart.user.vm

import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.HttpUICallback
import com.velrivik.base.utils.CloudErrorDes
import com.velrivik.base.utils.UserVerifyUtil
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.ProtocolDetailEntity
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.user.R

class VercodeLoginVM : GetSmsCodeVM() {

    /**
     * Receives 0 when the check succeeds and 200110 when the cloud answers with that code, so
     * observers tell the two outcomes apart by value.
     */
    val quickLoginCheckLiveData = MutableLiveData<Int>()
    val appUserProtocol = MutableLiveData<List<ProtocolDetailEntity>>()
    val appPrivacyProtocol = MutableLiveData<List<ProtocolDetailEntity>>()

    fun quickLoginCheck(userName: String) {
        when {
            TextUtils.isEmpty(userName) -> {
                //账号不可以为空
                showToast(R.string.user_login_account_empty)
            }
            // Reached only for non-empty names. A name that is neither a mobile number nor an
            // email falls through to the format-error toast and sends no request.
            !TextUtils.isEmpty(userName)
                    && (UserVerifyUtil.isMobileNumber(userName)
                    || UserVerifyUtil.isEmail(userName)) -> {
                //手机/邮箱
                showLoading(true)
                TSmartApi.TSmartUser()
                    .quickLoginCheck(userName,
                        object : HttpUICallback<JsonObject>() {
                            override fun onSuccess(task: IHttpBaseTask, t: JsonObject) {
                                quickLoginCheckLiveData.postValue(0)
                            }

                            override fun onFailure(task: IHttpBaseTask?, code: Int, error: String) {
                                when (code) {
                                    200110 -> {
                                        showLoading(false)
                                        quickLoginCheckLiveData.postValue(code)
                                    }
                                    // Shows this code through CloudErrorDes and posts false to
                                    // hasSentSmsCode, the same handling that getSmsCode in
                                    // SmsCodeViewModel gives it.
                                    200149 -> {
                                        showLoading(false)
                                        CloudErrorDes.showErrorDes(code, error)
                                        hasSentSmsCode.postValue(false)
                                    }
                                    else -> super.onFailure(task, code, error)
                                }
                            }
                        })
            }
            else -> {
                //账号格式错误
                showToast(R.string.user_login_account_format_error)
            }
        }
    }


    /**
     * Both protocol methods make the same getProtocolList call and differ only in which LiveData
     * the callback is built with, so the caller picks the target by picking the method.
     */
    fun appUserProtocol(){
        showLoading(true)
        TSmartApi.TSmartUser()?.getProtocolList(object : HttpUICallback<List<ProtocolDetailEntity>>(appUserProtocol) {})
    }

    fun appPrivacyProtocol(){
        showLoading(true)
        TSmartApi.TSmartUser()?.getProtocolList(object : HttpUICallback<List<ProtocolDetailEntity>>(appPrivacyProtocol) {})
    }
}
