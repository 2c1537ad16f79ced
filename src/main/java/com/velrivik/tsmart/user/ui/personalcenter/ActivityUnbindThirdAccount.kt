/*
 * Shows a confirm page for unbinding a linked third-party account and finishes with RESULT_OK once
 * the view model reports the unbind. The account kind arrives as an int extra that picks the
 * title, icon and text, and it is passed unchanged to vm.unbindThirdAccount.
 */
package com.velrivik.tsmart.user.ui.personalcenter

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer

import com.velrivik.base.BaseActivity
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.vm.AccountAndSafeVM

class ActivityUnbindThirdAccount : BaseActivity<AccountAndSafeVM>() {

    var type = 1

    override fun getCenterLayoutId(): Int {
        return R.layout.user_activity_unbind_wechat_or_qq
    }

    override fun initData() {

    }

    override fun initUi() {
        // Defaults to 1 when the extra is missing. A value of 1 shows the qq resources and 2 shows
        // the wechat ones, while any other value keeps the layout's own content but is still sent
        // to the unbind call.
        type = intent.getIntExtra("type", 1)

        when (type) {
            1 -> {
                mTitleBar.setTitleText(getString(R.string.user_unbind_qq_titile))
                findViewById<ImageView>(R.id.iv_unbind_wechat).setImageResource(R.drawable.personal_qq_icon)
                findViewById<TextView>(R.id.tv_unbind_wechat).text = resources.getString(R.string.user_unbind_qq_text)

            }
            2 -> {
                mTitleBar.setTitleText(getString(R.string.user_unbind_wechat_titlebar))
                findViewById<ImageView>(R.id.iv_unbind_wechat).setImageResource(R.drawable.personal_wechat_icon)
                findViewById<TextView>(R.id.tv_unbind_wechat).text = resources.getString(R.string.user_unbind_wechat_text)
            }

        }

        findViewById<TextView>(R.id.tv_confirm_unbind).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                vm.unbindThirdAccount(type)
            }

        })
    }

    override fun initLiveData() {
        // Every emission closes the page with RESULT_OK, because the emitted value is never
        // inspected.
        vm.unbindResult.observe(this, Observer {
            setResult(Activity.RESULT_OK)
            finish()
        })
    }

}
