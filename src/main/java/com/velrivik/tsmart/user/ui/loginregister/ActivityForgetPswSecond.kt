/*
 * Runs the second forget-password step. It shows where the code was sent, runs the resend
 * countdown and checks the entered code through LoginVM. The CustomSmsCode view raises resend and
 * complete callbacks that call the view model, and the hasSentSmsCode and isVerCodeCorrect
 * observers react to the answers. A correct code opens ActivityForgetPswThird with request code
 * 100. The password from its OK result is passed back to ActivityForgetPswFirst.
 */
package com.velrivik.tsmart.user.ui.loginregister

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer

import com.velrivik.base.BaseActivity
import com.velrivik.tsmart.cloud.entity.VerificationCodeType
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.view.CustomSmsCode
import com.velrivik.tsmart.user.vm.LoginVM

/**
 * 忘记密码第2步--输入验证码
 * 修改密码成功后finishActivity,并将密码结果传到第一步页面
 */
class ActivityForgetPswSecond : BaseActivity<LoginVM>() {

    lateinit var account: String
    //页面布局
    override fun getCenterLayoutId(): Int = R.layout.user_activity_forget_psw_second

    override fun initData() {
        // Needs the account extra from the first step; a missing one throws here.
        account = intent.getStringExtra("account")!!
        findViewById<TextView>(R.id.tv_top_title_hint1).text =
            String.format(getString(R.string.user_login_ver_code_send), account)
        // The countdown starts at once because the first step has already sent a code.
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).startCount()
    }

    override fun initUi() {
        findViewById<TextView>(R.id.tv_top_title).text =
            getString(R.string.user_login_input_ver_code)


        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).setOnSendSmsCodeListener(object :
            CustomSmsCode.OnSendSmsCodeListener {
            override fun onSendCode() {
                // A resend uses the account property taken from the intent.
                vm.getSmsCode(account = account, type = VerificationCodeType.createForgetPasswordType())
            }
        })

        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).setOnCompleteCallback(object : CustomSmsCode.onCompleteCallback {
            override fun onComplete() {
                // Called when the code view reports that input is complete; the view's current
                // phoneCode is sent for checking.
                vm.checkVerificationCode(account, findViewById<CustomSmsCode>(R.id.custom_view_sms_code).phoneCode, VerificationCodeType.createForgetPasswordType())
            }
        })
    }

    override fun initLiveData() {
        vm.hasSentSmsCode.observe(this, Observer {
            it?.run {
                // Only a confirmed send restarts the countdown; false or null leaves it as it is.
                if (this) {//发送成功
                    playToast(getString(R.string.user_ver_code_has_send))
                    findViewById<CustomSmsCode>(R.id.custom_view_sms_code).startCount()
                }
            }
        })

        // Every emission, whether correct, wrong or null, ends the countdown after the branch
        // below.
        vm.isVerCodeCorrect.observe(this, Observer {
            it?.run {
                // On a correct code, the account and the code itself go to the third step as
                // extras.
                if (this) {
                    //验证码校验成功 跳转到设置密码页面
                    val intent = Intent(this@ActivityForgetPswSecond, ActivityForgetPswThird::class.java)
                    intent.putExtra("account", account)
                    intent.putExtra("code", findViewById<CustomSmsCode>(R.id.custom_view_sms_code).phoneCode)
                    startActivityForResult(intent, 100)
                }
            }
            //结束倒计时
            findViewById<CustomSmsCode>(R.id.custom_view_sms_code).finishCount(true)
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            val password = data.getStringExtra("password")
            // Only the password is forwarded; ActivityForgetPswFirst adds the account itself.
            setResult(Activity.RESULT_OK, Intent().putExtra("password", password))
            finish()
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when(v.id){
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Ends the countdown together with the activity.
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).finishCount(true)
    }
}
