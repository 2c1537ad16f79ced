/*
 * Turns a broadcast carrying the RN_PAGE_ACTION action into a native screen. The screen is chosen
 * by the "page" extra, and its arguments come from a serializable map in "parmas". Each argument
 * is read with a safe cast, so a missing or wrongly typed entry becomes null and is passed on as
 * null. Unknown page names do nothing.
 */
package com.velrivik.devicelist.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.velrivik.base.CommonWebPageActivity
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.WebAppInterface

class RnPageBroadcastPath : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // Broadcasts with any other action are ignored.
        if (intent?.action == "com.velrivik.tsmart.RN_PAGE_ACTION") {
            val page = intent?.getStringExtra("page")
            // If the extra is absent or not a Map, parmas is null and every lookup below yields
            // null.
            val parmas = intent?.getSerializableExtra("parmas") as? Map<String, Any?>
            when (page) {
                "timingPage" -> {
                    val deviceId = parmas?.get("deviceId") as? String
                    val productId = parmas?.get("productId") as? String
                    val isDemo = parmas?.get("demo") as? Boolean
                    RouterRuler.getInstance()
                        .startTimingListActivity(context, deviceId, productId, isDemo)
                }

                "morePage" -> {
                    val deviceId = parmas?.get("deviceId") as? String?
                    val isDemo = parmas?.get("demo") as? Boolean
                    RouterRuler.getInstance().startMoreActivity(context, deviceId, isDemo)
                }

                "servicePage" -> {
                    val productId = parmas?.get("productId") as? String
                    val deviceId = parmas?.get("deviceId") as? String
                    val uid = parmas?.get("uid") as? String
                    val url = parmas?.get("url") as? String
                    // servicePage opens nothing unless deviceId is a String. The id is stored on
                    // WebAppInterface before the web page starts.
                    if (deviceId != null) {
                        WebAppInterface.getInstance().setDeviceId(deviceId)
                        var intent=Intent(context, CommonWebPageActivity::class.java)
                        // Required because a receiver's Context is not an Activity, and starting
                        // an activity from such a context needs FLAG_ACTIVITY_NEW_TASK.
                        intent.flags=Intent.FLAG_ACTIVITY_NEW_TASK
                        intent.putExtra(Constant.KEY_FOR_WEB_PAGE_URL,url)
                        intent.putExtra(Constant.KEY_FOR_WEB_PAGE_TITLE_HINT,true)
                        context?.startActivity(intent)
                    }
                }
            }
        }
    }
}
