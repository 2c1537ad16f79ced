/*
 * Loads the user guide list for one product into the base list model's listData. init must be
 * called before any load, because mProduct is lateinit and each request reads its productTypeId
 * and id.
 */
package com.velrivik.tsmart.user.vm

import com.velrivik.base.BaseListViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.tsmart.cloud.entity.TBProduct
import com.velrivik.tsmart.cloud.entity.UserGuideData
import com.velrivik.tsmart.interfaces.TSmartApi

class UserGuideVM : BaseListViewModel<UserGuideData>() {

    private lateinit var mProduct: TBProduct

    fun init(product: TBProduct) {
        this.mProduct = product
    }

    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)
        val tSmartUser = TSmartApi.TSmartUser()
        tSmartUser?.getUserGuideList(
            mProduct.productTypeId,
            mProduct.id,
            object : HttpUICallback<List<UserGuideData>>(listData) {

            })
    }


}
