/*
 * Runs the second registration step, where the user enters the code sent to the account. The
 * account and country arrive as extras, and initData puts the account into the hint and starts the
 * countdown of the CustomSmsCode view. The view's resend listener calls getSmsCode, and its
 * complete callback sends the entered phoneCode to checkVerificationCode. A true isVerCodeCorrect
 * passes the account, the code and the country on to ActivityRegisterThird.
 */
package com.velrivik.tsmart.user.ui.loginregister

import android.content.Intent
import android.widget.TextView
import androidx.lifecycle.Observer
import com.velrivik.base.BaseActivity
import com.velrivik.tsmart.cloud.entity.CountryEntity
import com.velrivik.tsmart.cloud.entity.VerificationCodeType
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.view.CustomSmsCode
import com.velrivik.tsmart.user.vm.SmsCodeViewModel

/**
 * 注册第二页
 */
class ActivityRegisterSecond : BaseActivity<SmsCodeViewModel>() {

    /**
     * Set from the account extra in initData and reused for resending, for the check and for the
     * next page.
     */
    private lateinit var account: String

    private lateinit var mCountryEntity: CountryEntity

    override fun getCenterLayoutId(): Int {
        return R.layout.user_activity_register_second
    }

    override fun initData() {
        account = intent.getStringExtra("account")
        mCountryEntity = intent.getParcelableExtra("COUNTRY_REGION")
        // Fills the account into the user_login_ver_code_send format string.
        findViewById<TextView>(R.id.tv_top_title_hint1).text = String.format(getString(R.string.user_login_ver_code_send), account)
        // The countdown starts at once because the first page opens this one only after a code was
        // sent.
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).startCount()
    }

    override fun initUi() {
        findViewById<TextView>(R.id.tv_top_title).text = getString(R.string.user_login_input_ver_code)
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).setOnSendSmsCodeListener(object : CustomSmsCode.OnSendSmsCodeListener {
            override fun onSendCode() {
                // Resends with the same register type that the first page used.
                vm.getSmsCode(account, VerificationCodeType.createRegisterType())
            }
        })

        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).setOnCompleteCallback(object : CustomSmsCode.onCompleteCallback {
            override fun onComplete() {
                // phoneCode is read from the view at the moment the callback fires.
                vm.checkVerificationCode(account, findViewById<CustomSmsCode>(R.id.custom_view_sms_code).phoneCode, VerificationCodeType.createRegisterType())
            }
        })
    }

    override fun initLiveData() {
        vm.hasSentSmsCode.observe(this, Observer {
            if (null != it && it) {
                playToast(getString(R.string.user_ver_code_has_send))
                // The countdown restarts only when a resend succeeds; a failed send leaves it as
                // it is.
                findViewById<CustomSmsCode>(R.id.custom_view_sms_code).startCount()
            }
        })

        vm.isVerCodeCorrect.observe(this, Observer {
            if (null != it && it) {
                //进入第三页
                val intent = Intent(this, ActivityRegisterThird::class.java)
                intent.putExtra("account", account)
                // The accepted code is forwarded so the third page can submit it together with the
                // password.
                intent.putExtra("code", findViewById<CustomSmsCode>(R.id.custom_view_sms_code).phoneCode)
                intent.putExtra("COUNTRY_REGION", mCountryEntity)
                startActivity(intent)
            }
            // Runs whether or not the code was correct, so every check result ends the countdown.
            findViewById<CustomSmsCode>(R.id.custom_view_sms_code).finishCount(true)
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown when the page is destroyed.
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).finishCount(true)
    }

}
