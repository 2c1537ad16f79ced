package com.velrivik.setupnet.vm

import androidx.lifecycle.MutableLiveData
import com.velrivik.base.HttpUICallback
import com.velrivik.tsmart.cloud.entity.SetupNetEntity
import com.velrivik.tsmart.interfaces.TSmartApi

/**
 * The BLE setup's first step: the product's setup guide, plus NetFirstVM's location helpers.
 */
class BleFirstActivityVM : NetFirstVM() {
    private val setupNetInfoResult = MutableLiveData<SetupNetEntity>()

    fun getSetupNetInfoResultLiveData(): MutableLiveData<SetupNetEntity> = setupNetInfoResult

    fun getSetupNetInfo(productId: String) {
        // HttpUICallback is handed setupNetInfoResult, which it fills with the reply that
        // SetupNetInfoObserver shows.
        TSmartApi.TSmartUser().setupNetInfo(productId, 1, object : HttpUICallback<SetupNetEntity>(setupNetInfoResult) {})
    }
}
