package com.velrivik.devicelist.ui.scan

import android.view.View
import android.widget.TextView
import com.google.gson.JsonObject
import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.base.bean.QRShareBean
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.RouterRuler
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.devicelist.R
import com.velrivik.tsmart.interfaces.TSmartApi
import org.greenrobot.eventbus.EventBus

/**
 * A scanned family invitation (extra "qr"): who invites to which family. Joining adds the signed-in
 * user through the invitation, has the family list reloaded and goes home; cancel goes back.
 */
class ActivityScanSuccess : BaseActivity<BaseViewModel>() {
    private lateinit var qr: QRShareBean

    override fun getCenterLayoutId() = R.layout.device_list_activity_scan_success

    override fun initData() {
    }

    override fun initUi() {
        // The screen requires the "qr" extra; without it, this throws at start.
        qr = intent.getParcelableExtra("qr")!!
        findViewById<TextView>(R.id.tv_invite_msg).text = String.format(
            getString(R.string.user_invite_to_family_hint), qr.payload.inviteName, qr.payload.familyName
        ).replace("我的家庭", getString(R.string.user_family))
        findViewById<View>(R.id.btn_join).setOnClickListener(this)
        findViewById<View>(R.id.btn_cancel).setOnClickListener(this)
    }

    override fun initLiveData() {
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_join -> {
                showLoading()
                // The member added is the signed-in user, through the invitation's id.
                TSmartApi.TSmartFamily().familyQrCodeAddMember(qr.payload.inviteId, TSmartApi.TSmartUser().loginUser().userId,
                    object : HttpUICallback<JsonObject>() {
                        override fun onSuccess(iHttpBaseTask: IHttpBaseTask, backObj: JsonObject) {
                            super.onSuccess(iHttpBaseTask, backObj)
                            playToast(R.string.device_list_join_success)
                            val event = XgEvent()
                            // Subscribers to this action reload the family list after the join.
                            event.action = Constant.TAG_FOR_FAMILY_LIST_CHANGE
                            EventBus.getDefault().post(event)
                            RouterRuler.getInstance().startHomeActivity(this@ActivityScanSuccess)
                        }
                    })
            }
            R.id.btn_cancel -> finish()
        }
    }
}
