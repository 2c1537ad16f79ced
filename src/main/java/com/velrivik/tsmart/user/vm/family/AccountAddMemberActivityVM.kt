package com.velrivik.tsmart.user.vm.family

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.interfaces.TSmartApi

/**
 * 通过账号添加成员
 */
class AccountAddMemberActivityVM : BaseViewModel() {
    /**
     * init must run before accountAddMember, or this lateinit throws.
     */
    private lateinit var mFamilyEntity: FamilyEntity
    val accountAddMemberLiveData = MutableLiveData<JsonObject>()

    fun init(family: FamilyEntity) {
        mFamilyEntity = family
    }

    /**
     * 管理员 userType 0，普通成员 1
     */
    fun accountAddMember(name: String, account: String, isAdmin: Boolean) {
        showLoading(true)
        // The API takes the account before the name, the reverse of this method's order.
        TSmartApi.TSmartFamily().accountAddMember(mFamilyEntity.id, account, name, if (isAdmin) 0 else 1,
            object : HttpUICallback<JsonObject>(accountAddMemberLiveData) {})
    }
}
