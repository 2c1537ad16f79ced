/*
 * Bridges a WebView page to the native app. One shared instance is given a context, a device id
 * and a WebView, and page script then calls its JavaScript-exposed methods. Auth info is built
 * from the selected device's product id and two manifest meta-data values. Tokens are read or
 * refreshed through the user API and handed back by evaluating a named script callback on the
 * WebView. A successful cookbook result becomes data-point attributes sent over MQTT for the
 * selected device, and the web page activity is then closed. Work that touches the WebView or the
 * UI is posted to the main looper's handler.
 */
package com.velrivik.base.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.velrivik.base.CommonWebPageActivity
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.lib.itv.TBAttribute
import com.velrivik.tsmart.AppMqtt
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.cloud.entity.TBUser
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.interfaces.TSmartApi
import org.json.JSONException
import org.json.JSONObject
import kotlin.LazyThreadSafetyMode

class WebAppInterface {
    /**
     * Must be set through init before the page calls getAuthInfo or gets an error from
     * getCookBookInfo, because those paths read it without any initialization check.
     */
    private lateinit var mContext: Context
    /**
     * JavascriptInterface methods run on a WebView background thread, so every WebView, toast and
     * activity call here is posted through this main-thread handler.
     */
    internal val mHandler = Handler(Looper.getMainLooper())
    internal var mWebView: WebView? = null
    /**
     * Uninitialized until setDeviceId runs; getAuthInfo and getCookBookInfo check isInitialized
     * before reading it.
     */
    internal lateinit var tbDevice: TBDevice

    fun init(context: Context) {
        mContext = context
    }

    fun setDeviceId(deviceId: String) {
        // Each call replaces the device that later auth info and cookbook commands use.
        tbDevice = TSmartApi.TSmartDevice().getDeviceByDeviceId(deviceId)
    }

    fun setWebView(webView: WebView) {
        this.mWebView = webView
    }


    /**
     * Reads the appkey entry from the application's manifest meta-data. Returns null and logs the
     * required manifest line when there is no meta-data bundle. Also returns null when the package
     * lookup fails.
     */
    private fun getAppKey(context: Context): String? {
        try {
            val applicationContext = context.applicationContext
            val pm = applicationContext.packageManager
            val ai =
                pm.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            if (ai.metaData != null) {
                return ai.metaData.getString("com.velrivik.tsmart.appkey")
            }
            Log.e(
                WebAppInterface::class.java.simpleName,
                "AndroidManifest.xml need to add: <application > " +
                        "<meta-data  android:name=\"com.velrivik.tsmart.appkey\"  android:value=\"xxxx\"/>  " +
                        "</application>"
            )
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Same lookup as getAppKey, but for the appsecret entry.
     */
    private fun getSecretKey(context: Context): String? {
        try {
            val applicationContext = context.applicationContext
            val pm = applicationContext.packageManager
            val ai = pm.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            )
            if (ai.metaData != null) {
                return ai.metaData.getString("com.velrivik.tsmart.appsecret")
            }
            Log.e(
                WebAppInterface::class.java.simpleName,
                "AndroidManifest.xml need to add: <application > " +
                        "<meta-data  android:name=\"com.velrivik.tsmart.appsecret\"  android:value=\"xxxx\"/>  " +
                        "</application>"
            )
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return null
    }

    @JavascriptInterface
    fun getAuthInfo(): String {
        // Stays empty when no device is selected, so the page receives an empty string rather than
        // JSON.
        var authInfo: String = ""
        if (this::tbDevice.isInitialized) {
            // Values are inserted verbatim by concatenation, and a null key is written as the text
            // null inside quotes. For example, productId P1 with no appKey gives
            // {"productId":"P1","appKey":"null",...}.
            authInfo = (("{\"productId\":\"" + tbDevice.productId + "\"," + "\"appKey\":\"" + getAppKey(
                mContext
            ) + "\"," + "\"secretKey\":\"" + getSecretKey(
                mContext
            )) + "\"," + "\"isInternalApp\":" + true) + "}"
        }
        return authInfo
    }

    @JavascriptInterface
    fun getToken(refresh: Boolean, callback: String) {
        // Without refresh, the current token is returned at once. With refresh, an app-token login
        // runs first and the token is read only after it succeeds.
        if (!refresh) {
            mHandler.post {
                // A missing user manager or token yields an empty string.
                val token = TSmartApi.TSmartUser()?.token ?: ""
                val js = "$callback(\"${token}\")"
                mWebView?.evaluateJavascript(
                    js
                ) { s -> Log.i(WebAppInterface::class.java.simpleName, s) }
            }
        } else {
            // If TSmartUser() returns null, no login runs and the page callback is never invoked.
            val userManager = TSmartApi.TSmartUser()
            userManager?.appTokenLogin(object : HttpFormatCallback<TBUser>() {
                override fun onSuccess(iHttpBaseTask: IHttpBaseTask?, data: TBUser?) {
                    //登录成功
                    mHandler.post {
                        val token = TSmartApi.TSmartUser()?.token ?: ""
                        val js = "$callback(\"${token}\")"
                        mWebView?.evaluateJavascript(
                            js
                        ) { s -> Log.i(WebAppInterface::class.java.simpleName, s) }
                    }
                }

                override fun onFailure(
                    iHttpBaseTask: IHttpBaseTask?,
                    errorCode: Int,
                    message: String?
                ) {
                    mHandler.post {
                        // Failure reaches the page as the string -1, which is distinct from an
                        // empty token.
                        val js = "$callback(\"-1\")"
                        mWebView?.evaluateJavascript(
                            js
                        ) { s -> Log.i(WebAppInterface::class.java.simpleName, s) }
                    }
                }
            })
        }
    }

    @JavascriptInterface
    fun goback() {
        mHandler.post {
            ActivityManager.getManager().CloseActivity(CommonWebPageActivity::class.java)
        }
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun getCookBookInfo(data: String) {
        // Malformed JSON throws JSONException out of this bridge method. A missing status defaults
        // to -1 and takes the error branch.
        val jsonObject = JSONObject(data)
        val status = jsonObject.optInt("status", -1)
        val message = jsonObject.optString("message")

        val dataJson = jsonObject.optJSONObject("data") ?: JSONObject()

        // Status 0 sends the attributes when a device is selected, then closes the page even when
        // no device is selected.
        if (status == 0) {
            if (this::tbDevice.isInitialized) {
                val device = tbDevice
                val cmd=dataJson.optString("cmd")
                val cookBookId=dataJson.optString("menuId")
                val cookBookName=dataJson.optString("menuName")
                val list = ArrayList<TBAttribute>()
                // the cooking command is only sent together with a menu id
                if (!TextUtils.isEmpty(cookBookId)) {
                    val attribute = TBAttribute.newTBAttribute()
                    val attributeRec =
                        device.getDataPoint(SMART_COOKING)
                    attribute.i = attributeRec.pointIndex
                    attribute.t = 8
                    attribute.v = cmd
                    list.add(attribute)
                }
                // The menu id and name are each added only when non-empty. If both are empty,
                // sendDataPoint still receives an empty list.
                if (!TextUtils.isEmpty(cookBookId)) {
                    val attribute = TBAttribute.newTBAttribute()
                    val attributeRec =
                        device.getDataPoint(COOKBOOK_ID)
                    attribute.i = attributeRec.pointIndex
                    attribute.t = 8
                    attribute.v = cookBookId
                    list.add(attribute)
                }
                if (!TextUtils.isEmpty(cookBookName)) {
                    val attribute = TBAttribute.newTBAttribute()
                    val attributeRec =
                        device.getDataPoint(COOKBOOK_NAME)
                    attribute.i = attributeRec.pointIndex
                    attribute.t = 8
                    attribute.v = cookBookName
                    list.add(attribute)
                }
                // For example, cmd start, menuId 12 and menuName Soup yield three attributes, at
                // the Smart_Cooking, CookBook_Id and CookBook_Name data points in that order.
                AppMqtt.instance().sendDataPoint(device, list, null)
            }
            goback()
        } else {
            // Any nonzero status shows the page-supplied message as a toast and leaves the page
            // open.
            mHandler.post {
                SingleToast.show(
                    mContext,
                    message
                )
            }
        }
    }

    companion object {
        private const val COOKBOOK_NAME = "CookBook_Name"
        private const val COOKBOOK_ID = "CookBook_Id"
        private const val SMART_COOKING = "Smart_Cooking"
        /**
         * Created under a lock on the first getInstance call, so all callers share one instance.
         * Its context, device and WebView persist until they are set again.
         */
        private val sInstance: WebAppInterface by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            WebAppInterface()
        }
        @JvmStatic
        fun getInstance() = sInstance
    }
}
