package com.velrivik.tsmart.user.ui.loginregister

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.lib.authorize.AuthorizePlatformFactory
import com.velrivik.lib.authorize.entity.QQUserInfo
import com.velrivik.lib.authorize.interfaces.IUserInfo
import com.velrivik.tsmart.cloud.entity.CountryEntity
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.ui.personalcenter.ActivityBindThirdAccountFirst
import com.velrivik.tsmart.user.vm.LoginVM

/**
 * 登录首页: password or code login, registration (country first) and QQ/WeChat login. An identity
 * that no account holds (200131) picks a country and goes on to bind an account. A forced logout
 * opens this screen with "kikt" and "message".
 */
@Route(path = "/user/ActivityForLogin")
class ActivityLogin : BaseActivity<LoginVM>() {
    //待绑定的三方用户
    private var third: IUserInfo? = null

    override fun getCenterLayoutId(): Int = R.layout.user_activity_login

    override fun initUi() {
        for (id in intArrayOf(R.id.btn_account_login, R.id.btn_ver_code_login, R.id.tv_register, R.id.btn_qq_login, R.id.btn_wechat_login)) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun initData() {
        // Every login path starts here, so the next start skips the guide whichever way the user
        // logs in.
        SPHelper.setFirstLaunch(false)
        // A forced logout's message is shown in a prompt with a single confirm button.
        intent.getStringExtra("message")?.let {
            DialogUtil.showCommonTipDialog(this, DialogCommonEntity().apply {
                title = getString(R.string.common_prompt)
                msg = it
                leftBtnText = getString(R.string.common_text_confirm)
            })
        }
    }

    override fun initLiveData() {
        vm.loginLiveData.observe(this, Observer {
            if (it != null) {
                RouterRuler.getInstance().startHomeActivity(this)
                playToast(getString(R.string.user_login_success))
            }
        })
        vm.thirdPartyLoginResult.observe(this, Observer {
            if (it != null) {
                // Kept until the country screen answers, since the bind screen needs both the
                // third-party user and the country.
                third = it
                // Any user that is not a QQUserInfo is treated as WeChat.
                selectCountry(if (it is QQUserInfo) SelectCountryRegionActivity.COUNTRY_REGION_QQ else SelectCountryRegionActivity.COUNTRY_REGION_WECHAT)
            }
        })
    }

    private fun selectCountry(type: Int) {
        RouterRuler.getInstance().startSelectCountryRegionActivity(this, REQUEST_CODE_COUNTRY_REGION, Bundle().apply { putInt("TYPE", type) })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_account_login -> startActivity(Intent(this, ActivityLoginDetails::class.java))
            // Prefills the code login with the last saved account.
            R.id.btn_ver_code_login -> startActivity(Intent(this, ActivityVerCodeLoginFist::class.java).putExtra("account", SPHelper.getAccount()))
            R.id.tv_register -> selectCountry(SelectCountryRegionActivity.COUNTRY_REGION_REGISTER)
            R.id.btn_qq_login -> vm.qqLogin(this)
            R.id.btn_wechat_login -> vm.weChatLogin(this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The QQ platform's login answer comes back to this activity and is handed on to the
        // platform here.
        if (requestCode == QQ_REQUEST_LOGIN) {
            AuthorizePlatformFactory.getQQPlatform().onActivityResult(requestCode, resultCode, data)
        }
        // Every result except a confirmed country pick stops here, including the QQ one just
        // forwarded.
        if (requestCode != REQUEST_CODE_COUNTRY_REGION || resultCode != Activity.RESULT_OK || data == null) return
        val country = data.getParcelableExtra<CountryEntity>("COUNTRY_REGION")
        // The country screen returns the TYPE it was opened with; a missing TYPE reads as -1 and
        // goes the bind way.
        if (data.getIntExtra("TYPE", -1) == SelectCountryRegionActivity.COUNTRY_REGION_REGISTER) {
            startActivity(Intent(this, ActivityRegisterFirst::class.java).putExtra("COUNTRY_REGION", country))
        } else {
            // Without a pending third-party user a country result opens nothing.
            third?.let {
                startActivity(Intent(this, ActivityBindThirdAccountFirst::class.java).putExtra("third", it).putExtra("COUNTRY_REGION", country))
            }
        }
    }

    companion object {
        const val REQUEST_CODE_COUNTRY_REGION = 100
        const val QQ_REQUEST_LOGIN = 11101
    }
}
