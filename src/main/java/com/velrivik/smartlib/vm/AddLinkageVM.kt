/*
 * Holds the state for creating, editing and deleting one linkage of a family, sending each change
 * through TSmartApi.TSmartSceneLinkage() and reporting results through three LiveData fields. init
 * must run first, because every network method checks that mFamilyEntity is set and otherwise does
 * nothing at all. linkageDetail loads a linkage with its actions and inputs sorted by their sort
 * field, and addLinkage later turns those lists back into comma-joined id strings. isChange
 * compares those same id strings, so the UI can decide whether an edit differs from what was
 * loaded.
 */
package com.velrivik.smartlib.vm

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.LinkageActionEntity
import com.velrivik.tsmart.cloud.entity.LinkageConditionEntity
import com.velrivik.tsmart.cloud.entity.LinkageEntity
import com.velrivik.tsmart.interfaces.TSmartApi

class AddLinkageVM : BaseViewModel() {

    /**
     * Set only by init; its id is the first argument of every request made here.
     */
    private lateinit var mFamilyEntity: FamilyEntity

    val linkageDetailLiveData = MutableLiveData<LinkageEntity>()

    /**
     * Receives true or false for both the add and the edit path of addLinkage, so an observer
     * cannot tell which of the two ran.
     */
    val addLinkageLiveData = MutableLiveData<Boolean>()

    /**
     * Receives true after a successful delete and false after a failed one.
     */
    val deleteLinkageLiveData = MutableLiveData<Boolean>()

    fun init(familyEntity: FamilyEntity) {
        mFamilyEntity = familyEntity
    }

    /**
     * Skips the request when linkageId is null or empty, or when init has not run.
     */
    fun linkageDetail(linkageId: String?) {
        if (!TextUtils.isEmpty(linkageId) && this::mFamilyEntity.isInitialized) {
            showLoading(true)
            TSmartApi.TSmartSceneLinkage()?.linkageDetail(
                mFamilyEntity.id,
                linkageId,
                object : HttpUICallback<LinkageEntity>(linkageDetailLiveData) {
                    override fun onSuccess(task: IHttpBaseTask, result: LinkageEntity) {
                        // Sorting happens before super.onSuccess, so the result passed to the base
                        // callback built with linkageDetailLiveData already has its lists in sort
                        // order; lists of size 0 or 1 are left as they are.
                        result.apply {
                            if (linkageActions.size > 1)
                                linkageActions.sortBy { it.sort }
                            if (linkageInputs.size > 1)
                                linkageInputs.sortBy { it.sort }
                        }
                        super.onSuccess(task, result)
                    }
                })
        }
    }

    /**
     * Routes the request by id: an empty id sends addLinkage, and any other id sends editLinkage
     * for that linkage.
     */
    fun addLinkage(linkageEntity: LinkageEntity) {
        if (this::mFamilyEntity.isInitialized) {
            showLoading(true)
            if (TextUtils.isEmpty(linkageEntity.id)) {
                TSmartApi.TSmartSceneLinkage()?.addLinkage(
                    mFamilyEntity.id,
                    linkageEntity.linkName,
                    linkageEntity.pic,
                    linkageEntity.conditionType,
                    getLinkageConditionIds(linkageEntity.linkageInputs),
                    getLinkageActionIds(linkageEntity.linkageActions),
                    object : HttpUICallback<JsonObject>() {
                        override fun onSuccess(task: IHttpBaseTask, result: JsonObject) {
                            super.onSuccess(task, result)
                            // Posted after the base callback has run, so any handling in
                            // HttpUICallback happens before observers get true.
                            addLinkageLiveData.postValue(true)
                        }

                        override fun onFailure(
                            task: IHttpBaseTask?,
                            code: Int,
                            msg: String
                        ) {
                            super.onFailure(task, code, msg)
                            addLinkageLiveData.postValue(false)
                        }
                    })
            } else {
                TSmartApi.TSmartSceneLinkage()?.editLinkage(
                    mFamilyEntity.id,
                    linkageEntity.id,
                    linkageEntity.linkName,
                    linkageEntity.pic,
                    linkageEntity.conditionType,
                    getLinkageConditionIds(linkageEntity.linkageInputs),
                    getLinkageActionIds(linkageEntity.linkageActions),
                    object : HttpUICallback<JsonObject>() {
                        override fun onSuccess(task: IHttpBaseTask, result: JsonObject) {
                            super.onSuccess(task, result)
                            addLinkageLiveData.postValue(true)
                        }

                        override fun onFailure(
                            task: IHttpBaseTask?,
                            code: Int,
                            msg: String
                        ) {
                            super.onFailure(task, code, msg)
                            addLinkageLiveData.postValue(false)
                        }
                    })
            }
        }
    }

    /**
     * Sends only the family id and the linkage id; the other fields of linkageEntity are not read.
     */
    fun deleteLinkage(linkageEntity: LinkageEntity) {
        if (this::mFamilyEntity.isInitialized) {
            showLoading(true)
            TSmartApi.TSmartSceneLinkage()?.deleteLinkage(
                mFamilyEntity.id,
                linkageEntity.id,
                object : HttpUICallback<JsonObject>() {
                    override fun onSuccess(task: IHttpBaseTask, result: JsonObject) {
                        super.onSuccess(task, result)
                        deleteLinkageLiveData.postValue(true)
                    }

                    override fun onFailure(
                        task: IHttpBaseTask?,
                        code: Int,
                        msg: String
                    ) {
                        super.onFailure(task, code, msg)
                        deleteLinkageLiveData.postValue(false)
                    }
                })
        }
    }

    /**
     * Only the base callback handles the reply, so this view model posts no result for a removed
     * action.
     */
    fun removeAction(id: String) {
        if (this::mFamilyEntity.isInitialized && !TextUtils.isEmpty(id)) {
            showLoading(true)
            TSmartApi.TSmartSceneLinkage()
                ?.deleteLinkageAction(mFamilyEntity.id, id, object : HttpUICallback<JsonObject>() {})
        }
    }

    /**
     * Like removeAction, it posts no LiveData; an empty id or a missing init skips the call.
     */
    fun removeCondition(id: String) {
        if (this::mFamilyEntity.isInitialized && !TextUtils.isEmpty(id)) {
            showLoading(true)
            TSmartApi.TSmartSceneLinkage()
                ?.deleteLinkageCondition(mFamilyEntity.id, id, object : HttpUICallback<JsonObject>() {})
        }
    }

    /**
     * Joins ids in list order with commas and no spaces, e.g. ids a, b, c give "a,b,c", one id
     * gives "a", and an empty list gives "".
     */
    fun getLinkageActionIds(list: List<LinkageActionEntity>): String {
        val sb = StringBuilder()
        list.forEachIndexed { index, linkageActionEntity ->
            if (index > 0) {
                sb.append(",")
            }
            sb.append(linkageActionEntity.id)
        }
        return sb.toString()
    }

    /**
     * Same joining as getLinkageActionIds, applied to condition ids.
     */
    fun getLinkageConditionIds(list: List<LinkageConditionEntity>): String {
        val sb = StringBuilder()
        list.forEachIndexed { index, linkageActionEntity ->
            if (index > 0) {
                sb.append(",")
            }
            sb.append(linkageActionEntity.id)
        }
        return sb.toString()
    }

    /**
     * Returns false when nothing differs and true otherwise. With no old linkage, a new one counts
     * as unchanged only if its name is empty, pic.toInt() is 1 or less, and it has no conditions
     * and no actions. With an old linkage, the name, pic, conditionType and the joined id strings
     * must all match. Order matters, so actions a,b compared with b,a count as a change.
     */
    fun isChange(oldLinkage: LinkageEntity?, newLinkage: LinkageEntity): Boolean {
        if (oldLinkage == null) {
            //判断新的是否都是空的
            if (TextUtils.isEmpty(newLinkage.linkName) && newLinkage.pic.toInt() <= 1
                && TextUtils.isEmpty(getLinkageConditionIds(newLinkage.linkageInputs))
                && TextUtils.isEmpty(getLinkageActionIds(newLinkage.linkageActions))
            ) {
                return false
            }
        } else {
            //如果新的和旧的一样
            if (oldLinkage.linkName == newLinkage.linkName &&
                oldLinkage.pic == newLinkage.pic &&
                oldLinkage.conditionType == newLinkage.conditionType &&
                getLinkageActionIds(oldLinkage.linkageActions) == getLinkageActionIds(
                    newLinkage.linkageActions
                ) &&
                getLinkageConditionIds(oldLinkage.linkageInputs) == getLinkageConditionIds(
                    newLinkage.linkageInputs
                )
            ) {
                return false
            }
        }
        // Reached when either comparison above finds a difference.
        return true
    }

    /**
     * Returns false as soon as any action has actionType 0 or 1, and true otherwise, including for
     * an empty list.
     */
    fun isOnlyDelay(list: List<LinkageActionEntity>): Boolean {
        list.forEach {
            if (it.actionType == 0 ||
                it.actionType == 1
            ) {
                return false
            }
        }
        return true
    }

    /**
     * 获取智慧场景的数量
     */
    fun getLinkageSceneActionSize(actionEntityList: List<LinkageActionEntity>): Int {
        // Counts only actions whose actionType is 1; e.g. types 1, 0, 1 give 2.
        var size = 0
        actionEntityList.forEach {
            if (it.actionType == 1) {
                size++
            }
        }
        return size
    }

    /**
     * Counts conditions whose inputType is 1; an empty list gives 0.
     */
    fun getLinkageTimeConditionSize(conditionEntityList: List<LinkageConditionEntity>): Int {
        var size = 0
        conditionEntityList.forEach {
            if (it.inputType == 1) {
                size++
            }
        }
        return size
    }

    /**
     * True only for userType 0 or 3; every other value gives false.
     */
    fun isManager(familyEntity: FamilyEntity): Boolean {
        return familyEntity.userType == 0 || familyEntity.userType == 3
    }

}
