/*
 * Keeps one refrigerator's state for the UI and sends commands to it. init looks the device up by
 * id, publishes its online flag and registers this object as an Observer on it. It then replays
 * the device's current point map through update and subscribes to the device's MQTT data topic.
 * After that, each notification from the device lands in update, which copies the recognised keys
 * into one shared RefrigeratorEntity and posts it to LiveData. Each setter builds a one-element
 * attribute list from the named data point's index and type and sends it over MQTT.
 */
package com.velrivik.refrigeratorlib.vm

import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.lib.itv.TBAttribute
import com.velrivik.refrigeratorlib.bean.RefrigeratorEntity
import com.velrivik.refrigeratorlib.constant.RefrigeratorKey
import com.velrivik.refrigeratorlib.constant.RefrigeratorKey.CX
import com.velrivik.refrigeratorlib.constant.RefrigeratorKey.ChildLock
import com.velrivik.refrigeratorlib.constant.RefrigeratorKey.Error
import com.velrivik.refrigeratorlib.constant.RefrigeratorKey.FreezerTargetTemperature
import com.velrivik.refrigeratorlib.constant.RefrigeratorKey.FreezerTemperature
import com.velrivik.refrigeratorlib.constant.RefrigeratorKey.FridgeTargetTemperature
import com.velrivik.refrigeratorlib.constant.RefrigeratorKey.FridgeTemperature
import com.velrivik.refrigeratorlib.constant.RefrigeratorKey.LoadStatus
import com.velrivik.refrigeratorlib.constant.RefrigeratorKey.WorkingMode
import com.velrivik.tsmart.AppMqtt
import com.velrivik.tsmart.cloud.entity.TBAttributeRec
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.interfaces.TSmartApi

import java.util.Observable
import java.util.Observer

/**
 * It implements java.util.Observer so that the TBDevice it watches can push changed point maps
 * into update.
 */
class RefrigeratorVM : BaseViewModel(), Observer{
     val refrigeratorEntityLiveData = MutableLiveData<RefrigeratorEntity>()
    val deviceDetailInfo = MutableLiveData<TBDevice>()
    val onlineLiveData = MutableLiveData<Boolean>()
    lateinit var deviceId: String
    lateinit var mTbDevice: TBDevice
    /**
     * update changes and reposts this same instance every time. Observers therefore always receive
     * one object, whose fields build up across updates.
     */
    var mRefrigeratorEntityEntity= RefrigeratorEntity()
    /**
     * Set once in init from the device. Nothing in this class refreshes it afterwards.
     */
    var online = false
    /**
     *TDevice初始化
     */
    fun init(deviceId: String){
        this.deviceId = deviceId
        mTbDevice = TSmartApi.TSmartDevice().getDeviceByDeviceId(deviceId)
        online = mTbDevice.isOnline
        onlineLiveData.value = online
        // The observer is added before the replay and the subscription, so data arriving from the
        // subscription already reaches update.
        mTbDevice!!.addObserver(this)
        // Replays the device's current points so that the entity is filled before any MQTT message
        // arrives.
        update(mTbDevice,mTbDevice.pointDataMap)

        AppMqtt.instance().subscribeDeviceDataTopic(mTbDevice,0)
    }



    override fun update(o: Observable?, arg: Any?) {
        if(arg!=null){
            // The cast assumes a map keyed by RefrigeratorKey names. Each key only selects which
            // field to fill; the value itself is read back from mTbDevice through getDataPoint,
            // not taken from the map entry.
            val map=arg as Map<String, TBAttributeRec>
            map.entries.iterator().forEach {
                // Keys not listed here are skipped. For example, a map holding WorkingMode and an
                // unknown key changes only workingMode.
                when(it.key){
                    FreezerTemperature ->{
                        mRefrigeratorEntityEntity.freezerTemperature =mTbDevice.getDataPoint(FreezerTemperature).asNumber.toInt()
                    }
                    FreezerTargetTemperature -> {
                        mRefrigeratorEntityEntity.freezerTargetTemperature =mTbDevice.getDataPoint(FreezerTargetTemperature).asNumber.toInt()
                    }
                    CX -> {
                        // CX is kept as a string. Every other point is read as a number and
                        // converted with toInt.
                        mRefrigeratorEntityEntity.cx =mTbDevice.getDataPoint(CX).asString
                    }
                    Error -> {
                        mRefrigeratorEntityEntity.error =mTbDevice.getDataPoint(Error).asNumber.toInt()
                    }
                    FridgeTargetTemperature -> {
                        mRefrigeratorEntityEntity.fridgeTargetTemperature =mTbDevice.getDataPoint(FridgeTargetTemperature).asNumber.toInt()
                    }
                    FridgeTemperature -> {
                        mRefrigeratorEntityEntity.fridgeTemperature =mTbDevice.getDataPoint(FridgeTemperature).asNumber.toInt()
                    }
                    LoadStatus -> {
                        mRefrigeratorEntityEntity.loadStatus =mTbDevice.getDataPoint(LoadStatus).asNumber.toInt()
                    }
                    WorkingMode -> {
                        mRefrigeratorEntityEntity.workingMode =mTbDevice.getDataPoint(WorkingMode).asNumber.toInt()
                    }
                    ChildLock -> {
                        mRefrigeratorEntityEntity.childLock =mTbDevice.getDataPoint(ChildLock).asNumber.toInt()
                    }

                }
            }
            // postValue lets update run on any thread. One post happens per non-null notification,
            // even when no key matched.
            refrigeratorEntityLiveData.postValue(mRefrigeratorEntityEntity)
        }
    }


    /**
     * 设备指令设置：
     */

    fun setChildLock(value:Int){
        Log.d("xxx","setChildLock value:"+value)
        // The attribute's index and type come from the device's own ChildLock data point, so the
        // command is addressed the way the device describes that point.
        val tbAttr = arrayListOf<TBAttribute>()
        val attr = TBAttribute.newTBAttribute()
        attr.i=mTbDevice.getDataPoint(
            RefrigeratorKey.ChildLock
        ).pointIndex
        attr.t=mTbDevice.getDataPoint(
            RefrigeratorKey.ChildLock
        ).type
        attr.v=value


        tbAttr.add(attr)
        // The entity is not changed here. childLock changes only when update later receives
        // ChildLock from the device.
        AppMqtt.instance().sendDataPoint(mTbDevice,tbAttr,null)
    }
    /**
     * Same steps as setChildLock, addressed through the WorkingMode data point.
     */
    fun setWorkingMode(value:Int){
        Log.d("xxx","setWorkingMode value:"+value)
        val tbAttr = arrayListOf<TBAttribute>()
        val attr = TBAttribute.newTBAttribute()
        attr.i=mTbDevice.getDataPoint(
            RefrigeratorKey.WorkingMode
        ).pointIndex
        attr.t=mTbDevice.getDataPoint(
            RefrigeratorKey.WorkingMode
        ).type
        attr.v=value


        tbAttr.add(attr)
        AppMqtt.instance().sendDataPoint(mTbDevice,tbAttr,null)
    }
    /**
     * The value is sent as given; no range check on the freezer target is made here.
     */
    fun setFreezeTargetTemp(value:Int){
        Log.d("xxx","setFreezeTargetTemp value:"+value)
        val tbAttr = arrayListOf<TBAttribute>()
        val attr = TBAttribute.newTBAttribute()
        attr.i=mTbDevice.getDataPoint(
            RefrigeratorKey.FreezerTargetTemperature
        ).pointIndex
        attr.t=mTbDevice.getDataPoint(
            RefrigeratorKey.FreezerTargetTemperature
        ).type
        attr.v=value


        tbAttr.add(attr)
        AppMqtt.instance().sendDataPoint(mTbDevice,tbAttr,null)
    }
    /**
     * Same steps again, addressed through FridgeTargetTemperature; like the other setters it needs
     * init to have set mTbDevice first.
     */
    fun setFridgeTargetTemp(value:Int){
        Log.d("xxx","setFridgeTargetTemp value:"+value)
        val tbAttr = arrayListOf<TBAttribute>()
        val attr = TBAttribute.newTBAttribute()
        attr.i=mTbDevice.getDataPoint(
            RefrigeratorKey.FridgeTargetTemperature
        ).pointIndex
        attr.t=mTbDevice.getDataPoint(
            RefrigeratorKey.FridgeTargetTemperature
        ).type
        attr.v=value


        tbAttr.add(attr)
        AppMqtt.instance().sendDataPoint(mTbDevice,tbAttr,null)
    }

    /**
     * 网络请求:
     */
    fun getDeviceDetail() {
        // HttpUICallback receives deviceDetailInfo. onSuccess also replaces mTbDevice with the
        // fetched device, so later setters and point reads use the returned object.
        TSmartApi.TSmartDevice()?.getDeviceInfo(
            mTbDevice!!.deviceId,
            object : HttpUICallback<TBDevice>(deviceDetailInfo) {
                override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: TBDevice) {
                    super.onSuccess(iHttpBaseTask, t)
                    mTbDevice = t
                }
            }
        )
    }

    /**
     *取消订阅设备数据
     */
    fun release() {
        // Unsubscribes the data topic and removes the observer added in init.
        mTbDevice.deleteObserver(this)
        // This needs init to have run, because mTbDevice is lateinit and reading it before
        // assignment throws.
        AppMqtt.instance().unSubscribeDeviceDataTopic(mTbDevice)
    }




}
