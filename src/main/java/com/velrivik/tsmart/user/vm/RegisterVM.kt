/*
 * Backs the sign-up screen. checkBtnClickable validates the password and either enables the
 * confirm button through canClickSureBtn or shows a toast. register sends account, password, code
 * and country id to the server, and login signs in; their results arrive through registerLiveData
 * and loginLiveData.
 */
package com.velrivik.tsmart.user.vm

import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.base.utils.UserVerifyUtil
import com.velrivik.tsmart.cloud.entity.CountryEntity
import com.velrivik.tsmart.cloud.entity.TBUser
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.user.R

class RegisterVM: BaseViewModel() {
    //确认按钮是否可点击
    var canClickSureBtn = MutableLiveData<Boolean>()
    //注册结果监听
    var registerLiveData = MutableLiveData<JsonObject>()
    //登录监听
    var loginLiveData = MutableLiveData<TBUser>()

    /**
     * 判断登录按钮是否需要可点击
     */
    fun checkBtnClickable(password: String) {
        // Emptiness is checked first, so an empty password gets its own message instead of the
        // format error. Only a valid password posts true, and this method never posts false, so a
        // later invalid entry shows a toast but does not disable the button.
        when {
            //判断密码是否输入
            TextUtils.isEmpty(password) -> showToast(R.string.user_login_password_empty)
            //判断密码格式是否合法
            UserVerifyUtil.isPassword(password) -> canClickSureBtn.postValue(true)
            else -> showToast(R.string.user_psw_format_error)
        }
    }

    /**
     * 注册
     * @param account       账号:邮箱或手机号
     * @param password      密码
     * @param code          验证码
     * @param countryEntity 国家数据
     */
    fun register(account:String, password: String, code: String,countryEntity: CountryEntity) {
        showLoading(true)
        TSmartApi.TSmartUser()?.register220(
                account,
                password,
                code,
                countryEntity.id,
                object : HttpUICallback<JsonObject>(registerLiveData) {

                }
        )
    }

    /**
     * @param account   登录帐号
     * @param password  登录密码
     */
    fun login(account: String, password: String) {
        showLoading(true)
        TSmartApi.TSmartUser()?.appLogin(
            account,
            password,
            object : HttpUICallback<TBUser>(loginLiveData) {})
    }
}
