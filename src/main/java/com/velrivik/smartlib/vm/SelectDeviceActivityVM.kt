/*
 * Holds the family chosen by the caller and loads its rooms for device selection. Results reach
 * the screen through LiveData. init must run before getFamilyRoomList, because reading the
 * lateinit mFamilyEntity earlier throws UninitializedPropertyAccessException.
 */
package com.velrivik.smartlib.vm

import androidx.lifecycle.MutableLiveData

import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import com.velrivik.tsmart.interfaces.TSmartApi

class SelectDeviceActivityVM : BaseViewModel() {

    private lateinit var mFamilyEntity: FamilyEntity

    val getFamilyRoomListLiveData = MutableLiveData<List<FamilyRoomEntity>>()

    val notNetWorkLiveData =MutableLiveData<Boolean>()

    fun init(entity: FamilyEntity){
        mFamilyEntity = entity
    }

    fun getFamilyRoomList(){
        showLoading(true)
        val tSmartFamily = TSmartApi.TSmartFamily()
        // If tSmartFamily is null, the safe call skips the request and no callback runs after the
        // loading indicator was shown.
        tSmartFamily?.getFamilyRoomList(mFamilyEntity.id,object : HttpUICallback<List<FamilyRoomEntity>>(getFamilyRoomListLiveData){
            override fun onFailure(
                task: IHttpBaseTask?,
                errCode: Int,
                errMsg: String
            ) {
                // Calling super first keeps the base failure handling; the network flag below is
                // posted in addition to it, never instead.
                super.onFailure(task, errCode, errMsg)
                // Error codes reported as missing network
                if(errCode == 259 || errCode == 260){
                    notNetWorkLiveData.postValue(true)
                }
            }
        })
    }
}
