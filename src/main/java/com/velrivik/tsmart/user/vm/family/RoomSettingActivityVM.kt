package com.velrivik.tsmart.user.vm.family

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpPageUICallback
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.interfaces.TSmartApi

/**
 * 房间设置：房间内/外的设备、改名、删除、移入移出设备
 */
class RoomSettingActivityVM : BaseViewModel() {
    private lateinit var mFamilyEntity: FamilyEntity
    private lateinit var mRoomEntity: FamilyRoomEntity
    val inRoomLiveData = MutableLiveData<List<TBDevice>>()
    val notInRoomLiveData = MutableLiveData<List<TBDevice>>()
    val editRoomNameLiveData = MutableLiveData<String>()
    val deleteRoomLiveData = MutableLiveData<JsonObject>()
    val familyRoomDeviceChangeLiveData = MutableLiveData<JsonObject>()

    fun init(family: FamilyEntity, room: FamilyRoomEntity) {
        mFamilyEntity = family
        mRoomEntity = room
    }

    fun loadListData() {
        // Fetches every device of the family, unfiltered, then splits them here.
        TSmartApi.TSmartDevice().getFamilyDeviceList(mFamilyEntity.id, null, null, object : HttpPageUICallback<TBDevice>() {
            override fun onSuccess(iHttpBaseTask: IHttpBaseTask?, totalData: Int, data: MutableList<TBDevice>) {
                super.onSuccess(iHttpBaseTask, totalData, data)
                // Each device lands in exactly one list; one whose roomId differs from this
                // room's, null included, counts as outside.
                val (inRoom, notInRoom) = data.partition { it.roomId == mRoomEntity.id }
                inRoomLiveData.postValue(inRoom)
                notInRoomLiveData.postValue(notInRoom)
            }
        })
    }

    fun editRoomName(name: String) {
        showLoading(true)
        TSmartApi.TSmartFamily().editRoomName(name, mRoomEntity.id, object : HttpUICallback<JsonObject>() {
            override fun onSuccess(iHttpBaseTask: IHttpBaseTask, backObj: JsonObject) {
                super.onSuccess(iHttpBaseTask, backObj)
                // Posts the name that was sent, and only on success.
                editRoomNameLiveData.postValue(name)
            }
        })
    }

    fun deleteRoom() {
        showLoading(true)
        TSmartApi.TSmartFamily().deleteRoom(mRoomEntity.id, object : HttpUICallback<JsonObject>(deleteRoomLiveData) {})
    }

    /**
     * added 移入房间的设备，removed 移出房间的设备；两者都完成后回调一次
     */
    fun onSave(added: List<TBDevice>, removed: List<TBDevice>) {
        showLoading(true)
        // Removal runs after the add succeeds, or at once when nothing is added, so the change
        // result posts once. With both lists empty an empty JsonObject is posted and no request is
        // made. A failed add never runs the removal.
        val remove = {
            if (removed.isEmpty()) familyRoomDeviceChangeLiveData.postValue(JsonObject())
            else TSmartApi.TSmartDevice().familyRoomDeviceRemove(mFamilyEntity.id, mRoomEntity.id, ids(removed),
                object : HttpUICallback<JsonObject>(familyRoomDeviceChangeLiveData) {})
        }
        if (added.isEmpty()) remove()
        else TSmartApi.TSmartDevice().familyRoomDeviceAdd(mFamilyEntity.id, mRoomEntity.id, ids(added),
            object : HttpUICallback<JsonObject>() {
                override fun onSuccess(iHttpBaseTask: IHttpBaseTask, backObj: JsonObject) {
                    remove()
                }
            })
    }

    /**
     * Comma-joined device ids, e.g. devices "a" and "b" give "a,b".
     */
    private fun ids(list: List<TBDevice>) = list.joinToString(",") { it.deviceId }
}
