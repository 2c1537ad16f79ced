/*
 * Lists recently seen family members and adds a member, by account, to the family set through
 * init. init must run before accountAddMember because mFamilyEntity is lateinit; the list load
 * does not read it.
 */
package com.velrivik.tsmart.user.vm.family

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseListViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FamilyMemberEntity
import com.velrivik.tsmart.interfaces.TSmartApi

class AddMemberActivityVM : BaseListViewModel<FamilyMemberEntity>() {

    private lateinit var mFamilyEntity: FamilyEntity
    val accountAddMemberLiveData = MutableLiveData<JsonObject>()

    fun init(entity: FamilyEntity) {
        this.mFamilyEntity = entity
    }

    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)
        TSmartApi.TSmartFamily()
            ?.recentMember(object : HttpUICallback<List<FamilyMemberEntity>>(listData) {})
    }

    fun accountAddMember(entity: FamilyMemberEntity, isAdministrator: Boolean) {
        showLoading(true)
        // The member is addressed by phone when phone is non-null and otherwise by email. The role
        // flag is 0 for an administrator and 1 for anyone else.
        TSmartApi.TSmartFamily()
            ?.accountAddMember(
                mFamilyEntity.id,
                entity.phone ?: entity.email,
                entity.nickNameInFamily,
                if (isAdministrator) 0 else 1,
                object : HttpUICallback<JsonObject>(accountAddMemberLiveData) {
                })
    }
}
