/*
 * Loads one family's details, member list and device count for a settings screen, and also handles
 * rename, leave and location lookups. init must supply the context and the starting FamilyEntity
 * first, because every request reads familyEntity.id. Later, loadListData replaces familyEntity
 * with a fresh copy from the server. Results go out through separate LiveData fields, while the
 * member list goes into the inherited listData. The location lookup chains a server request into
 * reverse geocoding, so the address arrives on a different LiveData from the raw location.
 */
package com.velrivik.tsmart.user.vm.family

import android.content.Context
import android.location.Address
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.amaplib.AMapHttpCallback
import com.velrivik.amaplib.AMapManager
import com.velrivik.base.BaseListViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FamilyLocation
import com.velrivik.tsmart.cloud.entity.FamilyMemberEntity
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.utils.AppLanguageUtils

class FamilySettingActivityVM : BaseListViewModel<FamilyMemberEntity>() {
    lateinit var mContext: Context
    lateinit var familyEntity: FamilyEntity
    var familyLiveData = MutableLiveData<FamilyEntity>()
    var selfLiveData = MutableLiveData<FamilyMemberEntity>()
    var editFamilyNameLiveData = MutableLiveData<String>()
    var leaveFamilyLiveData = MutableLiveData<JsonObject>()
    var unableLeaveFamilyLiveData = MutableLiveData<Boolean>()
    var deviceNumLiveData = MutableLiveData<Int>()

    var getFamilyLocationLiveData = MutableLiveData<FamilyLocation>()
    var getFamilyAddressLiveData = MutableLiveData<Address>()

    /**
     * Last location received by getFamilyLocation_2. It is kept even when only the address is
     * posted.
     */
    var familyLocation: FamilyLocation? = null

    fun init(context: Context, entity: FamilyEntity) {
        mContext = context
        familyEntity = entity
    }

    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)
        TSmartApi.TSmartFamily()?.getFamilyList(object : HttpUICallback<List<FamilyEntity>>() {
            override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: List<FamilyEntity>) {
                // Fetches every family and keeps the one whose id matches. If none matches,
                // familyEntity stays unchanged and familyLiveData is not updated.
                var entity = t.find { it.id == familyEntity.id }
                entity?.also {
                    this@FamilySettingActivityVM.familyEntity = it
                    familyLiveData.postValue(it)
                }
            }
        })
        // Started right after the family-list request, without waiting for it. Both calls use
        // familyEntity.id, and the list callback only ever replaces it with a family that has the
        // same id.
        getFamilyMemberList()
        getFamilyDeviceCount()
    }

    //家庭成员列表
    private fun getFamilyMemberList() {
        TSmartApi.TSmartFamily()?.getFamilyMemberList(
            familyEntity.id,
            object : HttpUICallback<List<FamilyMemberEntity>>(listData) {
                override fun onSuccess(
                    iHttpBaseTask: IHttpBaseTask,
                    t: List<FamilyMemberEntity>
                ) {
                    // The current user is the member whose userId equals the logged-in user's;
                    // null is posted when no member matches. This runs before super.onSuccess
                    // hands t to the callback built with listData.
                    selfLiveData.postValue(t.find { it.userId == TSmartApi.TSmartUser()?.loginUser()?.userId })
                    super.onSuccess(iHttpBaseTask, t)
                }
            }
        )
    }

    /**
     * 修改家庭名称
     */
    fun editFamilyName(familyName: String) {
        showLoading(true)
        TSmartApi.TSmartFamily()?.editFamilyName(
            familyName,
            familyEntity.id,
            object : HttpFormatCallback<JsonObject?>() {
                override fun onSuccess(action: IHttpBaseTask?, data: JsonObject?) {
                    // Loading is turned off on both success and failure. A failure shows a toast
                    // only when the server sent a message.
                    showLoading(false)
                    editFamilyNameLiveData.postValue(familyName)
                }

                override fun onFailure(iHttpBaseTask: IHttpBaseTask?, code: Int, msg: String?) {
                    showLoading(false)
                    msg?.also {
                        showToast(msg)
                    }
                }
            })
    }

    /**
     * 离开家庭
     */
    fun leaveFamily() {
        // A flag of 0 skips the request and reports at once that the user cannot leave.
        if (familyEntity.flag != 0) {
            showLoading(true)
            TSmartApi.TSmartFamily()?.leaveFamily(familyEntity.id, object :
                HttpUICallback<JsonObject>(leaveFamilyLiveData) {
                override fun onFailure(iHttpBaseTask: IHttpBaseTask?, code: Int, msg: String) {
                    // Error code 200144 is reported the same way as a flag of 0. Every other
                    // failure goes to the default HttpUICallback handling.
                    if (code == 200144) {
                        unableLeaveFamilyLiveData.postValue(true)
                    } else {
                        super.onFailure(iHttpBaseTask, code, msg)
                    }
                }
            })
        } else {
            unableLeaveFamilyLiveData.postValue(true)
        }
    }

    /**
     * 家庭设备数量
     */
    private fun getFamilyDeviceCount() {
        TSmartApi.TSmartFamily()?.getFamilyDeviceCount(
            familyEntity.id,
            null, object : HttpUICallback<Int>(deviceNumLiveData) {})
    }

    //第一个根据经纬度转换为地址
    fun getFamilyLocation_2() {
        TSmartApi.TSmartFamily()
            ?.getFamilyLocation(familyEntity.id, object :
                HttpUICallback<FamilyLocation>(getFamilyLocationLiveData) {
                override fun onSuccess(
                    iHttpBaseTask: IHttpBaseTask,
                    t: FamilyLocation
                ) {
                    familyLocation = t
                    if (!TextUtils.isEmpty(t.longitude) && !TextUtils.isEmpty(t.latitude)) {
                        getFamilyAddress(t.longitude.toDouble(), t.latitude.toDouble())
                    } else {
                        super.onSuccess(iHttpBaseTask, t)
                    }
                }
            })
    }

    /**
     * 根据经纬度转换为地址
     */
    private fun getFamilyAddress(lng: Double, lat: Double) {
        // Reverse-geocodes with AMapManager in the app's current language. The longitude is passed
        // before the latitude.
        AMapManager.getInstance().getAddress(
            AppLanguageUtils.getAppLanguage(),
            lng, lat,
            object : AMapHttpCallback<Address> {
                override fun onSuccess(t: Address?) {
                    // A null Address is posted as it is. On failure, nothing is posted.
                    getFamilyAddressLiveData.postValue(t)
                }

                override fun onFailure(code: Int, msg: String) {

                }
            })
    }

}
