/*
 * Shows the About screen with two links, the user agreement and the privacy policy, and opens each
 * as a bundled PDF chosen by app language. The view model's two LiveData lists are observed
 * separately, and any entry of the matching type opens that entry's URL in a web page screen.
 * Clicks go through the activity's own onClick, so the click listeners and the observers are both
 * set up in initLiveData.
 */
package com.velrivik.tsmart.user.ui.personalcenter

import android.content.Intent
import android.view.View
import android.widget.TextView

import com.velrivik.base.BaseActivity
import com.velrivik.base.CommonPdfActivity
import com.velrivik.base.CommonWebPageActivity
import com.velrivik.base.constant.Constant
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.vm.AboutViewModel
import com.velrivik.tsmart.utils.AppLanguageUtils
import com.velrivik.tsmart.utils.Languages

class ActivityAbout : BaseActivity<AboutViewModel>() {
    override fun getCenterLayoutId(): Int {
        return R.layout.user_activity_about
    }

    override fun initData() {
    }

    override fun initUi() {
        mTitleBar.setTitleText(R.string.user_personal_about)
    }

    override fun initLiveData() {
        // The activity itself is the click listener, so these registrations only take effect
        // through the onClick override below.
        findViewById<TextView>(R.id.tv_user_protocol).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_privacy_policy).setOnClickListener(this)
        // A null list is ignored; every entry with type 1 launches its own web page, so two type-1
        // entries would open two pages in a row.
        vm.getUserProtocolLiveData().observe(this) {
            it?.forEach { protocolBean ->
                if (protocolBean.type == 1) {
                    toH5Page(
                        protocolBean.url,
                        R.string.user_login_top_title_hint_protocol_h5_title
                    )
                }
            }
        }
        // Only entries with type 2 are used here, mirroring the type 1 filter on the user
        // agreement list.
        vm.getPrivacyPolicyLiveData().observe(this) {
            it?.forEach { protocolBean ->
                if (protocolBean.type == 2) {
                    toH5Page(
                        protocolBean.url,
                        R.string.user_login_top_title_hint_privacy_h5_title
                    )
                }
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_user_protocol -> {
                // Arabic selects the first bundled file name; every other language, including an
                // unknown one, falls to the else branch and gets the second.
                if (AppLanguageUtils.getAppLanguage() == Languages.ARABIC) {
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
            R.id.tv_privacy_policy -> {
                // Same language split as the user agreement branch, with the matching privacy
                // policy file names.
                if (AppLanguageUtils.getAppLanguage() == Languages.ARABIC) {
                    toPdfPage(
                        getString(R.string.user_login_top_title_hint_privacy_h5_title),
                        "隐私政策-中文.pdf"
                    )
                } else
                    toPdfPage(
                        getString(R.string.user_login_top_title_hint_privacy_h5_title),
                        "隐私政策-英文.pdf"
                    )
            }
        }
    }

    /**
     * The title is already resolved to text by the caller, and both values travel under the plain
     * string keys "title" and "path".
     */
    private fun toPdfPage(title: String, path: String?) {
        val intent = Intent(this, CommonPdfActivity::class.java)
        intent.putExtra("title", title)
        intent.putExtra("path", path)
        startActivity(intent)
    }

    /**
     * Takes a string resource ID and resolves it here, unlike toPdfPage; the URL may be null and
     * is passed on unchanged.
     */
    private fun toH5Page(url: String?, title: Int) {
        val intent = Intent(this, CommonWebPageActivity::class.java)
        intent.putExtra(Constant.KEY_FOR_WEB_PAGE_TITLE, resources.getString(title))
        intent.putExtra(Constant.KEY_FOR_WEB_PAGE_URL, url)
        startActivity(intent)
    }
}
