/*
 * Loads the user's family list for device selection and exposes it through getFamilyListLiveData.
 */
package com.velrivik.tsmart.user.vm.repair

import androidx.lifecycle.MutableLiveData

import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.interfaces.TSmartApi

class RepairSelectDeviceActivityVM:BaseViewModel(){

    /**
     * 家庭列表回调
     */
    val getFamilyListLiveData = MutableLiveData<List<FamilyEntity>>()

    /**
     * 获取家庭列表
     */
    fun getFamilyList(){
        showLoading(true)
        // If TSmartFamily() returns null, the safe call skips the request and no list is
        // delivered.
        TSmartApi.TSmartFamily()?.getFamilyList(object :HttpUICallback<List<FamilyEntity>>(getFamilyListLiveData){

        })
    }
}
