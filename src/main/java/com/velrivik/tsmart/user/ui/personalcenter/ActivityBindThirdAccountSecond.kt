/*
 * Second step of binding a third-party account to an existing account: the user enters an SMS code
 * sent to `account`, and the code drives a chain of view-model calls. Sending is triggered by the
 * `CustomSmsCode` view, and a completed entry is checked. A correct code starts a bind-conflict
 * check, whose result either calls `thirdPartyBindAndLoginCover` directly or first shows a confirm
 * dialog whose right button makes that same call. `initData` must run before the observers,
 * because they read the intent values and the dialog entity it sets up.
 */
package com.velrivik.tsmart.user.ui.personalcenter

import android.os.Build
import android.text.Html
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.lib.authorize.interfaces.IUserInfo
import com.velrivik.tsmart.cloud.entity.CountryEntity
import com.velrivik.tsmart.cloud.entity.VerificationCodeType
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.view.CustomSmsCode
import com.velrivik.tsmart.user.vm.BindThirdAccountVM

/**
 * 绑定第三方账号
 */
class ActivityBindThirdAccountSecond : BaseActivity<BindThirdAccountVM>() {
    /**
     * Filled from intent extras in `initData`; the callbacks and observers read them, so they must
     * not fire before `initData` has run.
     */
    private lateinit var third: IUserInfo
    private lateinit var account: String
    private lateinit var mCountryEntity: CountryEntity
    private lateinit var mDialogCommonEntity: DialogCommonEntity

    override fun getCenterLayoutId(): Int =
        R.layout.user_activity_modify_phone_or_email_second

    override fun initData() {
        // A missing "account" or "COUNTRY_REGION" extra throws here through `!!`, and the `as`
        // cast also fails if "third" is absent or of another type.
        third = intent.getSerializableExtra("third") as IUserInfo
        account = intent.getStringExtra("account")!!
        mCountryEntity = intent.getParcelableExtra("COUNTRY_REGION")!!
        findViewById<TextView>(R.id.tv_top_title_hint1).text =
            String.format(getString(R.string.user_login_ver_code_send), account)

        // Built once with everything except the message; `htmlMsg` is filled in only when the bind
        // check reports a conflict.
        this.mDialogCommonEntity = DialogCommonEntity().apply {
            title = getString(R.string.user_bind_third_account_title)
            titleColor = ContextCompat.getColor(this@ActivityBindThirdAccountSecond, R.color.color_text_normal)
            msgGravity = Gravity.CENTER
            msgColor = ContextCompat.getColor(this@ActivityBindThirdAccountSecond, R.color.color_text_hint)

            leftBtnText = getString(R.string.common_string_cancel)
            leftTextColorRes = R.color.color_text_hint
            rightBtnText = getString(R.string.user_bind_third_account_ok)
            rightTextColorRes = R.color.color_text_garnet

            leftClick = ThirdAccountCancelClick
            // Confirming overrides the conflict by making the same bind call as the no-conflict
            // path, reading the code currently entered, then closes the dialog.
            rightClick = View.OnClickListener {
                vm.thirdPartyBindAndLoginCover(account,
                    findViewById<CustomSmsCode>(R.id.custom_view_sms_code).phoneCode, third, mCountryEntity)
                DialogUtil.dismissDialog()
            }
        }
    }

    override fun initUi() {
        findViewById<TextView>(R.id.tv_top_title).text =
            getString(R.string.user_login_input_ver_code)

        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).setOnSendSmsCodeListener(object :
            CustomSmsCode.OnSendSmsCodeListener {
            override fun onSendCode() {
                // The quick-login type is used both here and when checking the code, so the two
                // calls stay paired.
                vm.getSmsCode(account, VerificationCodeType.createQuickLoginType())
            }

        })
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).setOnCompleteCallback(object :
            CustomSmsCode.onCompleteCallback {
            override fun onComplete() {
                vm.checkVerificationCode(
                    account,
                    findViewById<CustomSmsCode>(R.id.custom_view_sms_code).phoneCode,
                    VerificationCodeType.createQuickLoginType()
                )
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

        // `finishCount(true)` runs on every emission, so the countdown ends whether the code was
        // correct or not.
        vm.isVerCodeCorrect.observe(this, Observer {
            if (it != null && it) {
                vm.thirdBindAccountCheck(account, third)
            }
            findViewById<CustomSmsCode>(R.id.custom_view_sms_code).finishCount(true)
        })

        vm.thirdBindAccountCheckLiveData.observe(this, Observer {
            if (it != null) {
                // A response without "result" counts as success. For example, {"thirdName":"X"}
                // gives true and goes straight to the bind call below.
                val result = if (it.has("result")) {
                    it["result"].asBoolean
                } else {
                    true
                }

                if (!result) {
                    // Without "thirdName", the dialog message is formatted with an empty name.
                    val thirdName = if (it.has("thirdName")) {
                        it["thirdName"].asString
                    } else {
                        ""
                    }
                    // On API 24 and higher the mode-taking overload is used; older versions fall
                    // back to the single-argument form.
                    mDialogCommonEntity.htmlMsg =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Html.fromHtml(String.format(getString(R.string.user_bind_third_account_msg),
                                account, thirdName),
                                Html.FROM_HTML_MODE_LEGACY)
                        } else {
                            Html.fromHtml(String.format(getString(R.string.user_bind_third_account_msg),
                                account, thirdName))
                        }

                    DialogUtil.showCommonTipDialog(this, mDialogCommonEntity)

                    // Returning here means binding waits for the dialog's right button instead of
                    // proceeding automatically.
                    return@Observer
                }

                vm.thirdPartyBindAndLoginCover(account,
                    findViewById<CustomSmsCode>(R.id.custom_view_sms_code).phoneCode, third, mCountryEntity)
            }
        })

        vm.thirdPartyBindAndLoginCoverLiveData.observe(this, ThirdPartyBindObserver(this))
    }

    /**
     * Closes any open dialog and stops the countdown so neither outlives this screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        DialogUtil.dismissDialog()
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).finishCount(true)
    }
}
