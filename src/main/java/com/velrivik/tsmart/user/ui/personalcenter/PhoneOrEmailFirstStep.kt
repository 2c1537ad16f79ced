package com.velrivik.tsmart.user.ui.personalcenter

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.velrivik.base.BaseActivity
import com.velrivik.base.view.InputLayoutView
import com.velrivik.base.view.SwipeCaptchaDialog
import com.velrivik.tsmart.cloud.entity.VerificationCodeType
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.vm.GetSmsCodeVM
import com.velrivik.tsmart.utils.Base64Util

/**
 * First step of changing or binding the phone ("isPhone") or the e-mail: the new account, the slide
 * captcha, the code sent to it (the type of a code to an account not registered yet), then
 * ActivityPhoneOrEmailSecond; its RESULT_OK goes back to the account screen.
 */
abstract class PhoneOrEmailFirstStep<VM : GetSmsCodeVM> : BaseActivity<VM>() {

    /** Binds a phone or e-mail the account lacks, rather than changing the one it has. */
    abstract val bind: Boolean

    /**
     * Without the extra the screen works on a phone number.
     */
    private var isPhone = true
    private lateinit var mSwipeCaptchaDialog: SwipeCaptchaDialog

    override fun getCenterLayoutId(): Int = R.layout.user_activity_modify_phone_or_email_first

    override fun initData() {
        isPhone = intent.getBooleanExtra("isPhone", true)
        findViewById<TextView>(R.id.tv_top_title).text =
            getString(if (bind) R.string.user_personal_bind_account else R.string.user_personal_modify_account)
        findViewById<InputLayoutView>(R.id.input_layout_account)
            .setHint(getString(if (isPhone) R.string.user_personal_input_phone else R.string.user_bind_input_email))
    }

    override fun initUi() {
        findViewById<Button>(R.id.btn_get_code).setOnClickListener(this)
        mSwipeCaptchaDialog = SwipeCaptchaDialog(this)
    }

    override fun initLiveData() {
        mSwipeCaptchaDialog.setOnSwipeCaptchaListener(object : SwipeCaptchaDialog.OnSwipeCaptchaListener {
            override fun onSwipe(position: Int) {
                vm.slideCodeCheck(position)
            }

            override fun onCancel() {
                vm.cancelSlideCheck()
            }
        })
        // Once the account check enables the button, the captcha images are fetched; false or null
        // does nothing.
        vm.isBtnClickable.observe(this) {
            if (it == true) vm.slideGetImg()
        }
        vm.slideVerificationCodeLiveData.observe(this) {
            it ?: return@observe
            // Both images arrive Base64-encoded and are decoded to bitmaps; milliY goes to the
            // dialog unchanged.
            val src = Base64Util.decode(it.srcImage)
            val mark = Base64Util.decode(it.markImage)
            mSwipeCaptchaDialog.show(BitmapFactory.decodeByteArray(src, 0, src.size),
                BitmapFactory.decodeByteArray(mark, 0, mark.size), it.milliY)
        }
        // A non-null check result closes the dialog, then the code goes to the account as typed at
        // this moment.
        vm.slideCheckLiveData.observe(this) {
            if (it != null) {
                mSwipeCaptchaDialog.dismiss()
                vm.getSmsCode(account(), VerificationCodeType.createRegisterType())
            }
        }
        // Request code 100 must match the one checked in onActivityResult.
        vm.hasSentSmsCode.observe(this) {
            if (it == true) {
                playToast(getString(R.string.user_ver_code_has_send))
                val intent = Intent(this, ActivityPhoneOrEmailSecond::class.java)
                intent.putExtra("account", account())
                intent.putExtra("bind", bind)
                startActivityForResult(intent, 100)
            }
        }
    }

    private fun account() = findViewById<InputLayoutView>(R.id.input_layout_account).getText()

    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id == R.id.btn_get_code) {
            // The account text is read again at every step, so editing it between steps changes
            // where the code is sent.
            if (isPhone) vm.checkPhone(account()) else vm.checkEmail(account())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK from the second step closes this one too; a cancel comes back here.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // isInitialized covers a destroy before initUi ran; a dialog still showing is dismissed so
        // its window does not outlive the activity.
        if (this::mSwipeCaptchaDialog.isInitialized && mSwipeCaptchaDialog.isShowing) {
            mSwipeCaptchaDialog.dismiss()
        }
    }
}
