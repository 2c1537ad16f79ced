package com.velrivik.tsmart.user.vm.family

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseListViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.interfaces.TSmartApi

/**
 * 家庭列表（含待接受的邀请）与邀请的接受/拒绝
 */
class FamilyManagementActivityVM : BaseListViewModel<FamilyEntity>() {
    val familyInviteAcceptLiveData = MutableLiveData<JsonObject>()

    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)
        // The list comes back whole in one call; pageIndex goes only to the base class.
        TSmartApi.TSmartFamily().getFamilyList(object : HttpUICallback<List<FamilyEntity>>(listData) {})
    }

    /**
     * status 1 接受，2 拒绝
     */
    fun familyInviteAccept(inviteId: String, status: Int) {
        showLoading(true)
        // status is passed to the server unchecked.
        TSmartApi.TSmartFamily().familyInviteAccept(inviteId, status, object : HttpUICallback<JsonObject>(familyInviteAcceptLiveData) {})
    }
}
