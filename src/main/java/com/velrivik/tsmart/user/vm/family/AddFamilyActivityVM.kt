package com.velrivik.tsmart.user.vm.family

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseListViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.entity.LocalRoomEntity

/**
 * 创建家庭：常用房间列表与创建
 */
class AddFamilyActivityVM : BaseListViewModel<LocalRoomEntity>() {
    val addFamilyLiveData = MutableLiveData<JsonObject>()

    fun loadListData(context: Context) {
        // A fresh list from the string array each time, all unselected; value is set directly, so
        // this must run on the main thread.
        listData.value = defaultRooms(context)
    }

    /**
     * Keeps list order; nothing selected gives an empty array.
     */
    fun getRoomNames(list: List<LocalRoomEntity>): Array<String> = roomNames(list)

    fun addFamily(name: String, rooms: Array<String>) {
        showLoading(true)
        TSmartApi.TSmartFamily().addFamily(name, rooms, object : HttpUICallback<JsonObject>(addFamilyLiveData) {})
    }
}

/** 常用房间，默认不选 */
internal fun defaultRooms(context: Context): List<LocalRoomEntity> =
    context.resources.getStringArray(R.array.user_default_rooms).map { LocalRoomEntity().apply { mRoomName = it } }

/** 选中房间的名称 */
internal fun roomNames(list: List<LocalRoomEntity>): Array<String> =
    list.filter { it.mSelector }.map { it.mRoomName }.toTypedArray()
