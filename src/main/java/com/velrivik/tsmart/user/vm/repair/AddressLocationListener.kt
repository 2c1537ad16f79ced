/*
 * Receives a location fix and asks AMapManager to reverse-geocode its coordinates. It passes
 * itself along so the result reaches the same view model.
 */
package com.velrivik.tsmart.user.vm.repair

import com.amap.api.location.AMapLocation
import com.velrivik.amaplib.AMapManager

internal class AddressLocationListener(val viewModel:RepairCreateActivityVM):AMapManager.AAMapLocationListener {
    override fun onLocation(location: AMapLocation) {
        // 根据定位经纬度逆地理编码获取地址
        AMapManager.getInstance().getAddress(location.latitude, location.longitude, AddressGeocodeCallback(this))
    }
}
