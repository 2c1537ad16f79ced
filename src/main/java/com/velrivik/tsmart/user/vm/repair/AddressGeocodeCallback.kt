/*
 * Forwards a reverse-geocode result to the view model's getAddressLiveData. On failure it posts
 * null, so observers still receive an answer.
 */
package com.velrivik.tsmart.user.vm.repair

import com.amap.api.services.geocoder.RegeocodeResult
import com.velrivik.amaplib.AMapHttpCallback

internal class AddressGeocodeCallback(private val listener:AddressLocationListener):AMapHttpCallback<RegeocodeResult> {
    override fun onSuccess(t: RegeocodeResult?) {
        listener.viewModel.getAddressLiveData.postValue(t)
    }

    override fun onFailure(code: Int, msg: String) {
        listener.viewModel.getAddressLiveData.postValue(null)
    }
}
