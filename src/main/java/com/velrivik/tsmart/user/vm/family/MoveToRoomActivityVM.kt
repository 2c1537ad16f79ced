/*
 * Loads a family's rooms as a page list and moves a set of devices into an existing room or a
 * newly named one. init must run first, because every request reads both lateinit fields. Both
 * move calls report to the same moveToRoomLiveData, so observers cannot tell which call produced a
 * result.
 */
package com.velrivik.tsmart.user.vm.family

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseListViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import com.velrivik.tsmart.interfaces.TSmartApi

class MoveToRoomActivityVM :BaseListViewModel<FamilyRoomEntity>(){

    private lateinit var mFamilyEntity:FamilyEntity

    private lateinit var mDeviceIds:String

    /**
     * Stores the family and the device id string that every later request uses. Calling
     * loadListData or a move before this throws UninitializedPropertyAccessException.
     */
    fun init(family: FamilyEntity,deviceIds:String){
        mFamilyEntity = family
        mDeviceIds = deviceIds
    }

    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)
        TSmartApi.TSmartFamily()?.getFamilyRoomList(mFamilyEntity.id,object : HttpUICallback<List<FamilyRoomEntity>>(listData){

        })
    }

    val moveToRoomLiveData = MutableLiveData<JsonObject>()

    fun moveToRoom(room: FamilyRoomEntity){
        showLoading(true)
        TSmartApi.TSmartDevice()?.familyRoomDeviceAdd(mFamilyEntity.id,room.id,mDeviceIds,object :HttpUICallback<JsonObject>(moveToRoomLiveData){

        })
    }


    fun moveToNewRoom(roomName:String){
        showLoading(true)
        TSmartApi.TSmartDevice()?.deviceMoveToNewRoom(mFamilyEntity.id,roomName,mDeviceIds,object :HttpUICallback<JsonObject>(moveToRoomLiveData){

        })
    }

}
