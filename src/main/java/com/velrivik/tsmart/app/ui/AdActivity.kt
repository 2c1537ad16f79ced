/*
 * Splash screen that first asks for acceptance of the protocol and privacy terms, then may show a
 * timed ad, and finally routes to the guide, login or home screen. initUi waits for layout and
 * checks the PROTOCOL_PRIVATE preference. It then either shows the consent pop-up or, when an ad
 * extra exists, starts a TimingView whose start and finish callbacks call showAd and skipPage.
 * skipPage navigates only while the timer is stopped and no ad detail page is open; isDetails is
 * set when the ad is tapped and cleared in onActivityResult.
 */
package com.velrivik.tsmart.app.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velrivik.base.BaseActivity
import com.velrivik.base.CommonPdfActivity
import com.velrivik.base.CommonWebPageActivity
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.utils.TextViewUtils
import com.velrivik.base.view.BasePopWindow
import com.velrivik.base.view.NoUnderLineSpan
import com.velrivik.base.view.PopForCommonRemind
import com.velrivik.base.view.timing.TimingView
import com.velrivik.tsmart.app.R
import com.velrivik.tsmart.app.vm.AdViewModel
import com.velrivik.tsmart.cloud.entity.AdEntity
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.utils.AppLanguageUtils
import com.velrivik.tsmart.utils.Languages

import java.io.File

class AdActivity : BaseActivity<AdViewModel>() {
    /**
     * True while the ad's web page is open, which keeps skipPage from navigating away underneath
     * it.
     */
    private var isDetails = false
    /**
     * Filled from the ad extra in showAd and null until then; its title and linkPath feed the
     * detail page.
     */
    private var mAdEntity: AdEntity? = null
    private lateinit var mPopForCommonRemind: PopForCommonRemind
    /**
     * Agree/disagree handler for the consent pop-up, assigned in showProtocolPrivate.
     */
    private var mOnPopClickListener: BasePopWindow.OperationPopListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing zero for both animations turns off the enter and exit transition for this
        // screen.
        overridePendingTransition(0, 0)
    }

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_ad
    }

    override fun initData() {

    }

    override fun initLiveData() {
    }

    override fun initUi() {
        //隐藏状态栏
        hintViewTop()
        //设置全屏模式
        fullScreenMode()
        // post defers the check until the timer view is attached to the window.
        findViewById<TimingView>(R.id.view_timing).post {
            // PROTOCOL_PRIVATE defaults to true, so a fresh install always sees the consent
            // pop-up; it becomes false only when the user agrees.
            if (SPHelper.getBoolean("PROTOCOL_PRIVATE", true)) {
                findViewById<TimingView>(R.id.view_timing).visibility = View.GONE
                showProtocolPrivate()
            } else {
                // Without an ad extra no countdown is started, and skipPage navigates at once
                // because the timer isn't running.
                if (!intent.hasExtra("ad")) {
                    skipPage()
                } else {
                    // After a 500 ms delay the timer becomes visible, the skip button is wired and
                    // the countdown starts.
                    findViewById<TimingView>(R.id.view_timing).postDelayed({
                        findViewById<TimingView>(R.id.view_timing).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.btn_skip).setOnClickListener(this)
                        findViewById<TimingView>(R.id.view_timing).setDrawText(false)
                        // onStart loads the ad and onFinish hands off to skipPage, which still
                        // checks isRunning and isDetails before leaving.
                        findViewById<TimingView>(R.id.view_timing).setOnTimingListener(object :
                            TimingView.OnTimingListener {
                            override fun onStart() {
                                showAd()
                            }

                            override fun onFinish() {
                                skipPage()
                            }
                        })
                        //开始计时动画
                        findViewById<TimingView>(R.id.view_timing).startAnim()
                        findViewById<TimingView>(R.id.view_timing).startAnim()
                    }, 500)
                }
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            // Skip only stops the animation here and does not call skipPage directly.
            R.id.btn_skip -> {
                //停止动画
                findViewById<TimingView>(R.id.view_timing).stopAnim()
            }

            R.id.image_ad -> {
                // Set before the web page opens so that a timer finishing meanwhile can't
                // navigate; request code 100 is matched in onActivityResult.
                isDetails = true
                val intent = Intent(this, CommonWebPageActivity::class.java)
                intent.putExtra(Constant.KEY_FOR_WEB_PAGE_TITLE, mAdEntity?.title)
                intent.putExtra(Constant.KEY_FOR_WEB_PAGE_URL, mAdEntity?.linkPath)
                startActivityForResult(intent, 100)
            }
        }
    }

    fun skipPage() {
        // Example: a running timer or an open ad page leaves the user here. Otherwise a first
        // launch goes to GuideActivity, an empty or missing refreshToken (also when there is no
        // user object) goes to login, and any saved token goes to home. Only the guide branch
        // calls finish here.
        if (!findViewById<TimingView>(R.id.view_timing).isRunning() && !isDetails) {
            if (SPHelper.isFirstLaunch()) {
                val intent = Intent(this, GuideActivity::class.java)
                startActivity(intent)
                finish()
            } else {
                val iTSmartUser = TSmartApi.TSmartUser()
                if (TextUtils.isEmpty(iTSmartUser?.refreshToken)) {
                    RouterRuler.getInstance().startLoginActivity(this, null)
                } else {
                    RouterRuler.getInstance().startHomeActivity(this)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // isDetails is cleared on every result, but navigation resumes only when request 100
        // returns RESULT_OK; any other result leaves the user on this screen.
        isDetails = false
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                100 -> {
                    skipPage()
                }
            }
        }
    }

    /**
     * 显示广告
     */
    private fun showAd() {
        // extras is non-null here because showAd runs only from the ad branch of initUi, which
        // checked hasExtra first.
        mAdEntity = intent.extras!!.getParcelable<AdEntity>("ad")
        if (mAdEntity != null) {
            //显示广告图片
            val filePath = mAdEntity!!.filePath
            // The image loads from a local file, with a fallback drawable on failure; with no path
            // the view keeps its layout content.
            if (!filePath.isNullOrEmpty()) {
                Glide.with(this)
                    .load(Uri.fromFile(File(mAdEntity!!.filePath)))
                    .apply(
                        RequestOptions
                            .errorOf(R.drawable.images_equipment_curtain_bg)
                    ).into(findViewById<ImageView>(R.id.image_ad))
            }
            //广告可点击，可显示详情
            val linkPath = mAdEntity!!.linkPath
            // The ad is clickable only when it has a link, since a tap opens linkPath in the web
            // page.
            if (!linkPath.isNullOrEmpty()) {
                findViewById<ImageView>(R.id.image_ad).setOnClickListener(this)
            }
        }
    }

    /**
     * 显示协议和隐私
     */
    private fun showProtocolPrivate() {
        // Touching outside can't dismiss the pop-up, so the user has to agree or disagree.
        mPopForCommonRemind = PopForCommonRemind(this)
        mPopForCommonRemind.setOutsideTouchable(false)
        mPopForCommonRemind.setSureColor(ContextCompat.getColor(this, R.color.color_text_garnet))
        mPopForCommonRemind.setSureText(getString(R.string.user_agree))
        mPopForCommonRemind.setCancelText(getString(R.string.user_disagree_quit))
        mOnPopClickListener = object : BasePopWindow.OperationPopListener() {
            override fun onSure(vararg objects: Any?) {
                super.onSure(*objects)
                // Agreeing stores false so later launches skip the pop-up, and goes straight to
                // the guide page without going through skipPage.
                SPHelper.put("PROTOCOL_PRIVATE", false)
                mPopForCommonRemind.dismissPopWindow()
                //跳转到引导页面
                val intent = Intent(this@AdActivity, GuideActivity::class.java)
                startActivity(intent)
                finish()
            }

            override fun onCancel() {
                super.onCancel()
                // Disagreeing keeps the flag true, so the pop-up shows again on the next launch,
                // and closes the screen.
                SPHelper.put("PROTOCOL_PRIVATE", true)
                mPopForCommonRemind.dismissPopWindow()
                finish()
            }
        }


        val userProtocolSpan = object : NoUnderLineSpan(
            getString(R.string.user_login_protocol_and_private_content_first),
            false
        ) {
            override fun onClick(widget: View) {
                toUserProtocol()
            }
        }

        val userPrivacySpan = object : NoUnderLineSpan(
            getString(R.string.user_login_protocol_and_private_content_first),
            false
        ) {
            override fun onClick(widget: View) {
                toPrivacyPolicy()
            }
        }

        // strFilter and spans are built in matching order: the protocol phrase pairs with
        // userProtocolSpan and the privacy phrase with userPrivacySpan.
        val strFilter = arrayOf(
            getString(R.string.user_login_top_title_hint_protocol),
            getString(R.string.user_login_top_title_hint_privacy)
        )
        val spans = arrayOf(userProtocolSpan, userPrivacySpan)
        val spannableNoSearch = TextViewUtils.matcherSearchTitle(
            ContextCompat.getColor(
                this,
                R.color.color_text_garnet
            ), getString(R.string.user_login_protocol_and_private_content_first), true,
            strFilter, spans
        )

        mPopForCommonRemind.initPopShow(
            mOnPopClickListener,
            getString(R.string.user_login_protocol_and_private_title_first),
            spannableNoSearch
        )
    }

    /**
     * 进入用户协议
     */
    private fun toUserProtocol() {
        // Picks between two PDF file names by app language and opens the chosen one under the
        // protocol title.
        val currentLanguage = AppLanguageUtils.getAppLanguage()
        if (currentLanguage == Languages.ARABIC) {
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

    /**
     * 进入隐私协议
     */
    private fun toPrivacyPolicy() {
        // Same language check as toUserProtocol, but for the privacy policy PDFs and title.
        val currentLanguage = AppLanguageUtils.getAppLanguage()
        if (currentLanguage == Languages.ARABIC) {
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
     * Starts CommonPdfActivity with the title and file name as the title and path extras.
     */
    private fun toPdfPage(title: String, path: String) {
        val intent = Intent(this, CommonPdfActivity::class.java)
        intent.putExtra("title", title)
        intent.putExtra("path", path)
        startActivity(intent)
    }
}
