package com.velrivik.tsmart.user.vm.family

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseListViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.user.entity.LocalRoomEntity

/**
 * 添加房间：常用房间列表与添加
 */
class AddRoomActivityVM : BaseListViewModel<LocalRoomEntity>() {
    private lateinit var mFamilyEntity: FamilyEntity
    val addRoomLiveData = MutableLiveData<JsonObject>()

    /**
     * Must run before addRoom, or this lateinit throws.
     */
    fun init(family: FamilyEntity) {
        mFamilyEntity = family
    }

    fun loadListData(context: Context) {
        listData.value = defaultRooms(context)
    }

    fun getRoomNames(list: List<LocalRoomEntity>): Array<String> = roomNames(list)

    fun addRoom(names: Array<String>) {
        showLoading(true)
        // Names come before the family id here, unlike the other family calls.
        TSmartApi.TSmartFamily().addRoom(names, mFamilyEntity.id, object : HttpUICallback<JsonObject>(addRoomLiveData) {})
    }
}
