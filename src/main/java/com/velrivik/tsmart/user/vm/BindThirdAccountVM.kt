/*
 * Links a QQ or WeChat identity to an account, extending SmsCodeViewModel. thirdBindAccountCheck
 * first asks the server about the target account. thirdPartyBindAndLoginCover then binds with a
 * code and the country id and returns a TBUser. Both calls send the same openId, token, nickname
 * and head image taken from the IUserInfo.
 */
package com.velrivik.tsmart.user.vm

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.authorize.entity.QQUserInfo
import com.velrivik.lib.authorize.interfaces.IUserInfo
import com.velrivik.tsmart.cloud.entity.CountryEntity
import com.velrivik.tsmart.cloud.entity.TBUser
import com.velrivik.tsmart.interfaces.TSmartApi

/**
 * 第三方登录账号绑定
 */
class BindThirdAccountVM : SmsCodeViewModel() {

    //检测待绑定账号的结果
    val thirdBindAccountCheckLiveData = MutableLiveData<JsonObject?>()

    //第三方用户绑定并覆盖登录的结果
    val thirdPartyBindAndLoginCoverLiveData = MutableLiveData<TBUser?>()

    //检测待绑定的账号
    fun thirdBindAccountCheck(account: String, third: IUserInfo) {
        showLoading(true)
        //1：qq登录，2：微信登录
        val type = when (third) {
            is QQUserInfo -> 1
            else -> {
                2
            }
        }
        // Type is 1 for a QQUserInfo and 2 for every other IUserInfo, matching
        // AccountAndSafeVM.bindLoginUser. The reply, which may be null, reaches the callback built
        // on thirdBindAccountCheckLiveData.
        TSmartApi.TSmartUser()?.thirdBindAccountCheck(
            account,
            third.openId,
            type,
            third.token,
            third.nickname,
            third.headImage,
            object : HttpUICallback<JsonObject?>(thirdBindAccountCheckLiveData) {
            })
    }

    //第三方用户绑定并覆盖登录
    fun thirdPartyBindAndLoginCover(
        account: String,
        code: String,
        third: IUserInfo,
        countryEntity: CountryEntity
    ) {
        showLoading(true)
        //1：qq登录，2：微信登录
        val type = when (third) {
            is QQUserInfo -> 1
            else -> {
                2
            }
        }
        // countryEntity.id is sent after the third-party fields. The resulting TBUser, which may
        // be null, reaches the callback built on thirdPartyBindAndLoginCoverLiveData.
        TSmartApi.TSmartUser()?.thirdPartyBindAndLoginCover220(
            account,
            code,
            third.openId,
            type,
            third.token,
            third.nickname,
            third.headImage,
            countryEntity.id,
            object : HttpUICallback<TBUser?>(thirdPartyBindAndLoginCoverLiveData) {})
    }
}
