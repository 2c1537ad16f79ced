package com.velrivik.tsmart.user.ui.loginregister

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Observer
import com.velrivik.base.BaseActivity
import com.velrivik.base.view.InputLayoutView
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.vm.ForgetPasswordVM

/**
 * 忘记密码第3步--设置新密码
 * The new password goes back to the second step, which hands it on to the first.
 */
class ActivityForgetPswThird : BaseActivity<ForgetPasswordVM>() {

    private lateinit var account: String
    private lateinit var code: String

    override fun getCenterLayoutId(): Int = R.layout.user_activity_forget_psw_third

    override fun initData() {
        // Both extras come from the second step, which has checked the code.
        account = intent.getStringExtra("account")!!
        code = intent.getStringExtra("code")!!
    }

    override fun initUi() {
        findViewById<TextView>(R.id.tv_top_title).text = getString(R.string.user_login_reset_psw_title)
        findViewById<TextView>(R.id.tv_top_title_hint1).text = getString(R.string.user_login_reset_psw_sub_title)
        findViewById<Button>(R.id.btn_sure).setOnClickListener(this)
    }

    override fun initLiveData() {
        vm.passwordRight.observe(this, Observer {
            // Only a password that passes checkPassword is sent, with the account and the code
            // from the second step.
            if (it == true) vm.forgotPassword(account, password(), code)
        })
        vm.resetPasswordLiveData.observe(this, Observer {
            // A null reset result keeps the screen open for another try.
            if (it != null) {
                setResult(Activity.RESULT_OK, Intent().putExtra("password", password()))
                finish()
            }
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id == R.id.btn_sure) vm.checkPassword(password())
    }

    /**
     * Read from the field each time it is needed rather than kept.
     */
    private fun password(): String = findViewById<InputLayoutView>(R.id.input_layout_password).text
}
