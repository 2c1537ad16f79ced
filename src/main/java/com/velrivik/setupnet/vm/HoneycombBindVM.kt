/*
 * Binds a device described by a QR share payload to a family and optional room. Unlike the BLE
 * flow, the countdown started by init triggers the bind itself when a tick reports 7 seconds left.
 * Expiry posts null to familyDeviceBindLiveData, and the timer runs on after a result until
 * cancelCountdown is called. The request sends no coordinates and passes 1 where the BLE flow
 * passes 0. Results are handled as in the BLE flow: success appends the MD5 identifier to the
 * stored comma list, failures post null, and code 200203 posts a localized message on the error
 * LiveData.
 */
package com.velrivik.setupnet.vm

import android.content.Context
import android.os.CountDownTimer
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.alibaba.sdk.android.ams.common.util.Md5Util
import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.base.bean.QRSharePayload
import com.velrivik.base.utils.SPHelper
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.setupnet.R

class HoneycombBindVM : BaseViewModel() {

    // 绑定设备返回数据
    val familyDeviceBindLiveData: MutableLiveData<JsonObject> = MutableLiveData()

    // 绑定设备返回数据
    val familyDeviceBindLiveDataError: MutableLiveData<String> = MutableLiveData()

    // 计时器
    private var mTimer: CountDownTimer? = null
    /**
     * Seconds before expiry; the bind fires at timeOut - 3, about three seconds after init.
     */
    internal val timeOut = 10

    fun init(
        mContext: Context,
        family: FamilyEntity,
        room: FamilyRoomEntity?,
        payload: QRSharePayload?,
    ) {
        // 启动计时器
        mTimer =
            object : CountDownTimer(
                (timeOut * 1L * 1000),
                1000,
            ) {
                override fun onTick(millisUntilFinished: Long) {
                    val second: Int = (millisUntilFinished / 1000).toInt()
                    // A tick of 7400 ms truncates to 7, so the bind request is sent from inside
                    // the timer callback.
                    if (second == timeOut - 3) {
                        bindDevice(mContext, family, room, payload)
                    }
                }

                override fun onFinish() {
                    familyDeviceBindLiveData.postValue(null)
                }
            }
        mTimer?.start()
    }

    // 绑定设备
    internal fun bindDevice(
        mContext: Context,
        family: FamilyEntity,
        room: FamilyRoomEntity?,
        payload: QRSharePayload?,
    ) {
        TSmartApi.TSmartDevice()
            .familyDeviceBind(
                family.id,
                room?.id,
                null,
                Md5Util.getInstance()
                    .md5_32("${payload?.productId?.lowercase()}${payload?.mac?.lowercase()}"),
                null, null,
                1,
                object : HttpUICallback<JsonObject>(familyDeviceBindLiveData) {
                    override fun onSuccess(iHttpBaseTask: IHttpBaseTask, result: JsonObject) {
                        super.onSuccess(iHttpBaseTask, result)
                        saveDeviceUid(
                            Md5Util.getInstance()
                                .md5_32("${payload?.productId?.lowercase()}${payload?.mac?.lowercase()}")
                        )
                    }

                    override fun onFailure(iHttpBaseTask: IHttpBaseTask?, code: Int, msg: String) {
                        // Any failure except 200203 reaches observers as null, the same as a
                        // timeout.
                        if(code != 200203){
                            familyDeviceBindLiveData.postValue(null)
                        }else{
                            familyDeviceBindLiveDataError.postValue(mContext.getString(R.string.error_200203))
                        }
                    }
                },
            )
    }

    // 保存设备uid
    fun saveDeviceUid(uid: String?) {
        // Stored "a1" plus uid "b2" becomes "a1,b2"; an empty or missing value is replaced by the
        // uid alone.
        val deviceUid: String? = SPHelper.getDeviceUid()
        if (!TextUtils.isEmpty(deviceUid)) {
            SPHelper.setDeviceUid(
                StringBuffer().append(deviceUid).append(",").append(uid).toString()
            )
        } else {
            SPHelper.setDeviceUid(uid)
        }
    }

    // 取消倒计时
    fun cancelCountdown() {
        mTimer?.cancel()
    }
}
