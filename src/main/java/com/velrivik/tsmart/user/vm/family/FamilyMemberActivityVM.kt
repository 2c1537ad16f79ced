/*
 * Holds one family member and sends three server requests about them: rename, change of user type
 * and removal. init must store the member first, because every request reads familyId, userId and
 * userType from it. Each method shows loading, calls TSmartApi.TSmartFamily() and reports the
 * outcome through its own LiveData.
 */
package com.velrivik.tsmart.user.vm.family

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.FamilyMemberEntity
import com.velrivik.tsmart.interfaces.TSmartApi

class FamilyMemberActivityVM : BaseViewModel() {
    /**
     * Set only by init. Reading it before init throws UninitializedPropertyAccessException.
     */
    lateinit var mFamilyMemberEntity: FamilyMemberEntity
    val editMemberNameLiveData = MutableLiveData<String>()
    val setUserTypeLiveData = MutableLiveData<Boolean>()
    val removeMemberLiveData = MutableLiveData<JsonObject>()
    fun init(entity: FamilyMemberEntity) {
        mFamilyMemberEntity = entity
    }

    /**
     * 修改成员名称
     */
    fun editMemberName(memberName: String) {
        showLoading(true)
        // The fourth argument comes from the member: userType 2 sends 1, and any other userType
        // sends 0. All three requests use this same mapping.
        TSmartApi.TSmartFamily()?.editMemberName(
            memberName,
            mFamilyMemberEntity.familyId,
            mFamilyMemberEntity.userId,
            if (mFamilyMemberEntity.userType == 2) 1 else 0,
            object : HttpUICallback<JsonObject>() {
                override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: JsonObject) {
                    super.onSuccess(iHttpBaseTask, t)
                    // Posts the name that was requested, not a value read from the response t.
                    editMemberNameLiveData.postValue(memberName)
                }
            })
    }

    /**
     * 修改成员类型
     */
    fun setUserType(checked: Boolean) {
        showLoading(true)
        TSmartApi.TSmartFamily()?.setUserType(
            mFamilyMemberEntity.userId,
            mFamilyMemberEntity.familyId,
            if (checked) 0 else 1,
            if (mFamilyMemberEntity.userType == 2) 1 else 0,
            object : HttpUICallback<JsonObject>() {
                override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: JsonObject) {
                    super.onSuccess(iHttpBaseTask, t)
                    setUserTypeLiveData.postValue(checked)
                }

                override fun onFailure(iHttpBaseTask: IHttpBaseTask?, errorCode: Int, httpUrl: String) {
                    super.onFailure(iHttpBaseTask, errorCode, httpUrl)
                    // Posting null to the nullable Boolean lets observers tell a failed request
                    // apart from a true or false result.
                    setUserTypeLiveData.postValue(null)
                }
            })
    }

    /**
     * 移除成员
     */
    fun removeMember() {
        showLoading(true)
        TSmartApi.TSmartFamily()?.removeMember(
            mFamilyMemberEntity.familyId,
            mFamilyMemberEntity.userId,
            if (mFamilyMemberEntity.userType == 2) 1 else 0,
            object : HttpUICallback<JsonObject>(removeMemberLiveData) {}
        )
    }


}
