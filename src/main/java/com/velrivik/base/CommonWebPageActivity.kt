/*
 * Web page screen reached through an ARouter route. initData reads the title, URL and title-bar
 * flag from intent extras and creates a WebViewUtils. initLiveData then passes that helper the
 * WebView, the error view, the URL and a progress listener. The back key steps through the web
 * history before leaving, and onDestroy tears the WebView down.
 */
package com.velrivik.base

import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.WebViewUtils
import kotlinx.android.synthetic.main.activity_for_common_web_page.*

@Route(path = "/base/CommonWebPageActivity")
class CommonWebPageActivity : BaseActivity<BaseViewModel>() {

    private var title = ""
    private var url = ""
    private var titleHint = false
    private var webViewUtils: WebViewUtils? = null


    override fun getCenterLayoutId() = R.layout.activity_for_common_web_page

    override fun initUi() {

    }

    override fun initData() {
        getIntent()?.let {
            title = intent.getStringExtra(Constant.KEY_FOR_WEB_PAGE_TITLE) ?: ""
            url = intent.getStringExtra(Constant.KEY_FOR_WEB_PAGE_URL) ?: ""
            titleHint = intent.getBooleanExtra(Constant.KEY_FOR_WEB_PAGE_TITLE_HINT, false)
        }
        // A true title hint hides the title bar; when the extra is missing, the bar stays visible.
        setTitleBarVisibility(if (titleHint) View.GONE else View.VISIBLE)
        if (!TextUtils.isEmpty(title)) {
            tv_title.text = title
        }
        webViewUtils = WebViewUtils(this)
    }

    override fun onBackPressed() {
        setResult(RESULT_OK)
        super.onBackPressed()
    }

    override fun onDestroy() {
        wv_h5_content.removeAllViews()
        destroyWebView()
        super.onDestroy()
    }

    private fun destroyWebView() {
        // The WebView leaves its parent before destroy(), and pauseTimers pauses timers for every
        // WebView in the process.
        layout_web.removeView(wv_h5_content)
        wv_h5_content?.apply {
            clearHistory()
            clearCache(true)
            loadUrl("about:blank")
            pauseTimers()
            destroy()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        val webBackForwardList = wv_h5_content.copyBackForwardList()
        val url = webBackForwardList.currentItem?.originalUrl
        // Goes back only while the error view is hidden and the current entry differs from the
        // start URL. For example, from the start page to page B, back returns to the start page,
        // and the next back goes to the activity.
        return if (keyCode == KeyEvent.KEYCODE_BACK && wv_h5_content.canGoBack() && ll_web_loading_error.visibility != View.VISIBLE && url != null && url != this.url) {
            wv_h5_content.goBack() //后退
            true
        } else
            super.onKeyDown(keyCode, event)
    }

    override fun initLiveData() {
        // Runs only if initData has already created webViewUtils; otherwise nothing is set up
        // here.
        webViewUtils?.setWebView(
            wv_h5_content,
            ll_web_loading_error,
            url,
            WebViewUtils.LoadWebProgressListener { newProgress ->
                if (newProgress >= 100) {
                    pb_web_loading_progress.visibility = View.GONE
                } else {
                    pb_web_loading_progress.progress = newProgress
                    pb_web_loading_progress.visibility = View.VISIBLE
                }
            })
    }


}
