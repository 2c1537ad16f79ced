/*
 * Refreshes the profile screen's data. refreshUserInfo fires three independent requests: the user
 * info, whether the points total is shown, and the repair red dot, each feeding its own LiveData.
 * The requests start one after another without waiting, so their results can arrive in any order.
 */
package com.velrivik.tsmart.user.vm

import androidx.lifecycle.MutableLiveData

import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.tsmart.cloud.entity.TBUser
import com.velrivik.tsmart.interfaces.TSmartApi

class MineVM : BaseViewModel() {

    var userInfoLiveData: MutableLiveData<TBUser> = MutableLiveData<TBUser>()

    var totalPointShowLiveData = MutableLiveData<Boolean>()

    /**
     * 维修红点
     */
    var repairRedPointLiveData = MutableLiveData<Boolean>()

    fun refreshUserInfo() {
        getUserInfo()
        totalPointShow()
        repairRedPoint()
    }

    private fun getUserInfo() {
        TSmartApi.TSmartUser().refreshUserInfo(object : HttpUICallback<TBUser>(userInfoLiveData) {})
    }

    fun repairRedPoint() {
        TSmartApi.TSmartOther().repairRedPoint(object : HttpUICallback<Boolean>(repairRedPointLiveData){})
    }

    fun totalPointShow(){
        TSmartApi.TSmartUser()?.totalPointShow(object : HttpUICallback<Boolean>(totalPointShowLiveData) {})
    }
}
