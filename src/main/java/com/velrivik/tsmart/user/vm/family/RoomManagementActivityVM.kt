package com.velrivik.tsmart.user.vm.family

import com.velrivik.base.BaseListViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import com.velrivik.tsmart.interfaces.TSmartApi

/**
 * 房间管理：家庭的房间列表
 */
class RoomManagementActivityVM : BaseListViewModel<FamilyRoomEntity>() {
    private lateinit var mFamilyEntity: FamilyEntity

    fun init(family: FamilyEntity) {
        mFamilyEntity = family
    }

    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)
        // init must run before the first load, since this reads the lateinit family.
        TSmartApi.TSmartFamily().getFamilyRoomList(mFamilyEntity.id, object : HttpUICallback<List<FamilyRoomEntity>>(listData) {})
    }
}
