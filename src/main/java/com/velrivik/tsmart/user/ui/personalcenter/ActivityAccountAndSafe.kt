/*
 * Shows the signed-in user's phone, email, QQ and WeChat link state, and routes each row tap to a
 * bind, modify, unbind, password or delete-account screen. Phone and email come from the login
 * user when the screen starts, and are re-read after a successful bind or modify result.
 * Third-party state comes from the view model: a fetch fills the QQ and WeChat labels, and a
 * successful third-party authorization leads to a bind call. A completed bind then triggers
 * another fetch. The label text itself is later read back to decide whether a tap should link or
 * unlink an account.
 */
package com.velrivik.tsmart.user.ui.personalcenter

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView

import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.TranslateUtils
import com.velrivik.lib.authorize.AuthorizePlatformFactory
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.vm.AccountAndSafeVM

class ActivityAccountAndSafe : BaseActivity<AccountAndSafeVM>() {

    /**
     * The first four codes tag screens started for a result; QQ_REQUEST_LOGIN is the code checked
     * in onActivityResult so the QQ platform can receive its login result.
     */
    companion object {
        const val REQUEST_CODE_FORGET_PSW = 100
        const val REQUEST_CODE_BIND_ACCOUNT = 101
        const val REQUEST_CODE_MODIFY_ACCOUNT = 102
        const val REQUEST_CODE_UNBIND_THIRD = 103
        const val QQ_REQUEST_LOGIN = 11101
    }

    /**
     * A null or empty value means not bound; onClick uses these cached values, not the labels, to
     * choose between the bind and modify screens.
     */
    var phoneNumber: String? = ""
    var emailNumber: String? = ""

    override fun getCenterLayoutId(): Int {

        return R.layout.user_activity_account_and_safe
    }

    override fun initData() {
        phoneNumber = TSmartApi.TSmartUser()?.loginUser()?.phone
        emailNumber = TSmartApi.TSmartUser()?.loginUser()?.email
        if (phoneNumber.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_account_phone_num).text =
                resources.getString(R.string.user_personal_not_bind_yet)
        } else {
            findViewById<TextView>(R.id.tv_account_phone_num).text = phoneNumber
        }
        if (emailNumber.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_account_email_num).text =
                resources.getString(R.string.user_personal_not_bind_yet)
        } else {
            findViewById<TextView>(R.id.tv_account_email_num).text =
                TranslateUtils.forceL2R(emailNumber)
        }
        // The result arrives through thirdAccountResult, which fills the QQ and WeChat labels.
        vm.getThirdAccountInfo()
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.user_personal_account_and_safe_title))
        findViewById<TextView>(R.id.tv_account_phone_bg).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_account_email_bg).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_account_qq_bg).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_account_wechat_bg).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_account_modify_psw_bg).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_account_delete_account_bg).setOnClickListener(this)
    }

    override fun initLiveData() {
        // Both labels are reset to the not-bound text before the list is applied, so an account
        // missing from a refresh shows as unlinked. Type 1 fills QQ and type 2 fills WeChat, other
        // types are ignored, and a later entry of the same type overwrites an earlier one.
        vm.thirdAccountResult.observe(this) { thirdUserInfoList ->
            findViewById<TextView>(R.id.tv_account_qq_num).text =
                resources.getString(R.string.user_personal_not_bind_yet)
            findViewById<TextView>(R.id.tv_account_wechat_num).text =
                resources.getString(R.string.user_personal_not_bind_yet)
            thirdUserInfoList?.forEach { thirdUserInfo ->
                when (thirdUserInfo.type) {
                    1 -> {
                        findViewById<TextView>(R.id.tv_account_qq_num).text =
                            thirdUserInfo.thirdName
                    }
                    2 -> {
                        findViewById<TextView>(R.id.tv_account_wechat_num).text =
                            thirdUserInfo.thirdName
                    }
                }
            }
        }
        // A null authorization result is ignored; a non-null one is sent on to be bound to the
        // current login user.
        vm.thirdLoginAuthorizeResult.observe(this) { userInfo ->
            userInfo?.let { vm.bindLoginUser(it) }
        }
        vm.thirdLoginFailResult.observe(this) { msg ->
            playToast(msg)
        }
        // Any bind result, whatever its value, re-fetches the third-party list so the labels
        // reflect the server state.
        vm.bindResult.observe(this) {
            vm.getThirdAccountInfo()
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_account_phone_bg -> {
                if (!phoneNumber.isNullOrEmpty()) {
                    val intent = Intent(this, ActivityModifyPhoneOrEmailFirst::class.java)
                    intent.putExtra("isPhone", true)
                    startActivityForResult(intent, REQUEST_CODE_MODIFY_ACCOUNT)
                } else {
                    val intent = Intent(this, ActivityBindPhoneOrEmailFirst::class.java)
                    intent.putExtra("isPhone", true)
                    startActivityForResult(intent, REQUEST_CODE_BIND_ACCOUNT)
                }
            }
            R.id.tv_account_email_bg -> {
                if (!emailNumber.isNullOrEmpty()) {
                    val intent = Intent(this, ActivityModifyPhoneOrEmailFirst::class.java)
                    intent.putExtra("isPhone", false)
                    startActivityForResult(intent, REQUEST_CODE_MODIFY_ACCOUNT)
                } else {
                    val intent = Intent(this, ActivityBindPhoneOrEmailFirst::class.java)
                    intent.putExtra("isPhone", false)
                    startActivityForResult(intent, REQUEST_CODE_BIND_ACCOUNT)
                }
            }
            R.id.tv_account_qq_bg -> {
                // The label shows the "not bound" text when no QQ account is linked
                val stateStr = findViewById<TextView>(R.id.tv_account_qq_num).text
                // If a linked account's thirdName happened to equal the not-bound text, it would
                // be treated as unlinked and start a new login.
                if (stateStr == resources.getString(R.string.user_personal_not_bind_yet)) {
                    vm.qqLogin(this)
                } else {
                    val intent = Intent(this, ActivityUnbindThirdAccount::class.java)
                    // The type value uses the same numbering as thirdAccountResult: 1 for QQ, 2
                    // for WeChat.
                    intent.putExtra("type", 1)
                    startActivityForResult(intent, REQUEST_CODE_UNBIND_THIRD)
                }
            }
            R.id.tv_account_wechat_bg -> {
                val stateStr = findViewById<TextView>(R.id.tv_account_wechat_num).text
                if (stateStr == resources.getString(R.string.user_personal_not_bind_yet)) {
                    vm.weChatLogin(this)
                } else {
                    val intent = Intent(this, ActivityUnbindThirdAccount::class.java)
                    intent.putExtra("type", 2)
                    startActivityForResult(intent, REQUEST_CODE_UNBIND_THIRD)
                }
            }
            R.id.tv_account_modify_psw_bg -> {
                // With neither phone nor email bound, the tap does nothing and gives no message.
                if (phoneNumber.isNullOrEmpty() && emailNumber.isNullOrEmpty())
                    return
                val intent = Intent(this, ActivityModifyPsw::class.java)
                intent.putExtra("phone", phoneNumber)
                intent.putExtra("email", emailNumber)
                startActivityForResult(intent, REQUEST_CODE_FORGET_PSW)
            }
            R.id.tv_account_delete_account_bg -> {
                // Started without a request code, so no result from this screen is handled here.
                val intent = Intent(this, ActivityConfirmDeleteAccount::class.java)
                startActivity(intent)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // Each of the first four branches acts only on RESULT_OK; a cancelled or failed result
            // from those screens is ignored.
            requestCode == REQUEST_CODE_FORGET_PSW && resultCode == Activity.RESULT_OK -> {
                playToast(getString(R.string.user_modify_password_success))
            }
            requestCode == REQUEST_CODE_BIND_ACCOUNT && resultCode == Activity.RESULT_OK -> {
                updateAccountInfo()
            }
            requestCode == REQUEST_CODE_MODIFY_ACCOUNT && resultCode == Activity.RESULT_OK -> {
                updateAccountInfo()
            }
            requestCode == REQUEST_CODE_UNBIND_THIRD && resultCode == Activity.RESULT_OK -> {
                vm.getThirdAccountInfo()
            }
            // Forwarded whatever the result code, so the QQ platform also receives cancel and
            // failure results.
            requestCode == QQ_REQUEST_LOGIN -> {
                AuthorizePlatformFactory.getQQPlatform()
                    .onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Re-reads both values from the login user so the bind and modify checks in onClick use the
     * new state.
     */
    private fun updateAccountInfo() {
        phoneNumber = TSmartApi.TSmartUser()?.loginUser()?.phone
        emailNumber = TSmartApi.TSmartUser()?.loginUser()?.email
        findViewById<TextView>(R.id.tv_account_phone_num).text = phoneNumber
        findViewById<TextView>(R.id.tv_account_email_num).text =
            TranslateUtils.forceL2R(emailNumber)
    }
}
