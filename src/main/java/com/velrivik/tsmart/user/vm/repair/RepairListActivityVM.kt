/*
 * Pages repair bills ten at a time and stores the total count reported by the server on the base
 * list model.
 */
package com.velrivik.tsmart.user.vm.repair

import com.velrivik.base.BaseListViewModel
import com.velrivik.base.HttpPageUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.RepairBillEntity
import com.velrivik.tsmart.interfaces.TSmartApi

class RepairListActivityVM:BaseListViewModel<RepairBillEntity>(){

    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)
        TSmartApi.TSmartOther().repairBillList(pageIndex,10,object :HttpPageUICallback<RepairBillEntity>(listData){
            override fun onSuccess(
                iHttpBaseTask: IHttpBaseTask?,
                totalData: Int,
                data: MutableList<RepairBillEntity>
            ) {
                super.onSuccess(iHttpBaseTask, totalData, data)
                // Runs after super.onSuccess, so the page data goes to the base callback before
                // the total is stored.
                setTotal(totalData)
            }
        })
    }
}
