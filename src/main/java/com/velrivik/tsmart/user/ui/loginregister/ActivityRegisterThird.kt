/*
 * Runs the last registration step: the user sets a password, then the account is registered and
 * logged in. A tap on btn_sure sends the password to checkBtnClickable. A true canClickSureBtn
 * calls register with the account, password, code and country taken from the extras. A non-null
 * registerLiveData triggers login with the same credentials, and a non-null loginLiveData stores
 * the account, closes the three registration pages and starts the home screen.
 */
package com.velrivik.tsmart.user.ui.loginregister

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Observer
import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.ActivityManager
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.view.InputLayoutView
import com.velrivik.tsmart.cloud.entity.CountryEntity
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.vm.RegisterVM

/**
 * 注册第三页
 */
class ActivityRegisterThird : BaseActivity<RegisterVM>() {

    /**
     * Set from the extras of the second page; code is the SMS code that page already accepted.
     */
    private lateinit var account: String
    private lateinit var code: String
    private lateinit var mCountryEntity: CountryEntity

    override fun getCenterLayoutId(): Int {
        return R.layout.user_activity_register_third
    }

    override fun initData() {
        account = intent.getStringExtra("account")
        code = intent.getStringExtra("code")
        mCountryEntity = intent.getParcelableExtra("COUNTRY_REGION")
    }

    override fun initUi() {
        findViewById<TextView>(R.id.tv_top_title).text = getString(R.string.user_login_reset_psw_title)
        findViewById<TextView>(R.id.tv_top_title_hint1).text =
            getString(R.string.user_register_set_psw_sub_title)
        findViewById<Button>(R.id.btn_sure).setOnClickListener(this)
    }

    override fun initLiveData() {
        //注册按钮点击
        vm.canClickSureBtn.observe(this, Observer {
            if (null != it && it) {
                // The password is read from the field when the check answers, not when the button
                // was tapped.
                vm.register(account, findViewById<InputLayoutView>(R.id.input_layout_password).text, code, mCountryEntity)
            }
        })

        //注册接口请求结果
        vm.registerLiveData.observe(this, Observer {
            if (null != it) {
                playToast(getString(R.string.user_register_success))
                //注册成功后自动登录
                vm.login(account, findViewById<InputLayoutView>(R.id.input_layout_password).text)
            }
        })

        //登录接口结果回调
        vm.loginLiveData.observe(this, Observer {
            if (null != it) {
                // The account is stored before the pages close and the home screen opens.
                SPHelper.setAccount(account)

                // Closes this page and the two before it, so no registration page stays under the
                // home screen.
                ActivityManager.getManager().CloseActivity(ActivityRegisterThird::class.java) //将第三个注册页面移除
                ActivityManager.getManager().CloseActivity(ActivityRegisterSecond::class.java) //将第二个注册页面移除
                ActivityManager.getManager().CloseActivity(ActivityRegisterFirst::class.java)  //将第一个注册页面移除
                RouterRuler.getInstance().startHomeActivity(this)
            }
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_sure -> {
                // The result arrives through canClickSureBtn, which then drives the register call.
                vm.checkBtnClickable(findViewById<InputLayoutView>(R.id.input_layout_password).text)
            }
        }
    }
}
