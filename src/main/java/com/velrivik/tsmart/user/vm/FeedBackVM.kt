/*
 * Validates feedback input and submits it through TSmartApi.TSmartOther(). checkButtonClickable
 * shows a toast for the first problem it finds; if it finds none, it posts to canButtonClick.
 * feedBack then sends the report, and its reply goes to a callback built on feedbackResult.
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

/**
 * 意见反馈
 */
class FeedBackVM : BaseViewModel() {

    //反馈结果
    var feedbackResult = MutableLiveData<JsonObject>()
    var canButtonClick = MutableLiveData<Boolean>()

    /**
     * Checks run in order: empty account, empty content, then account format. For example, account
     * "abc" with non-empty content fails both the mobile and email checks, so only the format
     * toast appears and canButtonClick stays unchanged.
     */
    fun checkButtonClickable(account: String, content: String) {
        if (account.isEmpty()) {
            showToast(R.string.user_feedback_username_empty)
            return
        }
        if (content.isEmpty()) {
            showToast(R.string.user_feedback_content_empty)
            return
        }
        var canClick = true
        when {
            TextUtils.isEmpty(account) -> canClick = false
            UserVerifyUtil.isMobileNumber(account) -> {

            }
            UserVerifyUtil.isEmail(account) -> {

            }
            else -> {
                //用户名只能是手机号或者邮箱
                showToast(R.string.user_feedback_username_format_error)
                return
            }
        }
        canButtonClick.postValue(canClick)
    }

    fun feedBack(type: Int, deviceId: String, contact: String, content: String) {
        showLoading(true)
        // Nothing is sent when TSmartOther() returns null.
        TSmartApi.TSmartOther()?.appUserFeedback(type, deviceId, contact, content,
            object : HttpUICallback<JsonObject>(feedbackResult) {})
    }
}
