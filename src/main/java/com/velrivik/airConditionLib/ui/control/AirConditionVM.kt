/*
 * Keeps an air-conditioner screen in step with one device. init looks the device up by id,
 * registers this view model as its observer, seeds the entity from the current point data and
 * subscribes to the device's data topic. update folds each incoming key-value map into one reused
 * AirConditionEntity and posts it. Each setter sends one byte attribute through AppMqtt, and the
 * UI changes only when the device reports back through update.
 */
package com.velrivik.airConditionLib.ui.control

import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.velrivik.airConditionLib.bean.AirConditionEntity
import com.velrivik.airConditionLib.constant.AirConditionKey
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.lib.itv.TBAttribute
import com.velrivik.tsmart.AppMqtt
import com.velrivik.tsmart.cloud.entity.TBAttributeRec
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.interfaces.TSmartApi

import java.util.Observable
import java.util.Observer

class AirConditionVM : BaseViewModel(), Observer {
    /**
     * Set by init and replaced by getDeviceDetail. Reading it before init throws
     * UninitializedPropertyAccessException, so every setter and release depend on init.
     */
    lateinit var mTbDevice: TBDevice
    lateinit var deviceId: String
    val airConditionEntityLiveData = MutableLiveData<AirConditionEntity>()
    val deviceDetailInfo = MutableLiveData<TBDevice>()
    val onlineLiveData = MutableLiveData<Boolean>()
    /**
     * This one instance is changed in place and posted on every update, so any field missing from
     * a given map keeps its last value.
     */
    var mAirConditionEntityEntity = AirConditionEntity()
    /**
     * Read once from the device in init and not changed anywhere else in this class.
     */
    var online = false
    /**
     * 初始化数据
     * */
    fun init(deviceId: String) {
        this.deviceId = deviceId
        mTbDevice = TSmartApi.TSmartDevice().getDeviceByDeviceId(deviceId)
        online = mTbDevice.isOnline
        onlineLiveData.value = online
        // 监听数据变化
        mTbDevice.addObserver(this)
        update(mTbDevice, mTbDevice.pointDataMap)
        //订阅数据变化
        AppMqtt.instance().subscribeDeviceDataTopic(mTbDevice, 0)
    }

    /**
     * Called by the observed device, and directly by init and getDeviceDetail. A null argument is
     * ignored. A non-map argument throws ClassCastException at the cast.
     */
    override fun update(o: Observable?, arg: Any?) {
        if (arg == null) {
            return
        }
        val data: Map<String, TBAttributeRec> = arg as Map<String, TBAttributeRec>
        for (map in data) {
            Log.i("MapLog", "key ${map.key} value ${map.value}")
            // Keys not listed here are skipped because the when has no else branch. For example,
            // {Power: 1, Mode: 2} sets power and mode and leaves the other fields unchanged.
            when (map.key) {
                AirConditionKey.TemperatureSet -> mAirConditionEntityEntity.setSettingTemp(map.value.asNumber.toInt())
                AirConditionKey.Mode -> mAirConditionEntityEntity.setMode(map.value.asNumber.toInt())
                AirConditionKey.FanSpeed -> mAirConditionEntityEntity.setFanSpeed(map.value.asNumber.toInt())
                AirConditionKey.Ionizer -> mAirConditionEntityEntity.setIonizer(map.value.asNumber.toInt())
                AirConditionKey.Louver -> mAirConditionEntityEntity.setLouver(map.value.asNumber.toInt())
                AirConditionKey.Sleeping -> mAirConditionEntityEntity.setSleep(map.value.asNumber.toInt())
                AirConditionKey.Power -> {
                    Log.i("UpdateLog","map.value.asNumber.toInt() == ${map.value.asNumber.toInt()}")
                    mAirConditionEntityEntity.setPower(map.value.asNumber.toInt())
                }
                AirConditionKey.TemperatureRoom -> mAirConditionEntityEntity.setRoomTemp(map.value.asNumber.toInt())
                AirConditionKey.Swing -> mAirConditionEntityEntity.setSwing(map.value.asNumber.toInt())
                AirConditionKey.ErrorORProtect -> mAirConditionEntityEntity.setErrorOrProtect(
                    map.value.asNumber.toInt()
                )
            }
        }
        // postValue can be called off the main thread. One post follows the whole map.
        airConditionEntityLiveData.postValue(mAirConditionEntityEntity)
    }

    /**
     * 电源开关
     * @param isOn true = 开启
     * */
    fun powerSwitch(isOn: Boolean) {
        Log.i("ControlLog", isOn.toString())
        // Each setter builds a one-element list holding the attribute number and the value as a
        // short. Boolean setters send 1 or 0.
        val tbAttributes = arrayListOf<TBAttribute>()
        tbAttributes.add(
            TBAttribute.newByteAttribute(
                2,
                (if (isOn) 1 else 0).toShort()
            )
        )
        // This only sends the command. The entity changes when the device reports its new state
        // through update.
        AppMqtt.instance().sendDataPoint(mTbDevice, tbAttributes, null)
    }

    /**
     * 设置模式
     * */
    fun setMode(mode: Int) {
        // The int is narrowed with toShort, so values outside the Short range wrap.
        val tbAttributes = arrayListOf<TBAttribute>()
        tbAttributes.add(
            TBAttribute.newByteAttribute(
                3,
                mode.toShort()
            )
        )
        AppMqtt.instance().sendDataPoint(mTbDevice, tbAttributes, null)
    }

    /**
     * 设置风速
     * */
    fun setFanSpeed(speed: Int) {
        val tbAttributes = arrayListOf<TBAttribute>()
        tbAttributes.add(
            TBAttribute.newByteAttribute(
                4,
                speed.toShort()
            )
        )
        AppMqtt.instance().sendDataPoint(mTbDevice, tbAttributes, null)
    }

    /**
     * 设置温度
     * */
    fun setTemp(value: Int) {
        val tbAttributes = arrayListOf<TBAttribute>()
        tbAttributes.add(
            TBAttribute.newByteAttribute(
                5,
                value.toShort()
            )
        )
        AppMqtt.instance().sendDataPoint(mTbDevice, tbAttributes, null)
    }

    /**
     * 设置摇头
     * */
    fun setSwing(isOn: Boolean) {
        val tbAttributes = arrayListOf<TBAttribute>()
        tbAttributes.add(
            TBAttribute.newByteAttribute(
                7,
                (if (isOn) 1 else 0).toShort()
            )
        )
        AppMqtt.instance().sendDataPoint(mTbDevice, tbAttributes, null)
    }

    /**
     * 设置百叶窗
     * */
    fun setLouver(value: Int) {
        val tbAttributes = arrayListOf<TBAttribute>()
        tbAttributes.add(
            TBAttribute.newByteAttribute(
                8,
                value.toShort()
            )
        )
        AppMqtt.instance().sendDataPoint(mTbDevice, tbAttributes, null)
    }

    /**
     * 设置离子
     * */
    fun setIonizer(isOn: Boolean) {
        val tbAttributes = arrayListOf<TBAttribute>()
        tbAttributes.add(
            TBAttribute.newByteAttribute(
                9,
                (if (isOn) 1 else 0).toShort()
            )
        )
        AppMqtt.instance().sendDataPoint(mTbDevice, tbAttributes, null)
    }

    /**
     * 设置睡眠
     * */
    fun setSleep(isOn: Boolean) {
        val tbAttributes = arrayListOf<TBAttribute>()
        tbAttributes.add(
            TBAttribute.newByteAttribute(
                10,
                (if (isOn) 1 else 0).toShort()
            )
        )
        AppMqtt.instance().sendDataPoint(mTbDevice, tbAttributes, null)
    }

    /**
     * 获取设备详情
     * */
    fun getDeviceDetail() {
        TSmartApi.TSmartDevice()?.getDeviceInfo(mTbDevice.deviceId, object : HttpUICallback<TBDevice>(deviceDetailInfo) {
            override fun onSuccess(task: IHttpBaseTask, bean: TBDevice) {
                super.onSuccess(task, bean)
                // The fetched device replaces mTbDevice and its point data is re-applied, so later
                // setters and release use this object.
                mTbDevice = bean
                update(mTbDevice, mTbDevice.pointDataMap)
            }
        })
    }

    /**
     * Must follow init, because it reads mTbDevice.
     */
    fun release() {
        // Unsubscribes the topic and removes the observer added in init.
        mTbDevice.deleteObserver(this)
        AppMqtt.instance().unSubscribeDeviceDataTopic(mTbDevice)
    }
}
