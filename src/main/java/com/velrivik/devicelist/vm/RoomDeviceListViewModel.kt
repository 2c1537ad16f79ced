/*
 * Shows the devices of one family, or of one room in it, drawing first on a locally stored list
 * and then on paged results from the server. The screen calls init before anything else, because
 * every later method reads the family and room fields it sets. Room ids drive the logic: an empty
 * room id means the whole family, which is the only case written to the cache and the only case
 * that may show the add placeholder. Besides the list, helpers check whether location is switched
 * on and open the related system settings pages.
 */
package com.velrivik.devicelist.vm

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils

import com.velrivik.base.BaseListViewModel
import com.velrivik.base.HttpPageUICallback
import com.velrivik.base.utils.CloudErrorDes
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.db.DaoManager
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.cloud.entity.cache.DeviceListCache
import com.velrivik.tsmart.cloud.entity.cache.DeviceListCacheDao
import com.velrivik.tsmart.interfaces.TSmartApi

class RoomDeviceListViewModel : BaseListViewModel<TBDevice>() {

    private lateinit var virtualDevice: TBDevice
    // Placeholder item that lets owners/admins add a device when the whole-family list is empty
    private lateinit var addDevice: TBDevice
    private lateinit var mFamilyEntity: FamilyEntity
    private lateinit var mFamilyRoomEntity: FamilyRoomEntity

    /**
     * Sets the family and room, builds the placeholder items, then posts the cached list at once
     * so the screen has data before any request finishes.
     */
    fun init(family: FamilyEntity, room: FamilyRoomEntity) {
        this.mFamilyEntity = family
        this.mFamilyRoomEntity = room
        virtualDevice = TBDevice.newTBDevice()
        virtualDevice.deviceName = "virtual"
        addDevice = TBDevice.newTBDevice()
        addDevice.deviceName = "add"
        getDeviceListCache(TSmartApi.TSmartUser().loginUser().userId, family.id)
    }

    /**
     * Guards the lateinit field so callers can ask before init has run without an exception.
     */
    fun getFamilyEntity(): FamilyEntity? {
        return if (::mFamilyEntity.isInitialized) {
            mFamilyEntity
        } else {
            null
        }
    }

    /**
     * Only the first matching cache row is read; if none exists nothing is posted and the list
     * waits for the server.
     */
    private fun getDeviceListCache(userId: String, familyId: String) {
        val familyList = DaoManager.getInstance().daoSession.deviceListCacheDao.queryBuilder()
            .where(
                DeviceListCacheDao.Properties.UserId.eq(userId),
                DeviceListCacheDao.Properties.FamilyId.eq(familyId)
            ).list()
        if (familyList != null && familyList.isNotEmpty()) {
            val firstCacheData = familyList[0].list
            // An empty cached list gets the add placeholder only in whole-family view and only for
            // userType 0 or 3; the item is added to the list taken from the row itself.
            if (firstCacheData.isEmpty()) {
                if (TextUtils.isEmpty(mFamilyRoomEntity.id)) {
                    if (mFamilyEntity.userType == 0 || mFamilyEntity.userType == 3) {
                        firstCacheData.add(addDevice)
                    }
                }
                listData.postValue(firstCacheData)
            } else {
                // With room id "r1" and cached devices in rooms "r1" and "r2", only the "r1"
                // device is posted; with an empty room id the second test passes for every device,
                // so all are posted.
                val cacheData = firstCacheData.filter {
                    it.roomId == mFamilyRoomEntity.id || TextUtils.isEmpty(mFamilyRoomEntity.id)
                }
                listData.postValue(cacheData)
            }
        }
    }

    /**
     * insertOrReplace overwrites any earlier row that has the same key, so one list per key is
     * kept.
     */
    private fun saveDeviceListCache(userId: String, familyId: String, list: List<TBDevice>) {
        val cacheBean = DeviceListCache()
        cacheBean.userId = userId
        cacheBean.familyId = familyId
        cacheBean.list = list
        DaoManager.getInstance().daoSession.deviceListCacheDao.insertOrReplace(cacheBean)
    }

    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)
        // The call runs only when TSmartDevice() returns non-null; an empty room id is sent as
        // null so the server returns the whole family.
        TSmartApi.TSmartDevice()?.getFamilyDeviceList210(
            mFamilyEntity.id,
            if (TextUtils.isEmpty(mFamilyRoomEntity.id)) {
                null
            } else {
                mFamilyRoomEntity.id
            },
            null,
            pageIndex,
            pageSize,
            object : HttpPageUICallback<TBDevice>(listData) {
                override fun onSuccess(task: IHttpBaseTask?, total: Int, data: MutableList<TBDevice>) {
                    // Only whole-family results are cached, and they are saved before the
                    // placeholder is added, so the cache never holds it.
                    if (TextUtils.isEmpty(mFamilyRoomEntity.id)) {
                        saveDeviceListCache(
                            TSmartApi.TSmartUser().loginUser().userId,
                            mFamilyEntity.id,
                            data
                        )
                    }
                    if (data.isEmpty()) {
                        if (TextUtils.isEmpty(mFamilyRoomEntity.id)) {
                            if (mFamilyEntity.userType == 0 || mFamilyEntity.userType == 3) {
                                data.add(addDevice)
                            }
                        }
                    }
                    // The total is stored before the base callback posts the page, so paging code
                    // sees the new count.
                    setTotal(total)
                    super.onSuccess(task, total, data)
                }

                // After showing the error text, a failure replaces the list with an empty one, or
                // with just the placeholder under the same rule as success.
                override fun onFailure(task: IHttpBaseTask?, errCode: Int, err: String) {
                    CloudErrorDes.showErrorDes(errCode, err)
                    val emptyData = ArrayList<TBDevice>()
                    if (TextUtils.isEmpty(mFamilyRoomEntity.id)) {
                        if (mFamilyEntity.userType == 0 || mFamilyEntity.userType == 3) {
                            emptyData.add(addDevice)
                        }
                    }
                    listData.postValue(emptyData)
                }
            })
    }

    fun openLocation(context: Activity) {
        // Request code 100 is what the calling Activity receives in its result callback when the
        // user comes back.
        context.startActivityForResult(
            Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
            100
        )
    }

    fun isOpenLocation(context: Context): Boolean {
        // From KitKat on, the LOCATION_MODE setting is read; a missing setting counts as off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val locationMode: Int
            try {
                locationMode = Settings.Secure
                    .getInt(context.contentResolver, Settings.Secure.LOCATION_MODE)
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
                return false
            }
            if (locationMode != Settings.Secure.LOCATION_MODE_OFF) {
                return true
            }
        } else {
            // Before KitKat, location counts as on when the list of allowed providers is not
            // empty.
            val locationProviders: String = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED
            )
            if (!TextUtils.isEmpty(locationProviders)) {
                return true
            }
        }

        return false
    }

    fun starAppSetting(activity: Activity) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The package URI points the details page at this app rather than at a list of apps.
        intent.data = Uri.parse("package:" + activity.packageName)
        activity.startActivity(intent)
    }

}
