package com.velrivik.tsmart.user.ui.personalcenter

import android.app.Activity
import android.widget.TextView

import com.velrivik.base.BaseActivity
import com.velrivik.tsmart.cloud.entity.VerificationCodeType
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.view.CustomSmsCode
import com.velrivik.tsmart.user.vm.PhoneOrEmailVM

/**
 * Second step of changing ("bind" false) or binding the phone or e-mail "account": the code it
 * received; RESULT_OK once the account holds it.
 */
class ActivityPhoneOrEmailSecond : BaseActivity<PhoneOrEmailVM>() {

    private var account = ""

    override fun getCenterLayoutId(): Int = R.layout.user_activity_modify_phone_or_email_second

    override fun initData() {
        // A missing account becomes an empty string rather than throwing.
        account = intent.getStringExtra("account") ?: ""
        findViewById<TextView>(R.id.tv_top_title_hint1).text =
            String.format(getString(R.string.user_login_ver_code_send), account)
        // The countdown starts on entry, matching the hint that a code has been sent.
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).startCount()
    }

    override fun initUi() {
        findViewById<TextView>(R.id.tv_top_title).text = getString(R.string.user_login_input_ver_code)
        val smsCode = findViewById<CustomSmsCode>(R.id.custom_view_sms_code)
        smsCode.setOnSendSmsCodeListener(object : CustomSmsCode.OnSendSmsCodeListener {
            override fun onSendCode() {
                // A resent code uses the register type whether binding or changing.
                vm.getSmsCode(account, VerificationCodeType.createRegisterType())
            }
        })
        smsCode.setOnCompleteCallback(object : CustomSmsCode.onCompleteCallback {
            override fun onComplete() {
                // Without the "bind" extra the screen changes the account.
                if (intent.getBooleanExtra("bind", false)) {
                    vm.bindPhoneOrEmail(account, smsCode.phoneCode)
                } else {
                    vm.modifyAccount(account, smsCode.phoneCode)
                }
            }
        })
    }

    override fun initLiveData() {
        vm.hasSentSmsCode.observe(this) {
            // The countdown restarts only once the resend is confirmed.
            if (it == true) findViewById<CustomSmsCode>(R.id.custom_view_sms_code).startCount()
        }
        vm.accountChanged.observe(this) {
            if (it != null) {
                playToast(R.string.common_modify_success)
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so it does not keep running after the screen is gone.
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).finishCount(true)
    }
}
