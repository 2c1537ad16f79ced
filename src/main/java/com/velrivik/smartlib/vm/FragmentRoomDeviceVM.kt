/*
 * Shows the devices of one family, either all of them or only those in one room. init must run
 * first, because it sets the family and room that both the cache read and loadListData use. init
 * posts the cached family-wide list, filtered by room on the device, so something shows before the
 * network answers. loadListData then asks TSmartApi for a page of devices and hands it to the base
 * paging callback. Only family-wide results are written back to the cache.
 */
package com.velrivik.smartlib.vm

import android.text.TextUtils

import com.velrivik.base.BaseListViewModel
import com.velrivik.base.HttpPageUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.db.DaoManager
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.cloud.entity.cache.DeviceListCache
import com.velrivik.tsmart.cloud.entity.cache.DeviceListCacheDao
import com.velrivik.tsmart.interfaces.TSmartApi

/**
 * 房间
 */
class FragmentRoomDeviceVM : BaseListViewModel<TBDevice>() {

    /**
     * Null means no family is known, so init skips the cache read and loadListData sends a null
     * family id.
     */
    private var mFamilyEntity: FamilyEntity? = null
    /**
     * A null room or an empty room id means the whole family; both are checked with
     * TextUtils.isEmpty.
     */
    private var mFamilyRoomEntity: FamilyRoomEntity? = null

    /**
     * 通过roomEntity判断，传null为全屋设备
     */
    fun init(familyEntity: FamilyEntity?, familyRoomEntity: FamilyRoomEntity?) {
        mFamilyEntity = familyEntity
        mFamilyRoomEntity = familyRoomEntity
        mFamilyEntity?.let {
            val userId = TSmartApi.TSmartUser().loginUser().userId
            val familyId = it.id
            //  先展示缓存的数据
            getDeviceListCache(userId, familyId)
        }
    }

    /**
     * Reads the cache row for this user and family and uses only the first match. It keeps a
     * device when its roomId equals the room id, or when no room id is set. For example, with room
     * "r1" and cached devices in r1, r2 and r1, two devices are posted.
     */
    private fun getDeviceListCache(userId: String, familyId: String) {
        val daoSession = DaoManager.getInstance().daoSession
        val infoCaches: MutableList<DeviceListCache> = daoSession.deviceListCacheDao.queryBuilder()
            .where(
                DeviceListCacheDao.Properties.UserId.eq(userId),
                DeviceListCacheDao.Properties.FamilyId.eq(familyId)
            ).list()
        // With no cached row nothing is posted, so listData keeps its value until the network
        // answers.
        if (infoCaches != null && infoCaches.isNotEmpty()) {
            val list: List<TBDevice> = infoCaches[0].list
            val list1 = ArrayList<TBDevice>()
            //  通过roomId筛选
            for (tbDevice in list) {
                if (tbDevice.roomId == mFamilyRoomEntity?.id || TextUtils.isEmpty(mFamilyRoomEntity?.id)) {
                    list1.add(tbDevice)
                }
            }
            listData.postValue(list1)
        }
    }

    /**
     * Stores the list under the user and family pair.
     */
    private fun saveDeviceListCache(userId: String, familyId: String, list: List<TBDevice>) {
        val roomCache = DeviceListCache()
        roomCache.userId = userId
        roomCache.familyId = familyId
        roomCache.list = list
        DaoManager.getInstance().daoSession.deviceListCacheDao.insertOrReplace(roomCache)
    }

    /**
     * An empty room id is sent as null, so the server returns the family's devices rather than
     * filtering by an empty room.
     */
    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)
        val tsmartDevice = TSmartApi.TSmartDevice()
        tsmartDevice?.getFamilyDeviceList210(
            mFamilyEntity?.id, if (!TextUtils.isEmpty(mFamilyRoomEntity?.id)) mFamilyRoomEntity?.id else null,
            null, pageIndex, pageSize,
            object : HttpPageUICallback<TBDevice>(listData) {
                override fun onSuccess(
                    iHttpBaseTask: IHttpBaseTask?,
                    totalData: Int,
                    data: MutableList<TBDevice>
                ) {
                    //  只缓存全屋设备列表
                    if (TextUtils.isEmpty(mFamilyRoomEntity?.id)) {
                        mFamilyEntity?.let {
                            val userId = TSmartApi.TSmartUser().loginUser().userId
                            val familyId = it.id
                            saveDeviceListCache(userId, familyId, data)
                        }
                    }
                    // The total is set before super.onSuccess hands the page to listData.
                    setTotal(totalData)
                    super.onSuccess(iHttpBaseTask, totalData, data)
                }
            })
    }
}
