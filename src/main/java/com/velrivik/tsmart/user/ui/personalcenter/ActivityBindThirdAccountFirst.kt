/*
 * Runs the first step of linking a third-party login to an existing account: the user enters an
 * account, passes a slider captcha, and an SMS code is requested. Clicking the get-code button
 * asks the view model to validate the account, then each LiveData observer triggers the next call:
 * captcha image, slide check, SMS request, then the second activity. The captcha dialog is
 * lateinit and created in initUi, so initUi must run before initLiveData. Back presses open a
 * confirmation popup instead of leaving directly.
 */
package com.velrivik.tsmart.user.ui.personalcenter

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Parcelable
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.velrivik.base.BaseActivity
import com.velrivik.base.view.BasePopWindow
import com.velrivik.base.view.InputLayoutView
import com.velrivik.base.view.PopForCommonRemind
import com.velrivik.base.view.SwipeCaptchaDialog
import com.velrivik.lib.authorize.interfaces.IUserInfo
import com.velrivik.tsmart.cloud.entity.CountryEntity
import com.velrivik.tsmart.cloud.entity.VerificationCodeType
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.vm.GetSmsCodeVM
import com.velrivik.tsmart.utils.Base64Util


/**
 * 绑定第三方存在账号
 */
class ActivityBindThirdAccountFirst : BaseActivity<GetSmsCodeVM>() {
    /**
     * Third-party user info read from the launching intent; it is passed on unchanged to the
     * second step.
     */
    private lateinit var third: IUserInfo
    private lateinit var mCountryEntity: CountryEntity
    private val mContext: ActivityBindThirdAccountFirst by lazy {
        this
    }

    private var mPopForCommonRemind: PopForCommonRemind? = null
    /**
     * Created in initUi. onDestroy checks whether it is initialized before touching it, because it
     * may never have been set.
     */
    lateinit var mSwipeCaptchaDialog: SwipeCaptchaDialog
    private var mOnPopClickListener: BasePopWindow.OperationPopListener? = null
    override fun getCenterLayoutId(): Int {
        return R.layout.user_activity_modify_phone_or_email_first
    }

    override fun initData() {
        third = intent.getSerializableExtra("third") as IUserInfo
        mCountryEntity = intent.getParcelableExtra<Parcelable>("COUNTRY_REGION") as CountryEntity
        findViewById<TextView>(R.id.tv_top_title).run {
            text = getString(R.string.user_bind_account)
        }
        findViewById<TextView>(R.id.tv_top_title_hint1).run {
            text = getString(R.string.user_bind_account_hint)
        }
        findViewById<InputLayoutView>(R.id.input_layout_account).run {
            // Only the country code "CHN" allows a phone number. Every other region is prompted
            // for an email.
            setHint(if (mCountryEntity.countryCode == "CHN") {
                getString(R.string.user_please_input_phone_or_email)
            } else {
                getString(R.string.user_bind_input_email)
            })
        }
    }

    override fun initUi() {
        findViewById<Button>(R.id.btn_get_code).run {
            setOnClickListener(this@ActivityBindThirdAccountFirst)
        }
        mPopForCommonRemind = PopForCommonRemind(mContext)
        mSwipeCaptchaDialog = SwipeCaptchaDialog(this)
    }

    override fun initLiveData() {
        // A swipe sends the slider position to the view model for checking; cancelling tells the
        // view model the check was abandoned.
        mSwipeCaptchaDialog.setOnSwipeCaptchaListener(object : SwipeCaptchaDialog.OnSwipeCaptchaListener {
            override fun onSwipe(position: Int) {
                vm.slideCodeCheck(position)
            }

            override fun onCancel() {
                vm.cancelSlideCheck()
            }
        })

        vm.slideVerificationCodeLiveData.observe(this@ActivityBindThirdAccountFirst) { it ->
            it?.let {
                // Both captcha images arrive Base64-encoded. They are decoded to bytes and then to
                // bitmaps before the dialog shows them with the server-supplied milliY offset.
                val srcImageByteArray: ByteArray = Base64Util.decode(it.srcImage)
                val srcImageBitmap: Bitmap = BitmapFactory.decodeByteArray(srcImageByteArray, 0, srcImageByteArray.size)

                val markImageByteArray: ByteArray = Base64Util.decode(it.markImage)
                val markImageBitmap: Bitmap = BitmapFactory.decodeByteArray(markImageByteArray, 0, markImageByteArray.size)
                mSwipeCaptchaDialog.show(srcImageBitmap, markImageBitmap, it.milliY)
            }
        }

        // 核对滑块验证码是否正确
        vm.slideCheckLiveData.observe(this@ActivityBindThirdAccountFirst) {
            // Any non-null result counts as a passed check. The dialog is closed and an SMS code
            // is requested for the account currently typed in the input field.
            if (it != null) {
                mSwipeCaptchaDialog.dismiss()
                vm.getSmsCode(findViewById<InputLayoutView>(R.id.input_layout_account).getText(), VerificationCodeType.createQuickLoginType())
            }
        }

        // 账号可用时获取滑块图片
        vm.isBtnClickable.observe(this@ActivityBindThirdAccountFirst) {
            // A true value means the account passed validation, so a captcha image is fetched
            // next.
            if (it != null && it) {
                vm.slideGetImg()
            }
        }

        // 进入下一步
        vm.hasSentSmsCode.observe(this@ActivityBindThirdAccountFirst) {
            // On success the second step receives the account, the third-party info and the
            // country entity. Those are the same extra keys this activity reads in initData.
            if (it != null && it) {
                playToast(getString(R.string.user_ver_code_has_send))
                val intent = Intent(this@ActivityBindThirdAccountFirst, ActivityBindThirdAccountSecond::class.java)
                intent.putExtra("account", findViewById<InputLayoutView>(R.id.input_layout_account).getText())
                intent.putExtra("third", third)
                intent.putExtra("COUNTRY_REGION", mCountryEntity)
                startActivity(intent)
            } else {
                // Runs on false or null, so a failed SMS request starts over with a fresh captcha
                // image.
                vm.slideGetImg()
            }
        }
        // Only cancel has its own behavior: it closes the popup and finishes the activity. Sure
        // only defers to the base class.
        mOnPopClickListener = object : BasePopWindow.OperationPopListener() {
            override fun onCancel() {
                super.onCancel()
                mPopForCommonRemind?.dismissPop()
                finish()
            }

            override fun onSure(vararg `object`: Any) {
                super.onSure(*`object`)
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_get_code -> {
                // Validation result comes back through isBtnClickable, which drives the captcha
                // flow above.
                vm.checkVerCodeBtnClickable(findViewById<InputLayoutView>(R.id.input_layout_account).getText())
            }
        }
    }

    /**
     * super is not called, so back never closes the screen by itself. The popup's cancel button is
     * the path that finishes it.
     */
    override fun onBackPressed() {
        mPopForCommonRemind?.run {
            setCancelText(getString(R.string.user_bind_third_account_dialog_cancel))
        }
        mPopForCommonRemind?.run {
            setSureText(getString(R.string.user_bind_third_account_dialog_sure))
        }
        mPopForCommonRemind?.run {
            initPopShow(mOnPopClickListener, getString(R.string.common_prompt),
                    getString(R.string.user_bind_third_account_dialog_promt))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The dialog and popup are dismissed so neither stays attached to a destroyed activity.
        if (this::mSwipeCaptchaDialog.isInitialized && mSwipeCaptchaDialog.isShowing) {
            mSwipeCaptchaDialog.dismiss()
        }
        mPopForCommonRemind?.run {
            dismissPop()
        }
    }
}
