package com.velrivik.devicelist.vm

import android.content.Context
import android.location.Address

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.amaplib.AMapHttpCallback
import com.velrivik.amaplib.AMapManager
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpPageUICallback
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FamilyLocation
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.cloud.entity.WeatherEntity
import com.velrivik.tsmart.devicelist.R
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.utils.AppLanguageUtils

/**
 * The home device list (FragmentHomeDevice): the families with the current one, the whole family's
 * devices (which fill the SDK's device map), the rooms as tabs behind an "all devices" tab, the
 * weather of the family's location and its place name.
 */
class DeviceListVM : BaseViewModel() {
    // Callbacks are subclasses with a concrete type: the SDK parses the answer into their type argument.
    val familyListLiveData = MutableLiveData<List<FamilyEntity>>()
    val deviceListLiveData = MutableLiveData<MutableList<TBDevice>>()
    val familyRoomLiveData = MutableLiveData<List<FamilyRoomEntity>>()
    val familyInviteAcceptLiveData = MutableLiveData<JsonObject>()
    val familyLocationLiveData = MutableLiveData<FamilyLocation>()
    val familyWeatherLiveData = MutableLiveData<WeatherEntity>()
    val getFamilyAddressLiveData = MutableLiveData<Address>()

    fun getFamilyList() {
        TSmartApi.TSmartFamily().getFamilyList(object : HttpUICallback<List<FamilyEntity>>(familyListLiveData) {})
    }

    /**
     * This is null when no family is current. getFamilyAddress needs one.
     */
    fun getCurrentFamily(): FamilyEntity? = TSmartApi.TSmartFamily().currentFamily

    fun setCurrentFamily(id: String) {
        TSmartApi.TSmartFamily().setCurrentFamilyId(id)
    }

    fun getDeviceList(famId: String) {
        // Page 1 of size 1000 is fetched in one request. A family with more than 1000 devices
        // shows only the first 1000.
        TSmartApi.TSmartDevice().getFamilyDeviceList210(famId, null, null, 1, 1000, object : HttpPageUICallback<TBDevice>(deviceListLiveData) {})
    }

    /** The rooms behind a first "all devices" tab, which has no id (the whole family); null on failure. */
    fun getFamilyRoomList(context: Context, famId: String) {
        TSmartApi.TSmartFamily().getFamilyRoomList(famId, object : HttpUICallback<List<FamilyRoomEntity>>(familyRoomLiveData) {
            override fun onSuccess(iHttpBaseTask: IHttpBaseTask, backObj: List<FamilyRoomEntity>) {
                val all = FamilyRoomEntity()
                all.roomName = context.getString(R.string.device_all_device)
                // The "all devices" entry goes first, ahead of the rooms in server order.
                // Observers get the combined list, never the bare server list.
                super.onSuccess(iHttpBaseTask, listOf(all) + backObj)
            }
        })
    }

    fun familyInviteAccept(inviteId: String, status: Int) {
        TSmartApi.TSmartFamily().familyInviteAccept(inviteId, status, object : HttpUICallback<JsonObject>(familyInviteAcceptLiveData) {})
    }

    fun getFamilyWeather(famId: String) {
        TSmartApi.TSmartFamily().getFamilyWeather(famId, object : HttpUICallback<WeatherEntity>(familyWeatherLiveData) {})
    }

    /** The place name of the current family's location; nothing is posted when none is found. */
    fun getFamilyAddress() {
        // This throws when there is no current family. Call it only after one is set.
        val family = getCurrentFamily()!!
        // Longitude is passed before latitude.
        AMapManager.instance.getAddress(AppLanguageUtils.getAppLanguage(), family.longitude.toDouble(),
            family.latotide.toDouble(), object : AMapHttpCallback<Address> {
                override fun onSuccess(t: Address?) {
                    t?.let { getFamilyAddressLiveData.postValue(it) }
                }

                // A failure posts nothing, so observers keep the last address they had.
                override fun onFailure(code: Int, msg: String) {
                }
            })
    }
}
