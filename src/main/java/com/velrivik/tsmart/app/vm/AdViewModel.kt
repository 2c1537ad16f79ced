/*
 * Holds two LiveData lists of protocol details. Each method shows loading and fills its own list
 * through an HttpUICallback bound to that LiveData. Both methods make the same getProtocolList
 * call with no argument, so the only difference between them is which LiveData receives the
 * result.
 */
package com.velrivik.tsmart.app.vm

import androidx.lifecycle.MutableLiveData
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.tsmart.cloud.entity.ProtocolDetailEntity
import com.velrivik.tsmart.interfaces.TSmartApi

class AdViewModel : BaseViewModel() {
    val appUserProtocol = MutableLiveData<List<ProtocolDetailEntity>>()
    val appPrivacyProtocol = MutableLiveData<List<ProtocolDetailEntity>>()

    fun appUserProtocol() {
        showLoading(true)
        TSmartApi.TSmartUser()?.getProtocolList(object :
            HttpUICallback<List<ProtocolDetailEntity>>(appUserProtocol) {
        })
    }

    fun appPrivacyProtocol() {
        showLoading(true)
        TSmartApi.TSmartUser()?.getProtocolList(object :
            HttpUICallback<List<ProtocolDetailEntity>>(appPrivacyProtocol) {
        })
    }
}
