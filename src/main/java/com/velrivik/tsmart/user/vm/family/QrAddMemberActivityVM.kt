package com.velrivik.tsmart.user.vm.family

import androidx.lifecycle.MutableLiveData

import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.interfaces.TSmartApi

/**
 * 二维码邀请成员：取邀请码
 */
class QrAddMemberActivityVM : BaseViewModel() {
    private lateinit var mFamilyEntity: FamilyEntity
    val familyQrCodeGetLiveData = MutableLiveData<String>()

    fun init(family: FamilyEntity) {
        mFamilyEntity = family
    }

    fun familyQrCodeGet() {
        showLoading(true)
        // Sends the family id with its userType; init must run first.
        TSmartApi.TSmartFamily().familyQrCodeGet(mFamilyEntity.id, mFamilyEntity.userType, object : HttpUICallback<String>(familyQrCodeGetLiveData) {})
    }
}
