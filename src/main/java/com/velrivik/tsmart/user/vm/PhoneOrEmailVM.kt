package com.velrivik.tsmart.user.vm

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.TBUser
import com.velrivik.tsmart.interfaces.TSmartApi

/**
 * 修改或绑定手机号/邮箱: the second step. After the change the user is read again, so that
 * loginUser() holds the new phone or e-mail when the account screen reads it.
 */
class PhoneOrEmailVM : SmsCodeViewModel() {

    val accountChanged = MutableLiveData<TBUser>()

    fun modifyAccount(account: String, code: String) {
        showLoading(true)
        TSmartApi.TSmartUser()?.modifyAccount(account, code, refreshAfter())
    }

    /**
     * The account already has a password, so none is sent with the new phone or e-mail.
     */
    fun bindPhoneOrEmail(account: String, code: String) {
        showLoading(true)
        TSmartApi.TSmartUser()?.bindPhoneOrEmail(null, account, code, refreshAfter())
    }

    /**
     * Only success re-reads the user; accountChanged is set from the refreshed user, not from this
     * reply.
     */
    private fun refreshAfter() = object : HttpUICallback<JsonObject>() {
        override fun onSuccess(iHttpBaseTask: IHttpBaseTask, backObj: JsonObject) {
            TSmartApi.TSmartUser()?.refreshUserInfo(object : HttpUICallback<TBUser>(accountChanged) {})
        }
    }
}
