/*
 * Second step of the password change: it takes the account and the verified code passed in, and on
 * confirm asks the view model to validate the typed password before submitting it. canClickSureBtn
 * turning true triggers vm.modifyPwdByCode, and a non-null resetPasswordLiveData returns RESULT_OK
 * with the new password to the caller.
 */
package com.velrivik.tsmart.user.ui.personalcenter

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.lifecycle.Observer

import com.velrivik.base.BaseActivity
import com.velrivik.base.view.InputLayoutView
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.vm.ModifyPswViewModel

class ActivityModifyPswSecond : BaseActivity<ModifyPswViewModel>() {

    lateinit var account: String
    lateinit var code: String

    override fun getCenterLayoutId(): Int = R.layout.user_activity_forget_psw_third

    override fun initData() {
        // Both extras are set by ActivityModifyPsw just before it starts this screen.
        account = intent.getStringExtra("account")
        code = intent.getStringExtra("code")
    }

    override fun initUi() {
        findViewById<TextView>(R.id.tv_top_title).text = getString(R.string.user_login_reset_psw_title)
        findViewById<TextView>(R.id.tv_top_title_hint1).text = getString(R.string.user_login_reset_psw_sub_title)
    }

    override fun initLiveData() {
        // The click only runs validation; the submit itself happens in the canClickSureBtn
        // observer below.
        findViewById<Button>(R.id.btn_sure).setOnClickListener(this)
        vm.canClickSureBtn.observe(this, Observer {
            if (it != null && it) {
                vm.modifyPwdByCode(account, findViewById<InputLayoutView>(R.id.input_layout_password).getText(), code)
            }
        })
        vm.resetPasswordLiveData.observe(this, Observer {
            if (it != null) {
                val intent = Intent()
                // The password is read from the input again, so the result carries whatever the
                // field holds at that moment.
                intent.putExtra("password", findViewById<InputLayoutView>(R.id.input_layout_password).getText())
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id == R.id.btn_sure) {
            vm.checkBtnClickable(findViewById<InputLayoutView>(R.id.input_layout_password).getText())

        }
    }

}
