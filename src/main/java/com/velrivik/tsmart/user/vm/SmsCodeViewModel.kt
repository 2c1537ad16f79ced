/*
 * Requests a verification code for an account and checks a code the user typed, each as one cloud
 * call through the TSmartUser API with loading shown first. Results leave through LiveData fields.
 * The send path sets hasSentSmsCode to true on success, or to false on the two failure codes it
 * handles itself. The check path posts true to isVerCodeCorrect. Other failures go to the base
 * callback.
 */
package com.velrivik.tsmart.user.vm

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.base.utils.CloudErrorDes
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.VerificationCodeType
import com.velrivik.tsmart.interfaces.TSmartApi

/**
 * 发送验证码
 *
 */
open class SmsCodeViewModel : BaseViewModel() {


    /**
     * Set to true once a send succeeds, and to false when the send fails with one of the codes
     * handled in getSmsCode; any other failure leaves it unchanged.
     */
    val hasSentSmsCode = MutableLiveData<Boolean>()
    var sendVerificationCodeLiveData = MutableLiveData<JsonObject>()
    var checkVerificationCodeLiveData = MutableLiveData<JsonObject>()
    var isVerCodeCorrect = MutableLiveData<Boolean>()


    fun getSmsCode(account: String, type: VerificationCodeType) {
        showLoading(true)
        val tSmartUser = TSmartApi.TSmartUser()
        tSmartUser?.sendVerificationCode(
            account, type,
            object : HttpUICallback<JsonObject>(sendVerificationCodeLiveData) {
                // Calls the base onSuccess first, so the callback built with
                // sendVerificationCodeLiveData still handles the result, and only then marks the
                // code as sent.
                override fun onSuccess(task: IHttpBaseTask, t: JsonObject) {
                    super.onSuccess(task, t)
                    hasSentSmsCode.postValue(true)
                }

                override fun onFailure(task: IHttpBaseTask?, code: Int, error: String) {
                    when (code) {
                        //这两个错误码直接提示，并标记为未发送
                        200147,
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

    fun checkVerificationCode(account: String, code: String, type: VerificationCodeType) {
        showLoading(true)
        val tSmartUser = TSmartApi.TSmartUser()
        tSmartUser?.checkVerificationCode(
            account,
            code,
            type,
            object : HttpUICallback<JsonObject>(checkVerificationCodeLiveData) {
                // Success is reported through isVerCodeCorrect, and loading is hidden here
                // directly.
                override fun onSuccess(task: IHttpBaseTask, t: JsonObject) {
                    showLoading(false)
                    isVerCodeCorrect.postValue(true)
                }
            })
    }
}
