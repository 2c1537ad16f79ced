/*
 * Launch screen that prepares the cloud layer, asks its view model for ads, and routes on the
 * first result. A non-empty list opens AdActivity with the first ad. An empty list opens
 * AdActivity without an ad on first launch. Otherwise it opens login or home, depending on whether
 * the user has a refresh token. toNext records that routing happened, so onDestroy releases the
 * cloud layer only when the screen closes before any result arrived.
 */
package com.velrivik.tsmart.app.ui

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseApplication
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.SPHelper
import com.velrivik.tsmart.app.MyApp
import com.velrivik.tsmart.app.R
import com.velrivik.tsmart.app.vm.WelcomeVM
import com.velrivik.tsmart.cloud.entity.AdEntity
import com.velrivik.tsmart.interfaces.TSmartApi

/**
 * Path by which the ARouter router can open this screen.
 */
@Route(path = "/app/WelcomeActivity")
class WelcomeActivity : BaseActivity<WelcomeVM>() {

    /**
     * Set only inside the ad observer, before any navigation runs.
     */
    private var toNext = false

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so the cloud layer is ready before the base class setup
        // runs.
        MyApp.myApp.initCloud()
        super.onCreate(savedInstanceState)
        // Zero animation resources turn off the entry transition; finish does the same for the
        // exit.
        overridePendingTransition(0, 0)
    }

    override fun initData() {
        vm.init()
    }

    override fun initUi() {
        hintViewTop()
        fullScreenMode()
    }

    override fun initLiveData() {
        vm.adResult.observe(this, object : Observer<List<AdEntity>> {
            override fun onChanged(list: List<AdEntity>?) {
                toNext = true
                if (list != null && list.isNotEmpty()) {
                    val intent = Intent(this@WelcomeActivity, AdActivity::class.java)
                    // Only list[0] is passed on, and any further ads are ignored.
                    intent.putExtra("ad", list[0])
                    startActivity(intent)
                    finish()
                } else {
                    if (SPHelper.isFirstLaunch()) {
                        // No "ad" extra is added on this path, so AdActivity receives none on
                        // first launch.
                        val intent = Intent(this@WelcomeActivity, AdActivity::class.java)
                        startActivity(intent)
                        finish()
                    } else {
                        val user = TSmartApi.TSmartUser()
                        if (TextUtils.isEmpty(user?.refreshToken)) {
                            //跳转至登录
                            RouterRuler.getInstance().startLoginActivity(
                                this@WelcomeActivity,
                                null
                            )
                        } else {
                            //跳转至首页
                            RouterRuler.getInstance().startHomeActivity(this@WelcomeActivity)
                        }
                    }
                }
            }
        })
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // If no ad result was delivered, for example when the user leaves early, this undoes the
        // initCloud call made in onCreate.
        if (!toNext) {
            BaseApplication.baseApp.releaseCloud()
        }
    }
}
