/*
 * Loads the product category list from TSmartApi and exposes it through productListResult. The
 * onSuccess override posts the list itself, and failures are left to HttpUICallback.
 */
package com.velrivik.setupnet.vm

import androidx.lifecycle.MutableLiveData

import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.TBProductCategory
import com.velrivik.tsmart.interfaces.TSmartApi

class NetAddDeviceVM : BaseViewModel() {

    var productListResult: MutableLiveData<List<TBProductCategory>> = MutableLiveData()

    //获取产品列表
    fun getProductList() {
        TSmartApi.TSmartDevice()?.getProductList(object :
            HttpUICallback<List<TBProductCategory>>(productListResult) {
            override fun onSuccess(
                iHttpBaseTask: IHttpBaseTask,
                result: List<TBProductCategory>
            ) {
                // super.onSuccess is not called here, so this post is the only success handling.
                productListResult.postValue(result)
            }
        })
    }
}
