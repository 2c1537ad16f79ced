package com.velrivik.tsmart.user.vm.repair

import com.velrivik.amaplib.AMapManager
import java.util.Locale

/**
 * Holds the view model so the geocode callback can reach getAddressLiveData through it.
 */
internal class AddressLocationListener(val viewModel:RepairCreateActivityVM):AMapManager.AAMapLocationListener {
    override fun onFailure() = viewModel.getAddressLiveData.postValue(null)
    override fun onLocation(latitude: Double, longitude: Double) {
        // 根据定位经纬度逆地理编码获取地址
        AMapManager.instance.getPositionInfo(Locale.getDefault(), longitude, latitude, AddressGeocodeCallback(this))
    }
}
