/*
 * Fills the Wi-Fi identification guide by attaching one image to each of five text views. The
 * image set is chosen by the app language, and the page loads no data or LiveData.
 */
package com.velrivik.setupnet.ui

import android.content.Context
import android.widget.TextView
import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseViewModel
import com.velrivik.base.utils.TextViewUtils
import com.velrivik.tsmart.setupnet.R
import com.velrivik.tsmart.utils.AppLanguageUtils
import com.velrivik.tsmart.utils.Languages

class ActivityIdentifyWifi : BaseActivity<BaseViewModel>() {
    override fun getCenterLayoutId(): Int {
        return R.layout.net_activity_identify_wifi
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.net_page_sub_title3))
        // Only Arabic gets its own images; every other language falls through to the English set.
        if (AppLanguageUtils.getAppLanguage() == Languages.ARABIC) {//阿拉伯语
            // Each call passes 0 for three drawable slots and the image for the fourth. So views
            // tv_1_1 to tv_2_3 get the same treatment in both branches and differ only in the
            // image used.
            TextViewUtils.setTextViewDrawable(
                this,
                findViewById(R.id.tv_1_1),
                0,
                0,
                0,
                R.drawable.add_2_4g_wifi_images1_android_arab
            )
            TextViewUtils.setTextViewDrawable(
                this,
                findViewById(R.id.tv_1_2),
                0,
                0,
                0,
                R.drawable.add_2_4g_wifi_images2_arab
            )
            TextViewUtils.setTextViewDrawable(
                this,
                findViewById(R.id.tv_2_1),
                0,
                0,
                0,
                R.drawable.add_2_4g_wifi_images3_arab
            )
            TextViewUtils.setTextViewDrawable(
                this,
                findViewById(R.id.tv_2_2),
                0,
                0,
                0,
                R.drawable.add_2_4g_wifi_images4_arab
            )
            TextViewUtils.setTextViewDrawable(
                this,
                findViewById(R.id.tv_2_3),
                0,
                0,
                0,
                R.drawable.add_2_4g_wifi_images5_arab
            )
        } else {
            // These are the same five views in the same order as the Arabic branch, so a view
            // added to the guide needs a call in both branches.
            TextViewUtils.setTextViewDrawable(
                this,
                findViewById(R.id.tv_1_1),
                0,
                0,
                0,
                R.drawable.add_2_4g_wifi_images1_android_english
            )
            TextViewUtils.setTextViewDrawable(
                this,
                findViewById(R.id.tv_1_2),
                0,
                0,
                0,
                R.drawable.add_2_4g_wifi_images2_english
            )
            TextViewUtils.setTextViewDrawable(
                this,
                findViewById(R.id.tv_2_1),
                0,
                0,
                0,
                R.drawable.add_2_4g_wifi_images3_english
            )
            TextViewUtils.setTextViewDrawable(
                this,
                findViewById(R.id.tv_2_2),
                0,
                0,
                0,
                R.drawable.add_2_4g_wifi_images4_english
            )
            TextViewUtils.setTextViewDrawable(
                this,
                findViewById(R.id.tv_2_3),
                0,
                0,
                0,
                R.drawable.add_2_4g_wifi_images5_english
            )
        }
    }

    /**
     * Left empty because the page is static and its view model type is the plain BaseViewModel.
     */
    override fun initData() {
    }

    override fun initLiveData() {
    }
}
