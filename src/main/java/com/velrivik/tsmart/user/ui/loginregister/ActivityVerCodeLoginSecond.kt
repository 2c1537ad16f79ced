/*
 * Shows the screen where a verification code sent to an account is entered, then logs in with it.
 * initData reads the account from the launching intent, puts it into the hint text and starts the
 * code countdown. initUi wires the code view so that resending calls the view model's getSmsCode
 * with the quick-login type, and completing the code calls quickLogin with the account and the
 * entered code. Results come back through two LiveData: a sent code restarts the countdown, and
 * any login result stops it.
 */
package com.velrivik.tsmart.user.ui.loginregister

import android.widget.TextView
import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.RouterRuler
import com.velrivik.tsmart.cloud.entity.VerificationCodeType
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.view.CustomSmsCode
import com.velrivik.tsmart.user.vm.VerCodeLoginSecondVM

class ActivityVerCodeLoginSecond : BaseActivity<VerCodeLoginSecondVM>() {

    /**
     * Both code-view callbacks read this, so they throw if they fire before initData has set it.
     */
    lateinit var account: String

    override fun initData() {
        account = intent.getStringExtra("account")
        findViewById<TextView>(R.id.tv_top_title_hint1).text = String.format(
            getString(R.string.user_login_ver_code_send),
            account
        )
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).startCount()
    }

    override fun getCenterLayoutId(): Int = R.layout.user_activity_ver_code_login_second

    override fun initUi() {
        findViewById<TextView>(R.id.tv_top_title).text = getString(R.string.user_login_input_ver_code)
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).let {
            it.setOnSendSmsCodeListener(object : CustomSmsCode.OnSendSmsCodeListener {
                override fun onSendCode() {
                    vm.getSmsCode(account, VerificationCodeType.createQuickLoginType())
                }

            })
            it.setOnCompleteCallback(object : CustomSmsCode.onCompleteCallback {
                override fun onComplete() {
                    vm.quickLogin(
                        account,
                        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).getPhoneCode()
                    )
                }
            })
        }

    }

    override fun initLiveData() {
        vm.hasSentSmsCode.observe(this, {
            if (it == true) {
                playToast(getString(R.string.user_ver_code_has_send))
                // Only a true value restarts the countdown; false or null leaves it as it is.
                findViewById<CustomSmsCode>(R.id.custom_view_sms_code).startCount()
            }
        })

        vm.loginResult.observe(this, {
            if (it == true) {
                RouterRuler.getInstance().startHomeActivity(this)
                playToast(getString(R.string.user_login_success))
            }
            // This runs for every login result, true or not, so the countdown is stopped after any
            // answer.
            findViewById<CustomSmsCode>(R.id.custom_view_sms_code).finishCount(true)
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown when the screen is destroyed, whatever state it was in.
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).finishCount(true)
    }

}
