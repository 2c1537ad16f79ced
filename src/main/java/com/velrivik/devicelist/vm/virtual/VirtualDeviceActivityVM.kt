package com.velrivik.devicelist.vm.virtual

import androidx.lifecycle.MutableLiveData
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.cloud.entity.TBProductCategory
import com.velrivik.tsmart.interfaces.TSmartApi

/** The demo devices: one online tile per product of the company, its id standing for the device's. */
class VirtualDeviceActivityVM : BaseViewModel() {
    val listData = MutableLiveData<List<TBDevice>>()

    fun loadListData() {
        TSmartApi.TSmartDevice().getProductList(object : HttpUICallback<List<TBProductCategory>>() {
            override fun onSuccess(iHttpBaseTask: IHttpBaseTask, backObj: List<TBProductCategory>) {
                super.onSuccess(iHttpBaseTask, backObj)
                // Categories with a null product list add nothing. Tiles follow category order,
                // then product order within each category.
                listData.postValue(backObj.flatMap { it.productList ?: emptyList() }.map { product ->
                    TBDevice.newTBDevice().apply {
                        productId = product.id
                        // The product id also fills deviceId, so screens that look a device up by
                        // deviceId work for a demo tile.
                        deviceId = product.id
                        deviceName = product.name
                        imagePath = product.image
                        lineType = product.lineType
                        // Every demo tile shows as online.
                        setOnline(true)
                    }
                })
            }
        })
    }
}
