/*
 * Receives push callbacks from TSmartPush and turns each payload into a TBPushMessageBodyEntity.
 * It then posts a new-message XgEvent on the default EventBus so other screens can refresh. init
 * must run first, because it stores the context and NotificationManager and registers this object
 * as the push callback. Raw messages become a local notification whose tap opens
 * MessageTransferActivity, and opened notifications are sent to the same activity through
 * onNotificationClick. One shared instance is built lazily under a lock.
 */
package com.velrivik.messagecenter.push

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import com.velrivik.base.BaseApplication
import com.velrivik.base.bean.XgEvent
import com.velrivik.messagecenter.entity.TBPushMessageBodyEntity
import com.velrivik.messagecenter.ui.MessageTransferActivity
import com.velrivik.messagecenter.views.ITopPushClickListener
import com.velrivik.tsmart.TBPushMessage
import com.velrivik.tsmart.TSmartPush
import com.velrivik.tsmart.interfaces.PushDataCallback
import com.velrivik.tsmart.messagecenter.R
import java.text.SimpleDateFormat
import java.util.Date
import org.greenrobot.eventbus.EventBus

class PushManager() : PushDataCallback, ITopPushClickListener {

    private lateinit var mContext: Context
    private lateinit var mManager: NotificationManager
    /**
     * Shared by onMessage, which formats the time, and showPushMessage, which parses it back.
     * Because the pattern stops at minutes, seconds are lost in that round trip.
     */
    private val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm")

    companion object {
        // These are the msgType values read from the extra map. Only MESSAGE_FAMILY changes
        // behaviour here.
        const val MESSAGE_FAMILY = 0
        const val MESSAGE_DEVICE = 1
        const val MESSAGE_SYSTEM = 2

        @JvmStatic
        val instance: PushManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            PushManager()
        }
    }

    // The app counts as backgrounded when no activity is started.
    private fun isRunBackground(): Boolean {
        return BaseApplication.baseApp.lifecycleListener.refCount < 1
    }

    /**
     * showPushMessage reads mManager without an initialization check, so this must run before
     * onMessage can be delivered.
     */
    fun init(context: Context) {
        this.mContext = context
        TSmartPush.instance().setPushDataCallback(this)
        mManager = mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    override fun onMessage(context: Context?, message: TBPushMessage?) {
        val e = XgEvent()
        e.action = "com.velrivik.tsmart.base.TAG_FOR_NEW_MESSAGE"
        EventBus.getDefault().post(e)
        // The event above is posted even when context is null and carries no objArg. The
        // notification is shown only when a context is present.
        context?.let {
            val push = TBPushMessageBodyEntity()
            push.text = message?.content
            push.time = sdf.format(Date())
            showPushMessage(it, message?.title, push)
        }
    }

    override fun onNotification(context: Context?, title: String?, summary: String?, extraMap: Map<String?, String?>?) {

        val push = TBPushMessageBodyEntity()
        push.id = extraMap?.get("id")
        // A missing msgType becomes "-1", which matches no constant. A non-numeric value makes
        // toInt throw NumberFormatException.
        push.msgType = (extraMap?.get("msgType") ?: "-1").toInt()
        push.time = extraMap?.get("time")
        push.text = summary
        push.productId = extraMap?.get("productId")
        push.url = extraMap?.get("url")

        // The invite opens only when all three hold: refCount is at least 1, the type is 0, and id
        // is non-empty. For example, msgType "0" with an empty id posts the event but shows
        // nothing.
        if (isRunBackground().not() && push.msgType == MESSAGE_FAMILY && !TextUtils.isEmpty(push.id)) {
            showFamilyInvite(title, push)
        }

        val e = XgEvent()
        e.action = "com.velrivik.tsmart.base.TAG_FOR_NEW_MESSAGE"
        e.objArg = push
        EventBus.getDefault().post(e)
    }

    /**
     * Builds the entity and handles it exactly as onNotification does.
     */
    override fun onNotificationReceivedInApp(context: Context?, title: String?, summary: String?, extraMap: Map<String?, String?>?, openType: Int, openActivity: String?, openUrl: String?) {

        val push = TBPushMessageBodyEntity()
        push.id = extraMap?.get("id")
        push.msgType = (extraMap?.get("msgType") ?: "-1").toInt()
        push.time = extraMap?.get("time")
        push.text = summary
        push.productId = extraMap?.get("productId")
        push.url = extraMap?.get("url")

        if (isRunBackground().not() && push.msgType == MESSAGE_FAMILY && !TextUtils.isEmpty(push.id)) {
            showFamilyInvite(title, push)
        }

        val e = XgEvent()
        e.action = "com.velrivik.tsmart.base.TAG_FOR_NEW_MESSAGE"
        e.objArg = push
        EventBus.getDefault().post(e)
    }

    override fun onNotificationOpened(context: Context?, title: String?, summary: String?, extraMap: Map<String?, String?>?) {
        val push = TBPushMessageBodyEntity()
        push.id = extraMap?.get("id")
        push.msgType = (extraMap?.get("msgType") ?: "-1").toInt()
        push.time = extraMap?.get("time")
        push.text = summary
        push.productId = extraMap?.get("productId")
        push.url = extraMap?.get("url")
        onNotificationClick(push)
    }

    private fun showFamilyInvite(title: String?, push: TBPushMessageBodyEntity) {
        // If a callback arrives before init, this guard makes it do nothing instead of throwing
        // UninitializedPropertyAccessException.
        if (this::mContext.isInitialized) {
            val intent = Intent(mContext, MessageTransferActivity::class.java)
            // Needed because mContext may be a non-activity context, and starting an activity from
            // one requires a new task.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("PUSH_MESSAGE_TYPE", MESSAGE_FAMILY)
            intent.putExtra("PUSH_MESSAGE_TITLE", title)
            intent.putExtra("PUSH_MESSAGE", push)
            mContext.startActivity(intent)
        }
    }

    private fun showPushMessage(ctx: Context, title: String?, push: TBPushMessageBodyEntity) {
        val intent = Intent(ctx, MessageTransferActivity::class.java)
        intent.putExtra("PUSH_MESSAGE", push)
        // Epoch seconds serve as both the notification id and the PendingIntent request code. Two
        // messages in the same second share an id, so the later one replaces the earlier
        // notification and, under FLAG_UPDATE_CURRENT, its extras.
        val notifyId = (System.currentTimeMillis() / 1000).toInt()
        val pendingIntent = PendingIntent.getActivity(ctx, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        // onMessage writes push.time with sdf, so it parses back with the same pattern. An empty
        // time falls back to the current moment.
        val time = if (!TextUtils.isEmpty(push.time)) {
            sdf.parse(push.time).time
        } else
            System.currentTimeMillis()
        val channelId = TSmartPush.instance().channelId
        val notification = NotificationCompat.Builder(ctx, channelId)
                .setContentTitle(title)
                .setContentText(push.text)
                .setWhen(time)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .setFullScreenIntent(pendingIntent, true)
                .setAutoCancel(true)
                .build()
        mManager.notify(notifyId, notification)
    }

    /**
     * Also the entry point for ITopPushClickListener. Unlike showFamilyInvite, it passes no type
     * or title extras.
     */
    override fun onNotificationClick(message: TBPushMessageBodyEntity) {
        if (this::mContext.isInitialized) {
            val intent = Intent(mContext, MessageTransferActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("PUSH_MESSAGE", message)
            mContext.startActivity(intent)
        }
    }
}
