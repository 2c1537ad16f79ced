/*
 * Shows a family's scenes, sorted by creation time with the earliest first. init posts the cached
 * list, sorted, before any request. Each loadListData call refreshes the family list and fetches a
 * page of scenes. The page is cached as received, then sorted and passed to the base paging
 * callback. sceneExecute runs one scene and posts the server's reply to sceneExecuteLiveData. The
 * cache read and the response sort share sdf, so every createTime must match its pattern.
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
import com.velrivik.tsmart.cloud.entity.SceneEntity
import com.velrivik.tsmart.cloud.entity.cache.SceneListCache
import com.velrivik.tsmart.cloud.entity.cache.SceneListCacheDao
import com.velrivik.tsmart.interfaces.TSmartApi

import java.text.SimpleDateFormat

/**
 * 场景列表
 */
class FragmentSceneVM : BaseListViewModel<SceneEntity>() {

    var mFamilyEntity: FamilyEntity? = null
    /**
     * Parses createTime for sorting. A string in another format makes parse throw ParseException,
     * which stops the sort.
     */
    private val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    //  场景执行结果
    val sceneExecuteLiveData = MutableLiveData<JsonObject?>()
    /**
     * Filled by getFamilyList on each loadListData call, through HttpUICallback.
     */
    val familyListLiveData = MutableLiveData<List<FamilyEntity>>()

    fun init(familyEntity: FamilyEntity) {
        mFamilyEntity = familyEntity
        mFamilyEntity?.let {
            val userId = TSmartApi.TSmartUser().loginUser().userId
            val familyId = it.id
            //  先展示缓存的数据
            getSceneListCache(userId, familyId)
        }
    }

    /**
     * Reads the cache row for this user and family and uses only the first match. With two or more
     * scenes it sorts in place by parsed createTime, earlier first. With no row, nothing is
     * posted.
     */
    private fun getSceneListCache(userId: String, familyId: String) {
        val daoSession = DaoManager.getInstance().daoSession
        val infoCaches: MutableList<SceneListCache> = daoSession.sceneListCacheDao.queryBuilder()
            .where(
                SceneListCacheDao.Properties.UserId.eq(userId),
                SceneListCacheDao.Properties.FamilyId.eq(familyId)
            ).list()
        if (infoCaches != null && infoCaches.isNotEmpty()) {
            val list = infoCaches[0].list
            //  根据时间排序
            if (list.size > 1) {
                // Sorting changes the cached list object itself, so the post below sends the
                // sorted order.
                list.sortWith(object : Comparator<SceneEntity> {
                    override fun compare(o1: SceneEntity, o2: SceneEntity): Int {
                        val date1 = sdf.parse(o1.createTime)
                        val date2 = sdf.parse(o2.createTime)
                        return compareValues(date1.time, date2.time)
                    }
                })
            }
            listData.postValue(infoCaches[0].list)
        }
    }

    /**
     * Stores the list under the user and family pair. It is public, so code outside this class can
     * also write the cache.
     */
    fun saveSceneListCache(userId: String, familyId: String, list: List<SceneEntity>) {
        val roomCache = SceneListCache()
        roomCache.userId = userId
        roomCache.familyId = familyId
        roomCache.list = list
        DaoManager.getInstance().daoSession.sceneListCacheDao.insertOrReplace(roomCache)
    }

    /**
     * The family list is fetched again on every page load, not only the first.
     */
    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)
        //  获取家庭列表
        getFamilyList()
        val tsmartSceneLinkage = TSmartApi.TSmartSceneLinkage()
        tsmartSceneLinkage?.sceneList(
            mFamilyEntity?.id, pageIndex, pageSize,
            object : HttpPageUICallback<SceneEntity>(listData) {
                override fun onSuccess(
                    iHttpBaseTask: IHttpBaseTask?,
                    totalData: Int,
                    data: MutableList<SceneEntity>
                ) {
                    //  缓存场景列表
                    mFamilyEntity?.let {
                        val userId = TSmartApi.TSmartUser().loginUser().userId
                        val familyId = it.id
                        saveSceneListCache(userId, familyId, data)
                    }
                    setTotal(totalData)
                    //  根据时间排序
                    if (data.size > 1) {
                        // This gives the same ascending createTime order as the cache comparator.
                        data.sortBy { sdf.parse(it.createTime).time }
                    }
                    super.onSuccess(iHttpBaseTask, totalData, data)
                }

                override fun onFailure(iHttpBaseTask: IHttpBaseTask?, respCode: Int, respMsg: String) {
                    super.onFailure(iHttpBaseTask, respCode, respMsg)
                    when (respCode) {
                        // For codes 259 and 260, listData is set to null after the base failure
                        // handling, which clears the list shown to observers.
                        259, 260 -> {
                            //  这两种错误码时清空列表
                            this@FragmentSceneVM.listData.postValue(null)
                        }
                        else -> {
                            super.onFailure(iHttpBaseTask, respCode, respMsg)
                        }
                    }
                }
            })
    }

    /**
     * The anonymous HttpUICallback adds no behaviour; the base class delivers the result into
     * familyListLiveData.
     */
    private fun getFamilyList() {
        val tsmartFamily = TSmartApi.TSmartFamily()
        tsmartFamily?.getFamilyList(
            object : HttpUICallback<List<FamilyEntity>>(familyListLiveData) {})
    }

    //  执行场景
    fun sceneExecute(id: String) {
        // The loading state is turned on before the request is sent.
        showLoading(true)
        val tsmartSceneLinkage = TSmartApi.TSmartSceneLinkage()
        tsmartSceneLinkage?.sceneExecute(id,
            object : HttpUICallback<JsonObject?>(sceneExecuteLiveData) {})
    }
}
