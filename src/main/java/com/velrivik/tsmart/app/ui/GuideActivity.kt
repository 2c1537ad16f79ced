/*
 * Shows a swipeable run of three guide pages in a carousel fragment, then sends the user onward
 * from a button on those pages. initUi hides the top bar, switches to full screen, finds the
 * carousel fragment and calls initialize, which builds one page per layout in viewRes. It wires
 * each page's button back to onClick. onClick opens home when the current user has a refresh
 * token, and opens login otherwise.
 */
package com.velrivik.tsmart.app.ui

import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseViewModel
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.view.carousel.ViewCycleInitialize
import com.velrivik.base.view.carousel.ViewCycleViewPager
import com.velrivik.tsmart.app.R
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.user.ui.loginregister.ActivityLogin

/**
 * 引导页
 */
class GuideActivity : BaseActivity<BaseViewModel>() {

    private var mCycleViewPager: ViewCycleViewPager? = null

    /**
     * Array order is page order, and the array size also sets the ViewPager's offscreen limit in
     * initialize.
     */
    private val viewRes = intArrayOf(
        R.layout.activity_layout_guide_1_en,
        R.layout.activity_layout_guide_2_en,
        R.layout.activity_layout_guide_3_en
    )

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_guide
    }

    override fun initUi() {
        hintViewTop()
        fullScreenMode()
        mCycleViewPager = supportFragmentManager.findFragmentById(R.id.fgt_carousel) as ViewCycleViewPager?
        initialize()
    }

    override fun initData() {

    }

    override fun initLiveData() {

    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_immediate_experience -> {
                val user = TSmartApi.TSmartUser()
                // TextUtils.isEmpty is true for null, so a null user or a null token both lead to
                // login.
                if (!TextUtils.isEmpty(user?.refreshToken)) {
                    RouterRuler.getInstance().startHomeActivity(this)
                } else {
                    startActivity(Intent(this, ActivityLogin::class.java))
                    // Finishing here means Back from login does not return to the guide.
                    finish()
                }
            }
        }
    }

    private fun initialize() {
        val initialize = ViewCycleInitialize(
            this, viewRes, mCycleViewPager,
            true
        )
        initialize.initialize(false)
        val allViewsToShow = initialize.allViewsToShow
        // Counting down with a pre-decrement visits the last index first and ends at 0, so an
        // empty list never enters the loop.
        var index = allViewsToShow.size

        // 为各引导页上的"立即体验"按钮设置点击监听
        while (--index >= 0) {
            val viewById = allViewsToShow[index].findViewById<View>(R.id.btn_immediate_experience)
            // Pages whose layout has no such button are skipped.
            if (viewById != null) {
                viewById.setOnClickListener(this)
            }
        }
        mCycleViewPager?.releaseHeight()
        // With three layouts the limit is 3, which keeps every guide page built while the user
        // swipes.
        findViewById<ViewPager>(R.id.vp_carousel).offscreenPageLimit = viewRes.size
    }
}
