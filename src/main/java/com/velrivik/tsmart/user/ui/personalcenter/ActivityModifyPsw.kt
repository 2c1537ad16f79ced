/*
 * Lets the user verify a one-time code sent to their bound phone or email before choosing a new
 * password, switching between the two accounts through the underlined second hint. Tapping send
 * calls vm.getSmsCode, and hasSentSmsCode turning true shows a toast and starts the countdown.
 * Completing code entry calls vm.checkVerificationCode, and isVerCodeCorrect turning true opens
 * ActivityModifyPswSecond with the account and code. The mode flag decides which stored account
 * every request uses, and a successful result from the second screen closes this page with
 * RESULT_OK as well.
 */
package com.velrivik.tsmart.user.ui.personalcenter

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer

import com.velrivik.base.BaseActivity
import com.velrivik.tsmart.cloud.entity.VerificationCodeType
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.view.CustomSmsCode
import com.velrivik.tsmart.user.vm.ModifyPswViewModel

/**
 * 个人中心修改密码页面
 */
class ActivityModifyPsw : BaseActivity<ModifyPswViewModel>() {

    /**
     * Starts false, so the page opens in email mode; only onClick flips it.
     */
    private var mIsModifyByPhone: Boolean = false
    private var phoneNumber = ""
    private var emailNumber = ""

    override fun getCenterLayoutId(): Int = R.layout.user_activity_modify_psw

    override fun initData() {
        // Missing extras become empty strings, which onClick treats as an account that is not
        // bound.
        phoneNumber = intent.getStringExtra("phone") ?: ""
        emailNumber = intent.getStringExtra("email") ?: ""
        updateClickableText()
    }

    /**
     * In phone mode both hints are rewritten; in email mode only the first hint gets the email, so
     * the second keeps whatever text it already had.
     */
    private fun updateClickableText() {
        if (mIsModifyByPhone) {
            findViewById<TextView>(R.id.tv_top_title_hint1).text = String.format(getString(R.string.user_personal_current_account), phoneNumber)
            findViewById<TextView>(R.id.tv_top_title_hint2).text = getString(R.string.user_personal_get_by_email)
        } else {
            findViewById<TextView>(R.id.tv_top_title_hint1).text = String.format(getString(R.string.user_personal_current_account), emailNumber)
        }
    }

    override fun initUi() {
        findViewById<TextView>(R.id.tv_top_title).text = getString(R.string.user_personal_modify_psw_title)
        // Assigning flags replaces all of the paint's flags with underline alone, which is why
        // anti-aliasing is set again on the next line.
        findViewById<TextView>(R.id.tv_top_title_hint2).paint.flags = Paint.UNDERLINE_TEXT_FLAG
        findViewById<TextView>(R.id.tv_top_title_hint2).paint.isAntiAlias = true
        findViewById<TextView>(R.id.tv_top_title_hint2).setOnClickListener(this)

        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).setOnSendSmsCodeListener(object : CustomSmsCode.OnSendSmsCodeListener {
            override fun onSendCode() {
                vm.getSmsCode(getAccount(), VerificationCodeType.createModifyPasswordType())
            }
        })

        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).setOnCompleteCallback(object : CustomSmsCode.onCompleteCallback {
            override fun onComplete() {
                vm.checkVerificationCode(getAccount(), findViewById<CustomSmsCode>(R.id.custom_view_sms_code).getPhoneCode(), VerificationCodeType.createModifyPasswordType())
            }
        })
    }

    override fun initLiveData() {
        vm.hasSentSmsCode.observe(this, Observer {
            if (it != null && it) {
                playToast(getString(R.string.user_ver_code_has_send))
                findViewById<CustomSmsCode>(R.id.custom_view_sms_code).startCount()
            }
        })

        vm.isVerCodeCorrect.observe(this, Observer {
            if (it != null && it) {
                val intent = Intent(this, ActivityModifyPswSecond::class.java)
                intent.putExtra("account", getAccount())
                intent.putExtra("code", findViewById<CustomSmsCode>(R.id.custom_view_sms_code).getPhoneCode())
                // Request code 100 is what onActivityResult matches on.
                startActivityForResult(intent, 100)
            }
            // Runs on every emission, true or false, so the countdown ends whenever a check result
            // arrives.
            findViewById<CustomSmsCode>(R.id.custom_view_sms_code).finishCount(true)
        })
    }

    /**
     * Example: with the flag false and an email bound, both the send and the check requests use
     * the email.
     */
    private fun getAccount(): String {
        return if (mIsModifyByPhone) phoneNumber else emailNumber
    }

    override fun onClick(v: View) {
        super.onClick(v)
        // A switch is refused with a toast when the target account is empty; otherwise any running
        // countdown is stopped so a timer started for one account does not carry over to the
        // other.
        if (v.id == R.id.tv_top_title_hint2) {
            if (mIsModifyByPhone) {
                if (emailNumber.isEmpty()) {
                    playToast(R.string.user_personal_email_not_bind)
                    return
                }
                if (findViewById<CustomSmsCode>(R.id.custom_view_sms_code).isCountDown()) {
                    findViewById<CustomSmsCode>(R.id.custom_view_sms_code).finishCount(false)
                }
                mIsModifyByPhone = !mIsModifyByPhone
                updateClickableText()
            } else {
                if (phoneNumber.isEmpty()) {
                    playToast(R.string.user_personal_phone_not_bind)
                    return
                }
                if (findViewById<CustomSmsCode>(R.id.custom_view_sms_code).isCountDown()) {
                    findViewById<CustomSmsCode>(R.id.custom_view_sms_code).finishCount(false)
                }
                mIsModifyByPhone = !mIsModifyByPhone
                updateClickableText()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK from the second screen closes this page; backing out of it leaves this
        // page open for another try.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).finishCount(true)
    }
}
