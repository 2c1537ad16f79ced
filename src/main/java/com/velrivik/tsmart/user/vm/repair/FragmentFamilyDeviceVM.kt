/*
 * Pages devices for repair selection. With no family set it loads all devices; otherwise it loads
 * only that family's devices.
 */
package com.velrivik.tsmart.user.vm.repair

import android.text.TextUtils

import com.velrivik.base.BaseListViewModel
import com.velrivik.base.HttpPageUICallback
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.interfaces.TSmartApi

class FragmentFamilyDeviceVM:BaseListViewModel<TBDevice>(){

    private var mFamilyEntity:FamilyEntity? = null

    fun init(family: FamilyEntity?){
        mFamilyEntity = family
    }

    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)
        // TextUtils.isEmpty treats null as empty. So a null family, or a family whose id is null
        // or empty, falls back to deviceAll, and any other id is sent with both remaining filters
        // null.
        if (TextUtils.isEmpty(mFamilyEntity?.id)){
            TSmartApi.TSmartDevice().deviceAll(object : HttpPageUICallback<TBDevice>(listData){

            })
        }else{
            TSmartApi.TSmartDevice()?.getFamilyDeviceList(mFamilyEntity?.id,null,null,object :HttpPageUICallback<TBDevice>(listData){

            })
        }
    }
}
