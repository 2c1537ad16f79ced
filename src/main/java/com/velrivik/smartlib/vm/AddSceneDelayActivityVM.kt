/*
 * Holds the add and edit calls for delay actions of scenes and linkages, plus the two-digit
 * pickers for choosing a delay. init must run first, because every request reads the lateinit
 * family. Each request goes through the scene-linkage API with a callback that receives one of the
 * LiveData fields. Edit failures with code 200304 also post true to deletedLiveData.
 */
package com.velrivik.smartlib.vm

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.interfaces.TSmartApi

import java.util.ArrayList
import java.util.Locale

/**
 * 添加场景延时
 */
class AddSceneDelayActivityVM : BaseViewModel() {

    /**
     * Each of these four fields is handed to the HttpUICallback of the matching request below.
     */
    val addSceneActionLiveData = MutableLiveData<String>()
    val editSceneActionLiveData = MutableLiveData<JsonObject>()
    val addLinkageActionLiveData = MutableLiveData<String>()
    val editLinkageActionLiveData = MutableLiveData<JsonObject>()

    /**
     * Posted only by the two edit methods, and only after a failure with code 200304.
     */
    val deletedLiveData = MutableLiveData<Boolean>()

    /**
     * Reading this before init throws UninitializedPropertyAccessException, so init must come
     * before any request method.
     */
    private lateinit var mFamilyEntity: FamilyEntity

    fun init(entity: FamilyEntity) {
        this.mFamilyEntity = entity
    }

    /**
     * Scene and action ids are passed as null, so only the delay time and the family id are sent.
     * If TSmartSceneLinkage() returns null, no request is made and nothing is posted.
     */
    fun addSceneAction(time: Int) {
        TSmartApi.TSmartSceneLinkage()?.addSceneAction(
            mFamilyEntity.id, null, null, null, time,
            object : HttpUICallback<String>(addSceneActionLiveData) {})
    }

    fun editSceneAction(id: String, time: Int) {
        TSmartApi.TSmartSceneLinkage()?.editSceneAction(mFamilyEntity.id,
            id, null, time,
            object : HttpUICallback<JsonObject>(editSceneActionLiveData) {
                // The base failure handling runs first, and the deletion signal is posted after
                // it.
                override fun onFailure(task: IHttpBaseTask?, code: Int, message: String) {
                    super.onFailure(task, code, message)
                    if (code == 200304) {
                        deletedLiveData.postValue(true)
                    }
                }
            }
        )
    }

    /**
     * The request passes the same fixed 2 that editLinkageAction passes.
     */
    fun addLinkageAction(time: Int) {
        TSmartApi.TSmartSceneLinkage()?.addLinkageAction(
            mFamilyEntity.id, 2, null, null,
            null, time, null,
            object : HttpUICallback<String>(addLinkageActionLiveData) {})
    }

    fun editLinkageAction(actionId:String,time: Int) {
        TSmartApi.TSmartSceneLinkage()?.editLinkageAction(mFamilyEntity.id,
            2, actionId, null, time, null,
            object : HttpUICallback<JsonObject>(editLinkageActionLiveData) {
                override fun onFailure(task: IHttpBaseTask?, code: Int, message: String) {
                    super.onFailure(task, code, message)
                    if (code == 200304) {
                        deletedLiveData.postValue(true)
                    }
                }
            }
        )
    }

    /**
     * A new list is built on each read, from "00" to "59", which is 60 entries.
     */
    val minutes: List<String> get() {
        val data = ArrayList<String>()
        for (i in 0..59) {
            // 使用字符串格式化来获取两位数
            val number = String.format(Locale.ENGLISH,"%02d", i)
            data.add(number)
        }
        return data
    }
    /**
     * This builds the same 60 values as minutes, as a separate new list on each read.
     */
    val seconds: List<String> get() {
        val data = ArrayList<String>()
        for (i in 0..59) {
            // 使用字符串格式化来获取两位数
            val number = String.format(Locale.ENGLISH,"%02d", i)
            data.add(number)
        }
        return data
    }
}
