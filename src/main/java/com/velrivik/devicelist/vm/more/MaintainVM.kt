/*
 * Lists repair points for a device, filtered by a province, city and area choice that is saved in
 * the local database for each user and device. init loads the saved choice on an IO coroutine, or
 * builds a zeroed one, and then signals initLiveData. loadListData and getRepairPoint read
 * mSelectRegionEntity, so they need that signal first. getRegionInfo supplies the region picker
 * one level at a time. Each successful page of repair points writes the region it used back to the
 * database, so the next init restores it.
 */
package com.velrivik.devicelist.vm.more

import androidx.lifecycle.MutableLiveData

import com.velrivik.base.BaseListViewModel
import com.velrivik.base.HttpPageUICallback
import com.velrivik.base.HttpUICallback
import com.velrivik.base.view.addressselector.DataProvider
import com.velrivik.base.view.addressselector.ISelectAble
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.db.DaoManager
import com.velrivik.tsmart.cloud.entity.MaintainEntity
import com.velrivik.tsmart.cloud.entity.RegionInfo
import com.velrivik.tsmart.cloud.entity.SelectRegionEntity
import com.velrivik.tsmart.cloud.entity.SelectRegionEntityDao
import com.velrivik.tsmart.interfaces.TSmartApi

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MaintainVM : BaseListViewModel<MaintainEntity>() {

    /**
     * Set only by init; reading it before init throws.
     */
    private lateinit var mDeviceId: String

    /**
     * Assigned asynchronously inside init's coroutine; reading it before initLiveData fires
     * throws.
     */
    lateinit var mSelectRegionEntity: SelectRegionEntity

    val initLiveData = MutableLiveData<Boolean>()

    val getRegionInfoLiveData = MutableLiveData<List<ISelectAble>>()

    fun init(deviceId: String) {
        mDeviceId = deviceId

        // Restore the saved region selection for this user and device, or start from a default one
        GlobalScope.launch(Dispatchers.IO) {
            var userId = TSmartApi.TSmartUser().loginUser()?.userId

            var selectRegionEntities = DaoManager.getInstance().daoSession
                .selectRegionEntityDao
                .queryBuilder().where(
                    SelectRegionEntityDao.Properties.UserId.eq(userId),
                    SelectRegionEntityDao.Properties.DeviceId.eq(deviceId)
                )
                .list()
            // When no row is saved, all three levels start at 0.
            if (selectRegionEntities.isNullOrEmpty()) {
                mSelectRegionEntity = SelectRegionEntity().apply {
                    this.userId = userId
                    this.deviceId = deviceId
                    this.province = 0
                    this.city = 0
                    this.area = 0
                }
            } else {
                // If several rows match, only the first one is used.
                mSelectRegionEntity = selectRegionEntities[0]
            }
            // postValue is used because this runs on an IO thread.
            initLiveData.postValue(true)
        }
    }

    fun getRegionInfo(parentId: Int, receiver: DataProvider.DataReceiver) {
        TSmartApi.TSmartUser()
            ?.getRegion(parentId, object :
                HttpUICallback<ArrayList<RegionInfo>>() {
                override fun onSuccess(
                    iHttpBaseTask: IHttpBaseTask,
                    data: ArrayList<RegionInfo>
                ) {
                    super.onSuccess(iHttpBaseTask, data)
                    // An empty server list still answers the receiver with an empty list but does
                    // not update getRegionInfoLiveData.
                    if (data.size > 0) {
                        var datas = getDatas(data)
                        getRegionInfoLiveData.postValue(datas)
                        receiver.send(datas)
                    } else {
                        receiver.send(ArrayList())
                    }
                }

                override fun onFailure(iHttpBaseTask: IHttpBaseTask?, i: Int, s: String) {
                    super.onFailure(iHttpBaseTask, i, s)
                    // On failure only the LiveData gets null; the receiver is not called.
                    getRegionInfoLiveData.postValue(null)
                }
            })
    }

    fun getRepairPoint(province: String, city: String?, area: String?) {
        // The public entry always starts from page 0.
        getRepairPoint(province, city, area, 0)
    }

    private fun getRepairPoint(province: String, city: String?, area: String?, pageIndex: Int) {
        TSmartApi.TSmartUser()
            ?.getRepairPointList(
                mDeviceId, province, city,
                area, pageIndex, pageSize, object : HttpPageUICallback<MaintainEntity>(listData) {
                    override fun onSuccess(
                        iHttpBaseTask: IHttpBaseTask?,
                        totalData: Int,
                        data: MutableList<MaintainEntity>
                    ) {
                        setTotal(totalData)
                        super.onSuccess(iHttpBaseTask, totalData, data)
                        // Each region string must parse as an integer, or toInt throws. A null
                        // city or area is saved as -1, so ("12", null, null) saves 12, -1, -1.
                        mSelectRegionEntity.province = province.toInt()
                        mSelectRegionEntity.city = city?.toInt() ?: -1
                        mSelectRegionEntity.area = area?.toInt() ?: -1
                        DaoManager.getInstance().daoSession
                            .selectRegionEntityDao.insertOrReplace(mSelectRegionEntity)
                    }
                }
            )
    }

    /**
     * Wraps each RegionInfo in an ISelectAble that takes its name and id from it and returns the
     * RegionInfo itself as arg. Null or empty input gives an empty list.
     */
    private fun getDatas(regionInfo: ArrayList<RegionInfo>?): ArrayList<ISelectAble> {
        if (regionInfo == null || regionInfo.size <= 0)
            return java.util.ArrayList()
        return ArrayList<ISelectAble>(regionInfo.size).also {
            for (index in 0 until regionInfo.size) {
                it.add(object : ISelectAble {
                    override fun getName(): String = regionInfo[index].name

                    override fun getId(): Int = regionInfo[index].id

                    override fun getArg(): Any = regionInfo[index]
                })
            }
        }
    }

    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)
        // The stored ints become strings here, and getRepairPoint parses them back. A saved -1 is
        // therefore sent as "-1", not null, and is saved again as -1.
        var province = mSelectRegionEntity.province.toString()
        var city = mSelectRegionEntity.city.toString()
        var area = mSelectRegionEntity.area.toString()
        getRepairPoint(province, city, area, pageIndex)
    }
}
