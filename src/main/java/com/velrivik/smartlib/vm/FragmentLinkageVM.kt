/*
 * Loads a family's linkage list into the inherited paged listData, and shows a locally cached copy
 * first. init posts the cached list for the logged-in user and family. Each loadListData page then
 * refreshes the family list, stores the page in the cache, and posts the page sorted by
 * createTime. sceneExecute sends an execute request and posts the affected entity to a success or
 * failure LiveData.
 */
package com.velrivik.smartlib.vm

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseListViewModel
import com.velrivik.base.HttpPageUICallback
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.db.DaoManager
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.LinkageEntity
import com.velrivik.tsmart.cloud.entity.cache.LinkageListCache
import com.velrivik.tsmart.cloud.entity.cache.LinkageListCacheDao
import com.velrivik.tsmart.interfaces.TSmartApi

import java.text.SimpleDateFormat

class FragmentLinkageVM : BaseListViewModel<LinkageEntity>() {
    /**
     * Stays null until init runs. While it is null, list requests send a null family id and no
     * cache is written.
     */
    internal var mFamilyEntity: FamilyEntity? = null
    val linkageExecuteLiveData = MutableLiveData<LinkageEntity>()
    val linkageExecuteFailureLiveData = MutableLiveData<LinkageEntity>()
    val familyListLiveData = MutableLiveData<List<FamilyEntity>>()
    /**
     * Every createTime must match this pattern, because parse throws on text it cannot read.
     */
    internal val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    fun init(entity: FamilyEntity) {
        this.mFamilyEntity = entity
        // The cached list is posted at once, before any network page arrives, so the screen has
        // data to show while loading.
        mFamilyEntity?.apply {
            getLinkageListCache(
                TSmartApi.TSmartUser().loginUser().userId, this.id
            )
        }
    }

    private fun getLinkageListCache(userId: String, familyId: String) {
        val daoSession = DaoManager.getInstance().daoSession
        // Only the first row matching this user and family is used, even if several rows match.
        val queryBuilder = daoSession.linkageListCacheDao.queryBuilder()
            .where(
                LinkageListCacheDao.Properties.UserId.eq(userId),
                LinkageListCacheDao.Properties.FamilyId.eq(familyId)
            ).list()
        if (!queryBuilder.isNullOrEmpty()) {
            queryBuilder[0].list.apply {
                if (this.size > 1) {
                    // Sorts in place, oldest first. compareBy puts entries with a null parse
                    // result ahead of the rest. Lists with zero or one item are not sorted.
                    this.sortWith(compareBy {
                        sdf.parse(it.createTime)?.time
                    })
                }
            }
            listData.postValue(queryBuilder[0].list)
        }
    }

    internal fun saveLinkageListCache(
        userId: String,
        familyId: String,
        linkages: List<LinkageEntity>
    ) {
        val linkageListCache = LinkageListCache()
        linkageListCache.userId = userId
        linkageListCache.familyId = familyId
        linkageListCache.list = linkages
        val daoSession = DaoManager.getInstance().daoSession
        // insertOrReplace overwrites any stored row that has the same key instead of adding a
        // duplicate.
        daoSession.linkageListCacheDao.insertOrReplace(linkageListCache)
    }

    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)
        // The family list is requested again each time a page loads, including later pages.
        getFamilyList()
        TSmartApi.TSmartSceneLinkage()?.linkageList(
            mFamilyEntity?.id, pageIndex,
            pageSize,
            object : HttpPageUICallback<LinkageEntity>(listData) {
                override fun onSuccess(
                    task: IHttpBaseTask?,
                    totalData: Int,
                    data: MutableList<LinkageEntity>
                ) {
                    // The page is written to the cache before it is sorted, so the cache keeps the
                    // order the server sent. getLinkageListCache sorts again when it reads the
                    // cache.
                    mFamilyEntity?.let {
                        saveLinkageListCache(
                            TSmartApi.TSmartUser().loginUser().userId,
                            it.id, data
                        )
                    }
                    setTotal(totalData)
                    data.apply {
                        if (this.size > 1) {
                            this.sortWith(compareBy {
                                sdf.parse(it.createTime)?.time
                            })
                        }
                    }
                    // The base callback is called last, so it receives the list after sorting.
                    super.onSuccess(task, totalData, data)
                }

                override fun onFailure(task: IHttpBaseTask?, code: Int, message: String) {
                    // 259/260: no family or user available, show an empty list
                    if (code != 259 && code != 260) {
                        super.onFailure(task, code, message)
                    } else {
                        // For these two codes the base failure handling is skipped completely.
                        listData.postValue(null)
                    }
                }
            })
    }

    private fun getFamilyList() {
        TSmartApi.TSmartFamily()?.getFamilyList(object :
            HttpUICallback<List<FamilyEntity>>(familyListLiveData) {

        })
    }

    fun sceneExecute(id: String, entity: LinkageEntity) {
        // The loading indicator is turned on here, but neither callback below turns it off.
        showLoading(true)
        // The entity's current enable value is sent with the request. The same entity object is
        // posted back on success and on failure, so the screen can tell which item changed.
        TSmartApi.TSmartSceneLinkage()?.linkageExecute(mFamilyEntity?.id, id, entity.enable,
            object : HttpUICallback<JsonObject>() {

                override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: JsonObject) {
                    super.onSuccess(iHttpBaseTask, t)
                    linkageExecuteLiveData.postValue(entity)
                }

                override fun onFailure(iHttpBaseTask: IHttpBaseTask?, code: Int, desc: String) {
                    super.onFailure(iHttpBaseTask, code, desc)
                    linkageExecuteFailureLiveData.postValue(entity)
                }
            })
    }
}
