/*
 * Shows a success message, taken from the content extra or a default string. After two seconds it
 * posts a device-list-change event and opens the home page.
 */
package com.velrivik.setupnet.ui

import android.widget.TextView
import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.utils.RouterRuler
import com.velrivik.setupnet.vm.NetBindSuccessVM
import com.velrivik.tsmart.setupnet.R
import org.greenrobot.eventbus.EventBus

class ActivityNetBindSuccess : BaseActivity<NetBindSuccessVM>() {
    override fun getCenterLayoutId(): Int {
        return centerLayoutId
    }

    private val centerLayoutId = R.layout.net_activity_bind_success

    override fun initData() {
        // The 2000 ms delay keeps the message on screen. The event is posted before the home page
        // is started.
        mHandler.postDelayed({
            val event = XgEvent()
            event.action = "com.velrivik.tsmart.base.TAG_FOR_DEVICE_LIST_CHANGE"
            EventBus.getDefault().post(event)
            RouterRuler.getInstance().startHomeActivity(this)
        }, 2000)
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.net_add_device))
        mTitleBar.setLeftText("")
        mTitleBar.setLeftDrawable(0)
        findViewById<TextView>(R.id.tv_net_bind_success).text =
            intent.getStringExtra("content") ?: getString(R.string.net_bind_success)
    }

    override fun initLiveData() {
    }
}
