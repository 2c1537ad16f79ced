/*
 * Shown when binding a device fails. It shows the failure text or a tip passed by the caller, a
 * help link that opens a PDF, and a rebind button. Rebind and the back key both leave through
 * onBackPressed. That method also asks ActivityManager to close each setup activity listed there.
 */
package com.velrivik.setupnet.ui

import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.base.BaseActivity
import com.velrivik.base.CommonPdfActivity
import com.velrivik.base.utils.ActivityManager
import com.velrivik.setupnet.ui.bluetooth.ActivityBleNetConnecting
import com.velrivik.setupnet.ui.bluetooth.BleSecondActivity
import com.velrivik.setupnet.vm.NetBindFailVM
import com.velrivik.tsmart.setupnet.R
import com.velrivik.tsmart.utils.AppLanguageUtils
import com.velrivik.tsmart.utils.Languages

@Route(path = "/setupnet/ActivityNetBindFail")
class ActivityNetBindFail : BaseActivity<NetBindFailVM>() {
    private lateinit var productId: String
    private lateinit var mTip:String
    override fun getCenterLayoutId(): Int {
        return R.layout.net_activity_bind_fail
    }

    override fun initData() {
        productId = intent.getStringExtra("productId") ?: ""
        mTip = intent.getStringExtra("tip") ?: ""
        // A non-empty tip replaces the first line and hides the other two lines. With no tip, the
        // layout's own text stays.
        if (!TextUtils.isEmpty(mTip)){
            findViewById<TextView>(R.id.tv_net_bind_fail_1).text = mTip
            findViewById<TextView>(R.id.tv_net_bind_fail_2).visibility = View.GONE
            findViewById<TextView>(R.id.tv_net_bind_fail_3).visibility = View.GONE
        }
    }

    override fun initUi() {
        mTitleBar.setLeftText(getString(R.string.common_string_cancel))
        mTitleBar.setTitleText(getString(R.string.net_add_device))
        mTitleBar.setLeftDrawable(0)
        val strBuilder = SpannableStringBuilder(getString(R.string.net_bind_fail_help))
        val underlineSpan = UnderlineSpan()
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                if (AppLanguageUtils.getAppLanguage() == Languages.ARABIC){
                    // The PDF depends only on whether the language is Arabic. The file name goes
                    // to CommonPdfActivity as the path extra, with the link's text as the title.
                    toPdfPage(getString(R.string.net_bind_fail_help),"配网帮助文档-阿拉伯文.pdf")
                } else {
                    toPdfPage(getString(R.string.net_bind_fail_help),"配网帮助文档-英文.pdf")
                }

            }
        }
        // Both spans cover the whole string, so a tap anywhere on the text opens the PDF. The
        // LinkMovementMethod set below is what lets the ClickableSpan receive taps.
        strBuilder.setSpan(underlineSpan, 0, strBuilder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        strBuilder.setSpan(clickableSpan, 0, strBuilder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tv_net_bind_fail_help).text = strBuilder
        findViewById<TextView>(R.id.tv_net_bind_fail_help).movementMethod =
            LinkMovementMethod.getInstance()
    }

    override fun initLiveData() {
        // The activity itself is the click listener, and onClick below acts only on btn_rebind.
        findViewById<Button>(R.id.btn_rebind).setOnClickListener(this)
    }

    private fun toPdfPage(title: String, path: String) {
        val target = Intent(this, CommonPdfActivity::class.java)
        target.putExtra("title", title)
        target.putExtra("path", path)
        startActivity(target)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.btn_rebind) {
            onBackPressed()
        }
    }

    override fun onBackPressed() {
        // super finishes this page first. The CloseActivity calls then close the listed connecting
        // and setup pages through ActivityManager, so a new page in that flow has to be added to
        // this list.
        super.onBackPressed()
        ActivityManager.getManager().CloseActivity(ActivityNetConnecting::class.java)
        ActivityManager.getManager().CloseActivity(ActivityBleNetConnecting::class.java)
        ActivityManager.getManager().CloseActivity(BleSecondActivity::class.java)
        ActivityManager.getManager().CloseActivity(ActivityNetSetupWifiFail::class.java)
        ActivityManager.getManager().CloseActivity(ActivityNetSecond::class.java)
        ActivityManager.getManager().CloseActivity(ActivityNetFirst::class.java)
    }
}
