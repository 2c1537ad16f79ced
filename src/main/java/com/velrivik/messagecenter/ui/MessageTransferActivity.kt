package com.velrivik.messagecenter.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonObject
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.CloudErrorDes
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.messagecenter.entity.TBPushMessageBodyEntity
import com.velrivik.messagecenter.push.PushManager
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.messagecenter.R
import org.greenrobot.eventbus.EventBus

/**
 * Opens a push (extras "PUSH_MESSAGE", "PUSH_MESSAGE_TYPE", "PUSH_MESSAGE_TITLE", as PushManager
 * puts them). A family invitation asks to accept or refuse it; any other push opens its screen
 * through RouterRuler: a system message's page, else the message centre. Translucent: it shows
 * only the dialog and finishes when done.
 */
class MessageTransferActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val push = intent.getSerializableExtra("PUSH_MESSAGE") as TBPushMessageBodyEntity?
        val type = intent.getIntExtra("PUSH_MESSAGE_TYPE", push?.msgType ?: -1)
        // An invitation needs its id to answer; without one it falls through to the message
        // centre.
        if (push != null && type == PushManager.MESSAGE_FAMILY && !TextUtils.isEmpty(push.id)) {
            showInvite(intent.getStringExtra("PUSH_MESSAGE_TITLE"), push)
            // No finish here: the dialog's dismiss listener finishes the activity.
            return
        }
        // A system push without a url opens the message centre instead.
        if (push != null && type == PushManager.MESSAGE_SYSTEM && !TextUtils.isEmpty(push.url)) {
            val param = Bundle()
            param.putString(Constant.KEY_FOR_WEB_PAGE_URL, push.url)
            RouterRuler.getInstance().startCommonWebPageActivity(this, 0, param)
        } else {
            RouterRuler.getInstance().startMessageCenterActivity(this)
        }
        finish()
    }

    private fun showInvite(title: String?, push: TBPushMessageBodyEntity) {
        val entity = DialogCommonEntity()
        entity.title = title ?: getString(R.string.message_family_invite)
        entity.msg = push.text
        entity.leftBtnText = getString(R.string.message_invite_refuse)
        entity.leftClick = View.OnClickListener { answer(push.id, 2) }
        entity.rightBtnText = getString(R.string.message_invite_accept)
        entity.rightClick = View.OnClickListener { answer(push.id, 1) }
        entity.dismissListener = android.content.DialogInterface.OnDismissListener { finish() }
        DialogUtil.showCommonTipDialog(this, entity)
    }

    /** status 1 accepts the invitation, 2 refuses it; the family lists reload on success. */
    private fun answer(inviteId: String?, status: Int) {
        TSmartApi.TSmartFamily().familyInviteAccept(inviteId, status, object : HttpFormatCallback<JsonObject>() {
            override fun onSuccess(task: IHttpBaseTask?, data: JsonObject?) {
                val event = XgEvent()
                // Screens that reload family lists listen for this exact action string.
                event.action = "com.velrivik.tsmart.base.TAG_FOR_FAMILY_LIST_CHANGE"
                EventBus.getDefault().post(event)
            }

            override fun onFailure(task: IHttpBaseTask?, code: Int, msg: String?) {
                CloudErrorDes.showErrorDes(code, msg)
            }
        })
        // The dialog closes at once, without waiting for the cloud's reply.
        DialogUtil.dismissDialog()
    }
}
