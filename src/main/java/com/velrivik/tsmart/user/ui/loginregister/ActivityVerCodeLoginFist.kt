/*
 * Runs the first step of verification-code login: it shows the account passed in, checks it when
 * Get Code is tapped, and makes the user pass a slide captcha before an SMS code is requested.
 * Tapping the button sends the input text to the view model, and a true isBtnClickable fetches a
 * captcha image. That image opens in mSwipeCaptchaDialog, whose swipe progress goes back to the
 * view model, and a true hasSentSmsCode opens ActivityVerCodeLoginSecond. initData must run before
 * initLiveData, since the listener set there needs the dialog created in initData.
 */
package com.velrivik.tsmart.user.ui.loginregister

import android.content.Intent
import android.graphics.BitmapFactory
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.velrivik.base.BaseActivity
import com.velrivik.base.CommonPdfActivity
import com.velrivik.base.CommonWebPageActivity
import com.velrivik.base.constant.Constant
import com.velrivik.base.view.BasePopWindow
import com.velrivik.base.view.InputLayoutView
import com.velrivik.base.view.PopForCommonRemind
import com.velrivik.base.view.SwipeCaptchaDialog
import com.velrivik.tsmart.cloud.entity.SlideVerificationCodeEntity
import com.velrivik.tsmart.cloud.entity.VerificationCodeType
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.vm.VercodeLoginVM
import com.velrivik.tsmart.utils.AppLanguageUtils
import com.velrivik.tsmart.utils.Base64Util
import com.velrivik.tsmart.utils.Languages

class ActivityVerCodeLoginFist : BaseActivity<VercodeLoginVM>() {
    internal lateinit var mPopForCommonRemind: PopForCommonRemind
    lateinit var account: String
    internal lateinit var mSwipeCaptchaDialog: SwipeCaptchaDialog
    /**
     * On sure it requests a quick-login SMS code for the current input text and closes the remind
     * popup, while cancel only closes it. It is built in initLiveData and is unusable before that.
     */
    internal lateinit var mOnPopClickListener: BasePopWindow.OperationPopListener

    override fun initData() {
        // The "account" extra fills the account input, and later steps read the input, not this
        // field.
        account = intent.getStringExtra("account")

        findViewById<InputLayoutView>(R.id.input_layout_account).apply {
            text = account
        }
        // The dialog is created here so initLiveData can attach its swipe listener.
        mSwipeCaptchaDialog = SwipeCaptchaDialog(this)
    }

    override fun getCenterLayoutId(): Int = R.layout.user_activity_ver_code_login_first

    override fun initUi() {
        //设置标题文言
        findViewById<TextView>(R.id.tv_top_title).text = getString(R.string.user_login_vercode_login_title)
        // The secondary title hint is blanked on this screen.
        findViewById<TextView>(R.id.tv_top_title_hint1).text = ""
        //实例化提示弹窗
        mPopForCommonRemind = PopForCommonRemind(this)
        //设置弹窗确定文字颜色
        mPopForCommonRemind.setSureColor(ContextCompat.getColor(this, R.color.color_text_garnet))
    }

    override fun initLiveData() {
        findViewById<Button>(R.id.btn_get_code).setOnClickListener(this)
        mSwipeCaptchaDialog.setOnSwipeCaptchaListener(object : SwipeCaptchaDialog.OnSwipeCaptchaListener {
            override fun onSwipe(progress: Int) {
                // Only the swipe progress is sent, and the check result comes back through
                // slideCheckLiveData to SlideCheckObserver.
                vm.slideCodeCheck(progress)
            }

            override fun onCancel() {
                vm.cancelSlideCheck()
            }
        })
        // Each entity carries two Base64 images, srcImage and markImage, which are decoded to
        // bitmaps and shown with the entity's milliY.
        vm.slideVerificationCodeLiveData.observe(this, androidx.lifecycle.Observer<SlideVerificationCodeEntity> { slideVerificationCodeEntity ->
            slideVerificationCodeEntity?.let {
                val src = Base64Util.decode(slideVerificationCodeEntity.srcImage)
                val srcImage = BitmapFactory.decodeByteArray(src, 0, src.size)
                val mark = Base64Util.decode(slideVerificationCodeEntity.markImage)
                val markImage = BitmapFactory.decodeByteArray( mark, 0, mark.size)
                mSwipeCaptchaDialog.show( srcImage, markImage, it.milliY)
            }
        })

        vm.slideCheckLiveData.observe(this, SlideCheckObserver(this))

        mOnPopClickListener = object : BasePopWindow.OperationPopListener() {
            override fun onSure(vararg objects: Any) {
                super.onSure(*objects)
                vm.getSmsCode(findViewById<InputLayoutView>(R.id.input_layout_account).text, VerificationCodeType.createQuickLoginType())
                mPopForCommonRemind.dismissPopWindow()
            }

            override fun onCancel() {
                super.onCancel()
                mPopForCommonRemind.dismissPopWindow()
            }
        }
        // QuickLoginCheckObserver handles this result, and it is also the owner that the protocol
        // and privacy link spans call back into.
        vm.quickLoginCheckLiveData.observe(this, QuickLoginCheckObserver(this))
        // Only true fetches a captcha image, and false or null does nothing here.
        vm.isBtnClickable.observe(this, androidx.lifecycle.Observer { isClickable ->
            if (isClickable == true){
                vm.slideGetImg()
            }
        })
        // On true the second step gets the text currently in the input. On false a fresh captcha
        // is fetched, so the user has to slide again.
        vm.hasSentSmsCode.observe(this, androidx.lifecycle.Observer { hasSent ->
            if (hasSent == true){
                playToast(getString(R.string.user_ver_code_has_send))
                startActivity(Intent(this@ActivityVerCodeLoginFist, ActivityVerCodeLoginSecond::class.java)
                     .apply {  putExtra("account", findViewById<InputLayoutView>(R.id.input_layout_account).text) })
            }else{
                vm.slideGetImg()
            }
        })

        vm.appUserProtocol.observe(this, androidx.lifecycle.Observer{ o ->
            o?.forEach {
                // Only type 1 entries open a page, and each match starts one, so two type 1
                // entries open two pages.
                if (it.type == 1) toH5Page(it.url, R.string.user_login_top_title_hint_protocol_h5_title)
            }
        })

        vm.appPrivacyProtocol.observe(this, androidx.lifecycle.Observer { o ->
            o?.forEach {
                // This works like the protocol list, except that it matches type 2 and uses the
                // privacy page title.
                if (it.type == 2) toH5Page(it.url, R.string.user_login_top_title_hint_privacy_h5_title)
            }
        })
    }

    private fun toH5Page(url: String?, title: Int){
        startActivity(Intent(this, CommonWebPageActivity::class.java).apply {
            putExtra(Constant.KEY_FOR_WEB_PAGE_TITLE, resources.getString(title))
            putExtra(Constant.KEY_FOR_WEB_PAGE_URL, url)
        })
    }

    /**
     * UserProtocolSpan calls this. Languages.ARABIC gets one PDF path, and every other language
     * gets the second path.
     */
    fun toUserProtocol() {
        when (AppLanguageUtils.getAppLanguage()) {
            Languages.ARABIC -> {
                toPdfPage(getString(R.string.user_login_top_title_hint_protocol_h5_title), "用户协议-中文.pdf")
            }
            else -> {
                toPdfPage(getString(R.string.user_login_top_title_hint_protocol_h5_title), "用户协议-英文.pdf")
            }
        }
    }

    /**
     * PrivacyPolicySpan calls this, and it picks the path by app language in the same way as
     * toUserProtocol.
     */
    fun toPrivacyPolicy() {
        when (AppLanguageUtils.getAppLanguage()) {
            Languages.ARABIC -> {
                toPdfPage(getString(R.string.user_login_top_title_hint_privacy_h5_title), "隐私政策-中文.pdf")
            }
            else -> { toPdfPage(getString(R.string.user_login_top_title_hint_privacy_h5_title), "隐私政策-英文.pdf") }
        }
    }

    /**
     * The PDF screen gets the resolved title and the asset path under the "title" and "path"
     * extras.
     */
    private fun toPdfPage(title: String, path: String) {
        startActivity(Intent(this, CommonPdfActivity::class.java).apply {
            putExtra("title", title)
            putExtra("path", path)
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_get_code -> {
                //根据输入的账号校验是否可获取验证码
                vm.checkVerCodeBtnClickable( findViewById<InputLayoutView>(R.id.input_layout_account).text)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The guard covers an onDestroy that runs before initData has created the dialog.
        // Dismissing a showing dialog stops it from outliving its activity's window.
        if (::mSwipeCaptchaDialog.isInitialized){
            if ( mSwipeCaptchaDialog.isShowing){
                mSwipeCaptchaDialog.dismiss()
            }
        }

    }


}
