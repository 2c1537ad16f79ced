/*
 * Fetches the full detail of a repair bill the caller already holds and delivers it through
 * repairBillDetailLiveData.
 */
package com.velrivik.tsmart.user.vm.repair

import androidx.lifecycle.MutableLiveData

import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.tsmart.cloud.entity.RepairBillEntity
import com.velrivik.tsmart.interfaces.TSmartApi

class RepairDetailActivityVM:BaseViewModel(){

    val repairBillDetailLiveData = MutableLiveData<RepairBillEntity>()

    /**
     * 获取维修单详情
     */
    fun repairBillDetail(repair:RepairBillEntity){
        showLoading(true)
        // Only repair.id is sent; the other fields of the passed bill are not used.
        TSmartApi.TSmartOther().repairBillDetail(repair.id,object :HttpUICallback<RepairBillEntity>(repairBillDetailLiveData){

        })
    }
}
