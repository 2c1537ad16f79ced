/*
 * Resolves a family's coordinates to an Address for display and saves the family location to the
 * cloud. getLocation uses the stored latotide and longitude strings when both are non-empty;
 * otherwise it asks AMapManager for a GPS fix. Either way the coordinates go through getAddress,
 * which posts the Address or null to getAddressLiveData. setFamilyLocation reverse-geocodes the
 * stored coordinates first. It then saves them with country and city, or with the coordinates
 * alone when geocoding fails.
 */
package com.velrivik.tsmart.user.vm.family

import android.location.Address
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.amaplib.AMapHttpCallback
import com.velrivik.amaplib.AMapManager
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.utils.AppLanguageUtils

class FamilyLocationActivityVM : BaseViewModel() {

    /**
     * Null means no location or address could be obtained, whether from the GPS request or from
     * the geocoder.
     */
    val getAddressLiveData = MutableLiveData<Address?>()
    val setFamilyLocationLiveData = MutableLiveData<JsonObject>()

    fun getLocation(family: FamilyEntity) {
        if (TextUtils.isEmpty(family.latotide) || TextUtils.isEmpty(family.longitude)) {
            AMapManager.instance
                .getGPSLocation2(object : AMapManager.AAMapLocationListener {
                    override fun onLocation(latitude: Double, longitude: Double) {
                        getAddress(latitude, longitude)
                    }

                    override fun onFailure() {
                        getAddressLiveData.postValue(null)
                    }
                })
        } else {
            getAddress(family.latotide.toDouble(), family.longitude.toDouble())
        }
    }

    fun getAddress(latitude: Double, longitude: Double) {
        // The geocoder call takes longitude before latitude. For example, a fix at latitude 31.2
        // and longitude 121.5 is passed as 121.5 and then 31.2.
        AMapManager.instance
            .getAddress(
                AppLanguageUtils.getAppLanguage(),
                longitude,
                latitude,
                object : AMapHttpCallback<Address> {
                    override fun onSuccess(address: Address?) {
                        // Writes the requested coordinates onto the returned Address, so observers
                        // see exactly the point that was looked up.
                        address?.latitude = latitude
                        address?.longitude = longitude
                        getAddressLiveData.postValue(address)
                    }

                    override fun onFailure(code: Int, msg: String) {
                        getAddressLiveData.postValue(null)
                    }
                }
            )
    }

    fun setFamilyLocation(family: FamilyEntity) {
        showLoading(true)
        AMapManager.instance
            .getAddress(
                AppLanguageUtils.getAppLanguage(),
                family.longitude.toDouble(),
                family.latotide.toDouble(),
                object : AMapHttpCallback<Address> {
                    override fun onSuccess(address: Address?) {
                        val api = TSmartApi.TSmartFamily()
                        // The city falls back to adminArea when locality is null. Country and city
                        // are both null if the geocoder returned no Address.
                        api.familySetLocation(
                            family.id,
                            family.longitude,
                            family.latotide,
                            address?.countryName,
                            address?.locality ?: address?.adminArea,
                            object : HttpUICallback<JsonObject>(setFamilyLocationLiveData) {}
                        )
                    }

                    override fun onFailure(code: Int, msg: String) {
                        //地址解析失败时只保存经纬度
                        TSmartApi.TSmartFamily().familySetLocation(
                            family.id,
                            family.longitude,
                            family.latotide,
                            null,
                            null,
                            object : HttpUICallback<JsonObject>(setFamilyLocationLiveData) {}
                        )
                    }
                }
            )
    }
}
