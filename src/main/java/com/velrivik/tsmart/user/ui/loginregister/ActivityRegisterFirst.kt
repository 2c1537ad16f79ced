/*
 * Runs the first registration step: the account typed in is checked, a slide captcha is fetched
 * and shown, and the slide result decides whether a verification code is requested. A tap on the
 * get-code button calls checkVerCodeBtnClickable. A true isBtnClickable then calls slideGetImg,
 * and the images it returns fill the dialog. The swipe offset goes to slideCodeCheck, and a
 * non-null check result closes the dialog and calls getSmsCode with the register type. Once
 * hasSentSmsCode is true, the account and the COUNTRY_REGION extra go on to
 * ActivityRegisterSecond; any other value fetches a fresh captcha.
 */
package com.velrivik.tsmart.user.ui.loginregister

import android.content.Intent
import android.graphics.BitmapFactory
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Observer
import com.velrivik.base.BaseActivity
import com.velrivik.base.view.InputLayoutView
import com.velrivik.base.view.SwipeCaptchaDialog
import com.velrivik.tsmart.cloud.entity.CountryEntity
import com.velrivik.tsmart.cloud.entity.VerificationCodeType
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.vm.GetSmsCodeVM
import com.velrivik.tsmart.utils.Base64Util

/**
 * 注册第一页
 */
class ActivityRegisterFirst : BaseActivity<GetSmsCodeVM>() {

    /**
     * Created in initData; initLiveData registers the swipe listener on it, so it must already be
     * assigned by then.
     */
    lateinit var mSwipeCaptchaDialog: SwipeCaptchaDialog
    /**
     * Read from the COUNTRY_REGION extra in initUi and passed unchanged to the second page.
     */
    private lateinit var mCountryEntity: CountryEntity

    override fun getCenterLayoutId(): Int {
        return R.layout.user_activity_register_first
    }

    override fun initData() {
        mSwipeCaptchaDialog = SwipeCaptchaDialog(this)
    }

    override fun initUi() {
        findViewById<TextView>(R.id.tv_top_title).text = getString(R.string.user_register_title)
        findViewById<TextView>(R.id.tv_top_title_hint1).text =
            getString(R.string.user_register_sub_title)

        mCountryEntity = intent.getParcelableExtra("COUNTRY_REGION")

        findViewById<InputLayoutView>(R.id.input_layout_account).setHint(getString(R.string.user_bind_input_email))
    }

    override fun initLiveData() {
        findViewById<Button>(R.id.btn_get_code).setOnClickListener(this)
        mSwipeCaptchaDialog.setOnSwipeCaptchaListener(object : SwipeCaptchaDialog.OnSwipeCaptchaListener {

            // Passes the slide position to slideCodeCheck; the outcome comes back through
            // slideCheckLiveData.
            override fun onSwipe(x: Int) {
                vm.slideCodeCheck(x)
            }

            // Reports the dismissal to cancelSlideCheck, and no code request follows.
            override fun onCancel() {
                vm.cancelSlideCheck()
            }
        })

        //滑动验证码获取
        vm.slideVerificationCodeLiveData.observe(this, Observer {
            if (null != it) {
                // srcImage and markImage arrive as Base64 text, so each is decoded to bytes and
                // then to a Bitmap for the dialog.
                val decode = Base64Util.decode(it.srcImage)
                val srcImg = BitmapFactory.decodeByteArray(decode, 0, decode.size)

                val decode2 = Base64Util.decode(it.markImage)
                val markImg = BitmapFactory.decodeByteArray(decode2, 0, decode2.size)

                // milliY is passed to the dialog unchanged, together with the two bitmaps.
                mSwipeCaptchaDialog.show(srcImg, markImg, it.milliY)
            }
        })

        //滑动验证码校验
        vm.slideCheckLiveData.observe(this, Observer {
            //校验结束后关闭滑动验证码弹窗
            mSwipeCaptchaDialog.dismiss()
            // The dialog closes whatever the result. Only a non-null result requests the code, and
            // the account is read from the field at that moment.
            if (null != it) vm.getSmsCode(findViewById<InputLayoutView>(R.id.input_layout_account).text, VerificationCodeType.createRegisterType())
        })

        //是否可以点击发送短信按钮
        vm.isBtnClickable.observe(this, Observer {
            // A false or null value shows no captcha.
            if (null != it && it) {
                //获取滑动验证码图片
                vm.slideGetImg()
            }
        })

        //短信验证码发送结果
        vm.hasSentSmsCode.observe(this, Observer {
            if (null != it && it) {
                playToast(getString(R.string.user_ver_code_has_send))
                val intent = Intent(this, ActivityRegisterSecond::class.java)
                intent.putExtra("account", findViewById<InputLayoutView>(R.id.input_layout_account).text.toString())
                intent.putExtra("COUNTRY_REGION", mCountryEntity)
                startActivity(intent)
            }else{
                // A false or null result fetches a new captcha, so a failed send sends the user
                // back through the slide check.
                vm.slideGetImg()
            }
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_get_code -> {
                val account = findViewById<InputLayoutView>(R.id.input_layout_account).text
                // The answer does not come back as a return value; it arrives through
                // isBtnClickable.
                vm.checkVerCodeBtnClickable(account)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // isInitialized covers a destroy before initData assigned the dialog, and dismissing a
        // dialog that is still showing keeps its window from outliving the activity.
        if (::mSwipeCaptchaDialog.isInitialized && mSwipeCaptchaDialog.isShowing) {
            mSwipeCaptchaDialog.dismiss()
        }
    }
}
