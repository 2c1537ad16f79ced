package com.velrivik.tsmart.user.vm

import androidx.lifecycle.MutableLiveData
import com.velrivik.base.HttpUICallback
import com.velrivik.base.utils.SPHelper
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.TBUser
import com.velrivik.tsmart.interfaces.TSmartApi

/**
 * 验证码登录第2步: logs in with the account and the code sent to it.
 */
class VerCodeLoginSecondVM : SmsCodeViewModel() {

    //登录结果: true signed in, false refused (the error is shown)
    val loginResult = MutableLiveData<Boolean>()

    fun quickLogin(account: String, code: String) {
        showLoading(true)
        TSmartApi.TSmartUser()?.appQuickLogin(account, code, object : HttpUICallback<TBUser>() {
            override fun onSuccess(iHttpBaseTask: IHttpBaseTask, backObj: TBUser) {
                // The base handling runs first; the account is stored as typed and only on
                // success.
                super.onSuccess(iHttpBaseTask, backObj)
                SPHelper.setAccount(account)
                loginResult.postValue(true)
            }

            override fun onFailure(iHttpBaseTask: IHttpBaseTask?, errorCode: Int, httpUrl: String) {
                super.onFailure(iHttpBaseTask, errorCode, httpUrl)
                // Posted rather than set, so the callback thread does not matter.
                loginResult.postValue(false)
            }
        })
    }
}
