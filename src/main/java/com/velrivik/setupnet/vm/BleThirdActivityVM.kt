/*
 * Handles the cloud binding step of the BLE setup flow, with a countdown running alongside it.
 * init starts a 10-second timer that posts true to initLiveData once a tick reports 7 seconds
 * left, and posts null to familyDeviceBindLiveData when the timer expires. bindDevice sends the
 * MD5 of the lowercased productId plus mac as the device identifier. On success it appends that
 * identifier to the stored list; on failure it posts null, or a localized message on the error
 * LiveData for code 200203. Only cancelCountdown stops the timer, so a timeout null can still
 * follow a successful bind.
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
import com.velrivik.base.utils.SPHelper
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.setupnet.R

class BleThirdActivityVM : BaseViewModel() {

    // 初始化完毕
    val initLiveData: MutableLiveData<Boolean> = MutableLiveData()
    // 绑定设备返回数据
    val familyDeviceBindLiveData: MutableLiveData<JsonObject> = MutableLiveData()
    // 绑定设备返回数据
    val familyDeviceBindLiveDataError: MutableLiveData<String> = MutableLiveData()

    /**
     * Countdown length in seconds; the init trigger fires at timeOut - 3.
     */
    private val timeOut = 10
    // 计时器
    private var mTimer: CountDownTimer? = null

    // 初始化
    fun init() {
        // 启动计时器
        mTimer =
            object : CountDownTimer(
                (timeOut * 1L * 1000),
                1000,
            ) {
                override fun onTick(millisUntilFinished: Long) {
                    // Integer division truncates, e.g. 7985 ms gives 7, which equals 10 - 3 and
                    // posts true about three seconds after start.
                    val second: Int = (millisUntilFinished / 1000).toInt()
                    if (second == timeOut - 3) {
                        initLiveData.postValue(true)
                    }
                }

                override fun onFinish() {
                    // A null value on the bind LiveData marks a timeout, the same value used for
                    // ordinary bind failures.
                    familyDeviceBindLiveData.postValue(null)
                }
            }
        mTimer?.start()
    }

    // 绑定设备
    fun bindDevice(
        mContext: Context,
        family: FamilyEntity,
        room: FamilyRoomEntity?,
        productId: String,
        mac: String,
        latitude: Double?,
        longitude: Double?,
    ) {
        // The identifier is the hash of the lowercased concatenation, so "ABC" and "abc" product
        // ids produce the same uid; the same expression is recomputed on success so the saved
        // value matches the one sent.
        TSmartApi.TSmartDevice()
            .familyDeviceBind(
                family.id,
                room?.id,
                null,
                Md5Util.getInstance()
                    .md5_32("${productId.lowercase()}${mac.lowercase()}"),
                longitude, latitude,
                0,
                object : HttpUICallback<JsonObject>(familyDeviceBindLiveData) {
                    override fun onSuccess(iHttpBaseTask: IHttpBaseTask, result: JsonObject) {
                        super.onSuccess(iHttpBaseTask, result)
                        saveDeviceUid(
                            Md5Util.getInstance()
                                .md5_32("${productId.lowercase()}${mac.lowercase()}")
                        )
                    }

                    override fun onFailure(iHttpBaseTask: IHttpBaseTask?, code: Int, msg: String) {
                        // Every failure code except 200203 reaches observers only as null, the
                        // same as a timeout.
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
        // Keeps a comma-joined list, e.g. stored "a1" plus uid "b2" becomes "a1,b2"; if nothing or
        // an empty string is stored, the uid alone is written, and repeats are appended without a
        // check.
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
