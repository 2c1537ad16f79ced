/*
 * Backs a device's settings screen: init looks up the device through TSmartApi, keeps the family,
 * and starts a detail request. Unbinding, renaming, firmware checks and detail refreshes each call
 * TSmartApi.TSmartDevice() with an HttpUICallback, and results reach the UI through the four
 * LiveData fields. Each of those request methods returns early when isDemo is true, so isDemo must
 * be set before init for the detail request in init to be skipped. mTBDevice is shared state that
 * getDeviceDetail overwrites on success.
 */
package com.velrivik.devicelist.vm.more

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FirmwareUpdateVersion
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.interfaces.TSmartApi

class MoreViewModel : BaseViewModel() {
    private lateinit var mFamilyEntity: FamilyEntity
    var mTBDevice: TBDevice? = null
    var isDemo = false

    val unbindLiveData = MutableLiveData<JsonObject>()
    val modifyNameLiveData = MutableLiveData<String>()
    val checkVersionLiveData = MutableLiveData<List<FirmwareUpdateVersion>>()
    val deviceDetailInfo = MutableLiveData<TBDevice>()

    fun init(deviceId: String?, familyEntity: FamilyEntity) {
        mTBDevice = TSmartApi.TSmartDevice()?.getDeviceByDeviceId(deviceId)
        mFamilyEntity = familyEntity
        getDeviceDetail()
    }

    fun unBindDevice() {
        // Unbinding needs the family id, so it is silently skipped until init has run; it sends
        // the device's deviceUid, not its deviceId.
        if (!this::mFamilyEntity.isInitialized || isDemo) return
        showLoading(true)
        TSmartApi.TSmartDevice()
            ?.deviceUnbind(
                mFamilyEntity.id,
                null,
                mTBDevice?.deviceUid,
                object : HttpUICallback<JsonObject>(unbindLiveData) {})
    }

    fun modifyDeviceName(deviceName: String) {
        if (!this::mFamilyEntity.isInitialized || isDemo) return
        showLoading(true)
        TSmartApi.TSmartDevice()
            ?.modifyDeviceName(
                mFamilyEntity.id,
                mTBDevice?.deviceId,
                deviceName,
                object : HttpUICallback<JsonObject>() {
                    override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: JsonObject) {
                        super.onSuccess(iHttpBaseTask, t)
                        // Posts the name that was requested, not anything read from the response.
                        modifyNameLiveData.postValue(deviceName)
                    }
                })
    }

    /**
     * loading defaults to false, so a check shows no loading state unless the caller asks for one.
     */
    fun checkNewVersion(loading: Boolean = false) {
        if (isDemo) return
        showLoading(loading)
        TSmartApi.TSmartDevice()
            ?.checkFirmwareVersion(mTBDevice?.deviceId,
                object : HttpUICallback<List<FirmwareUpdateVersion>>(checkVersionLiveData) {})
    }

    fun getDeviceDetail() {
        if (isDemo) return
        showLoading(true)
        TSmartApi.TSmartDevice()
            ?.getDeviceInfo(mTBDevice?.deviceId,
                object : HttpUICallback<TBDevice>(deviceDetailInfo) {
                    override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: TBDevice) {
                        super.onSuccess(iHttpBaseTask, t)
                        // Later calls then use the ids of the freshly fetched device instead of
                        // the one found in init.
                        mTBDevice = t
                    }
                })
    }

    /**
     * Looks the name up again by id; mTBDevice is neither read nor changed.
     */
    fun getDeviceName(deviceId: String?): String? {
        return TSmartApi.TSmartDevice().getDeviceByDeviceId(deviceId)?.deviceName
    }
}
