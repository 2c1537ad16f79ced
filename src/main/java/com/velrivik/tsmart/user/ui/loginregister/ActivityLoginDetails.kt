/*
 * Login screen: the login button sends the typed account and password to LoginVM.checkCanLogin,
 * whose canLogin result either triggers vm.login or shows an error toast, and a non-null
 * loginLiveData value saves the account and opens the home screen. The forgot-password screen is
 * started for a result, and an OK reply with data fills both fields and calls vm.login directly,
 * bypassing checkCanLogin. The protocol and privacy links in the header hint, and protocol entries
 * from the view model, open locally named PDFs whose file is chosen by app language.
 */
package com.velrivik.tsmart.user.ui.loginregister

import android.app.Activity
import android.content.Intent
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.velrivik.base.BaseActivity
import com.velrivik.base.CommonPdfActivity
import com.velrivik.base.CommonWebPageActivity
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.utils.TextViewUtils
import com.velrivik.base.view.InputLayoutView
import com.velrivik.base.view.NoUnderLineSpan
import com.velrivik.base.view.PopForCommonRemind
import com.velrivik.tsmart.cloud.entity.ProtocolDetailEntity
import com.velrivik.tsmart.cloud.entity.TBUser
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.vm.LoginVM
import com.velrivik.tsmart.utils.AppLanguageUtils
import com.velrivik.tsmart.utils.Languages

class ActivityLoginDetails : BaseActivity<LoginVM>() {
    private val mContext: ActivityLoginDetails by lazy { this }
    private lateinit var mPopForCommonRemind: PopForCommonRemind

    override fun getCenterLayoutId() = R.layout.user_activity_login_details

    override fun initData() {
        // Created here, before initUi and initLiveData need the screen, and coloured with the same
        // garnet used for the hint links.
        mPopForCommonRemind = PopForCommonRemind(mContext)
        mPopForCommonRemind.setSureColor(ContextCompat.getColor(this, R.color.color_text_garnet))
        // Reaching this screen clears the first-launch flag in SPHelper.
        SPHelper.setFirstLaunch(false)
    }

    override fun initUi() {
        findViewById<TextView>(R.id.tv_top_title).text = getString(R.string.user_login_top_title)
        // Pre-fills the account saved after the last successful login (see the loginLiveData
        // observer).
        findViewById<InputLayoutView>(R.id.input_layout_account).text = SPHelper.getAccount()
        findViewById<TextView>(R.id.tv_login_forget_psw).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_top_title_hint1).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_login).setOnClickListener(this)

        //用户协议点击
        val spanUser = object :
            NoUnderLineSpan(getString(R.string.user_login_top_title_hint_protocol), textColorOrigin = false) {
            override fun onClick(widget: View) {
                toUserProtocol()
            }
        }

        //隐私条款点击
        val spanPrivacyPolicy = object :
            NoUnderLineSpan(getString(R.string.user_login_top_title_hint_privacy), textColorOrigin = false) {
            override fun onClick(widget: View) {
                toPrivacyPolicy()
            }
        }
        // The two string arrays and the span array are index-aligned: the protocol text gets
        // spanUser and the privacy text gets spanPrivacyPolicy, each found inside the full hint
        // string and tinted garnet.
        val matcherSearchTitle = TextViewUtils.matcherSearchTitle(
            ContextCompat.getColor(this, R.color.color_text_garnet),
            getString(R.string.user_login_top_title_hint), true,
            arrayOf(
                getString(R.string.user_login_top_title_hint_protocol),
                getString(R.string.user_login_top_title_hint_privacy)
            ), arrayOf(spanUser, spanPrivacyPolicy)
        )
        findViewById<TextView>(R.id.tv_top_title_hint1).let {
            it.text = matcherSearchTitle
            // LinkMovementMethod lets the TextView pass taps on to the clickable spans set above.
            it.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    override fun initLiveData() {
        // Emitted after checkCanLogin; null is treated like false and only shows the error toast.
        // The fields are read again at this point, so edits made after the tap are what get sent.
        vm.canLogin.observe(this, {
            if (it != null && it) {
                vm.login(
                    findViewById<InputLayoutView>(R.id.input_layout_account).text,
                    findViewById<InputLayoutView>(R.id.input_layout_password).text
                )
            } else playToast(R.string.user_login_account_or_password_error)
        })
        vm.userProtocolLiveData.observe(this, {
            // Every entry of type 1 opens the page, so a list with two such entries starts the PDF
            // screen twice.
            it?.forEach { userProtocol ->
                if (userProtocol.type == 1) {
                    toUserProtocol()
                }
            }
        })
        vm.privacyPolicyLiveData.observe(this, {
            it?.forEach { privacyPolicy ->
                if (privacyPolicy.type == 2) {
                    toPrivacyPolicy()
                }
            }
        })

        // Also reached from the forgot-password path, so that account is saved too; a null value
        // does nothing and shows no message.
        vm.loginLiveData.observe(this, {
            if (it != null) {
                SPHelper.setAccount(findViewById<InputLayoutView>(R.id.input_layout_account).text)
                RouterRuler.getInstance().startHomeActivity(this)
                playToast(getString(R.string.user_login_success))
            }
        })


    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_login_forget_psw -> {
                val intent = Intent(this, ActivityForgetPswFirst::class.java)
                // Passes the current account so the next screen can start from it.
                intent.putExtra("account", findViewById<InputLayoutView>(R.id.input_layout_account).text)
                startActivityForResult(intent, REQUEST_CODE_FORGET_PSW)
            }
            R.id.btn_login -> {
                vm.checkCanLogin(
                    findViewById<InputLayoutView>(R.id.input_layout_account).text,
                    findViewById<InputLayoutView>(R.id.input_layout_password).text
                )
            }
        }
    }

    /**
     * The title is a string resource id resolved here; url goes into the intent unchanged, even if
     * null.
     */
    private fun toH5Page(url: String?, title: Int) {
        val intent = Intent(this, CommonWebPageActivity::class.java)
        intent.putExtra(Constant.KEY_FOR_WEB_PAGE_TITLE, resources.getString(title))
        intent.putExtra(Constant.KEY_FOR_WEB_PAGE_URL, url)
        startActivity(intent)
    }

    private fun toUserProtocol() {
        // Only the app-language setting picks the file; every language other than Arabic gets the
        // second path.
        if (AppLanguageUtils.getAppLanguage() == Languages.ARABIC) {//阿语环境跳转中文界面
            toPdfPage(
                getString(R.string.user_login_top_title_hint_protocol_h5_title),
                "用户协议-中文.pdf"
            )
        } else {
            toPdfPage(
                getString(R.string.user_login_top_title_hint_protocol_h5_title),
                "用户协议-英文.pdf"
            )
        }
    }

    private fun toPrivacyPolicy() {
        if (AppLanguageUtils.getAppLanguage() == Languages.ARABIC) {//阿语环境跳转中文界面
            toPdfPage(
                getString(R.string.user_login_top_title_hint_privacy_h5_title),
                "隐私政策-中文.pdf"
            )
        } else {
            toPdfPage(
                getString(R.string.user_login_top_title_hint_privacy_h5_title),
                "隐私政策-英文.pdf"
            )
        }
    }

    /**
     * The path is handed to CommonPdfActivity as-is under the "path" key, with the title under
     * "title".
     */
    private fun toPdfPage(title: String, path: String) {
        val intent = Intent(this, CommonPdfActivity::class.java)
        intent.putExtra("title", title)
        intent.putExtra("path", path)
        startActivity(intent)
    }

    companion object {
        /**
         * Matched in onActivityResult to pick out the forgot-password reply.
         */
        const val REQUEST_CODE_FORGET_PSW = 100
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_FORGET_PSW) {
            // A cancelled reply, or an OK reply without data, leaves both fields untouched.
            if (resultCode == Activity.RESULT_OK && data != null) {
                val account = data.getStringExtra("account")
                val password = data.getStringExtra("password")
                findViewById<InputLayoutView>(R.id.input_layout_account).text = account
                findViewById<InputLayoutView>(R.id.input_layout_password).text = password
                // Logs in straight away with the returned values, without the checkCanLogin check;
                // a missing extra arrives here as null and also empties its field above.
                vm.login(account, password)
            }
        }
    }
}
