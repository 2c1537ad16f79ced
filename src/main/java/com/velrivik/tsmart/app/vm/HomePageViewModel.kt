/*
 * Manages the home page's device actions and the React Native panel bundle for a device, and posts
 * every result to the public LiveData fields for observers. `init` must run first: it sets the
 * bundle directory that `downloadRnVersion` needs and starts a delayed background refresh of the
 * cached ad list. For panels, `getPanelRnVersion` compares the server's version with the single
 * locally stored entity. It either returns the local bundle straight away or hands the server
 * entity to an observer, which can then call `downloadRnVersion` to fetch, unpack and record it.
 * `release` tears down the download manager and the ad job.
 */
package com.velrivik.tsmart.app.vm

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.provider.Settings
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.base.utils.CloudErrorDes
import com.velrivik.base.utils.CompressUtil
import com.velrivik.base.utils.FileConstant
import com.velrivik.base.utils.SPHelper
import com.velrivik.lib.httplib.base.HttpFileCallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.lib.httplib.http.IHttpFileTask
import com.velrivik.lib.httplib.http.impl.HttpDownloadFileTask
import com.velrivik.lib.httplib.manager.HttpDownloadManager
import com.velrivik.tsmart.cloud.db.DaoManager
import com.velrivik.tsmart.cloud.entity.AdEntity
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.RnVersionEntity
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.interfaces.TSmartApi
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class HomePageViewModel : BaseViewModel() {

    val modifyNameLiveData = MutableLiveData<JsonObject>()
    val unbindLiveData = MutableLiveData<JsonObject>()

    /**
     * Gets a map with productId, deviceId and the server entity under "rn" when a download is
     * needed, or null when the version request fails.
     */
    val getPanelRnVersionLiveData = MutableLiveData<Map<String, Any>?>()
    /**
     * Gets productId, deviceId and, when one is available, the bundle entity to use under "rn"; if
     * no usable bundle exists, "rn" is missing.
     */
    val downloadRnVersionLiveData = MutableLiveData<Map<String, Any>>()
    /**
     * Download progress as a percentage from 0 to 100.
     */
    val downloadRnVersionProgressLiveData = MutableLiveData<Int>()


    /**
     * Set only in `init`, so calling `downloadRnVersion` before `init` throws because this
     * lateinit is still unset.
     */
    private lateinit var mReactNativeDir: String

    fun init(context: Context) {
        mReactNativeDir = FileConstant.getReactNativeDir(context)
        HttpDownloadManager.instance().init(context)

        // The ad refresh waits 30 seconds on an IO thread before it requests the list; `release`
        // cancels it through `job`.
        job = GlobalScope.launch(Dispatchers.IO) {
            SystemClock.sleep(30 * 1000)

            TSmartApi.TSmartUser()?.getAdList(object : HttpUICallback<ArrayList<AdEntity>>() {
                override fun onSuccess(
                    iHttpBaseTask: IHttpBaseTask,
                    adEntityList: ArrayList<AdEntity>
                ) {
                    super.onSuccess(iHttpBaseTask, adEntityList)

                    // A non-empty list replaces the whole ad table: all rows are cleared first,
                    // then the new list is inserted in one transaction. An empty response only
                    // clears the table.
                    if (adEntityList.isNotEmpty()) {
                        Thread {
                            val daoSession = DaoManager.getInstance().daoSession
                            daoSession.adEntityDao.deleteAll()
                            daoSession.adEntityDao.insertOrReplaceInTx(adEntityList)
                        }.start()
                    } else {
                        DaoManager.getInstance().daoSession.adEntityDao.deleteAll()
                    }

                }

                // Failures of the background ad refresh are ignored
                override fun onFailure(iHttpBaseTask: IHttpBaseTask?, i: Int, s: String) {
                }

            })
        }
    }

    /**
     * Assigned only in `init`, which is why `release` checks `isInitialized` before cancelling.
     */
    private lateinit var job: Job

    /**
     * 修改设备名
     */
    fun modifyDeviceName(family: FamilyEntity, tbDevice: TBDevice, deviceName: String) {
        showLoading(true)

        val tSmartDevice = TSmartApi.TSmartDevice()

        tSmartDevice?.modifyDeviceName(
            family.id, tbDevice.deviceId, deviceName,
            object : HttpUICallback<JsonObject>(modifyNameLiveData) {

            })
    }

    /**
     * 删除设备
     */
    fun unBindDevice(family: FamilyEntity, tbDevice: TBDevice) {
        showLoading(true)

        val tSmartDevice = TSmartApi.TSmartDevice()

        tSmartDevice?.deviceUnbind(
            family.id, null, tbDevice.deviceUid,
            object : HttpUICallback<JsonObject>(unbindLiveData) {
                // The stored uid list is updated before the base callback's success handling runs.
                override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: JsonObject) {
                    updateDeviceUid(tbDevice.deviceUid)
                    super.onSuccess(iHttpBaseTask, t)
                }
            })
    }

    /**
     * Removes one uid from the comma-separated list kept in SPHelper. For example, removing "b"
     * from "a,b,c" matches "b," and leaves "a,c". Removing "c" skips to ",c" and leaves "a,b".
     * Removing "a" from "a" alone leaves "". The order of checks makes sure one adjoining comma
     * goes away with the uid.
     */
    private fun updateDeviceUid(deviceUid: String?) {
        deviceUid?.let {
            var uid = SPHelper.getDeviceUid()
            if (uid.contains("$it,")) {
                uid = uid.replace("$it,", "")
            } else if (uid.contains(",$it")) {
                uid = uid.replace(",$it", "")
            } else if (uid.contains(it)) {
                uid = uid.replace(it, "")
            }
            SPHelper.setDeviceUid(uid)
        }
    }

    /**
     * Opens the system settings page for this app's own package.
     */
    fun starAppSetting(activity: Activity) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.parse("package:" + activity.packageName)
        activity.startActivity(intent)
    }

    /**
     * productId and deviceId are not sent in the request; they are only copied into the result map
     * so observers know which device it belongs to.
     */
    fun getPanelRnVersion(productId: String, deviceId: String) {
        showLoading(true)

        val tSmartDevice = TSmartApi.TSmartDevice()

        tSmartDevice.getPanelRnVersion(object : HttpUICallback<RnVersionEntity>() {
            override fun onSuccess(iHttpBaseTask: IHttpBaseTask, rnVersionEntity: RnVersionEntity) {
                showLoading(false)
                val map: HashMap<String, Any> = HashMap()
                map["productId"] = productId
                map["deviceId"] = deviceId


                // The local bundle is reused only if the version and name both match and its files
                // are still on disk. `getLocalRnVersion` already makes sure filePath is not empty.
                val localEntity = getLocalRnVersion()
                if (localEntity != null && localEntity.version == rnVersionEntity.version && localEntity.name == rnVersionEntity.name && File(
                        localEntity.filePath
                    ).exists()
                ) {
                    map["rn"] = localEntity!!
                    downloadRnVersionLiveData.postValue(map)
                } else {
                    // When the server gives no download detail, the local bundle is used if there
                    // is one. Otherwise the map is posted without "rn".
                    if (rnVersionEntity.rnVersionDetail == null) {
                        val localEntity = getLocalRnVersion()
                        if (localEntity != null) {
                            map["rn"] = localEntity!!
                        }
                        downloadRnVersionLiveData.postValue(map)
                    } else {
                        map["rn"] = rnVersionEntity
                        getPanelRnVersionLiveData.postValue(map)
                    }
                }
            }

            override fun onFailure(
                iHttpBaseTask: IHttpBaseTask?,
                errorCode: Int,
                errorMsg: String
            ) {
                showLoading(false)
                CloudErrorDes.showErrorDes(errorCode, errorMsg)
                // Posting null tells observers the version check failed, as opposed to a map that
                // asks for a download.
                getPanelRnVersionLiveData.postValue(null)
            }
        })
    }

    fun downloadRnVersion(productId: String, deviceId: String, entity: RnVersionEntity) {

        val map: HashMap<String, Any> = HashMap()
        map["productId"] = productId
        map["deviceId"] = deviceId

        val rnVersionDetail = entity.rnVersionDetail
        val url = rnVersionDetail.url

        // The archive is saved as the entity name plus ".tar.gz" in the bundle directory, e.g.
        // name "panel" gives "panel.tar.gz".
        val name = entity.name + ".tar.gz"
        val task = HttpDownloadFileTask(url, mReactNativeDir, name)

        HttpDownloadManager.instance().also {
            it.setDownloadCallback(object : HttpFileCallback() {

                override fun onProgressUpdate(action: IHttpFileTask?) {
                    super.onProgressUpdate(action)
                    // Multiplying before the Long division keeps precision. For example, 512 of
                    // 2048 bytes gives 100*512/2048 = 25. A total size of 0 gives 0, which avoids
                    // dividing by zero.
                    val progress =
                        if (action != null && action.totalSize != 0L) (100 * action.currentSize / action.totalSize).toInt() else 0
                    downloadRnVersionProgressLiveData.postValue(progress) //刷新下载进度
                }

                override fun onSuccess(task: IHttpFileTask?) {
                    // `setValue`, unlike `postValue`, is only allowed on the main thread, so this
                    // callback has to be delivered there.
                    downloadRnVersionProgressLiveData.setValue(100)
                    // The path is joined by plain concatenation, so it only points at the file if
                    // localPath ends with a separator.
                    val file = File("${task?.localPath}${task?.name}")

                    if (file.exists() && file.isFile) {

                        // The previous bundle's directory and its database row are removed before
                        // the new one is unpacked, so the table holds at most this new entity
                        // afterwards.
                        val localEntity = getLocalRnVersion()
                        if (localEntity != null) {
                            val oldFile = File(localEntity.filePath)
                            if (oldFile.exists() && oldFile.isDirectory()) {
                                oldFile.delete()
                            }
                            DaoManager.getInstance().daoSession.rnVersionEntityDao.delete(localEntity)
                        }

                        // The unpacked location returned here becomes the entity's filePath, which
                        // `getLocalRnVersion` and the version check later use.
                        val filePath = CompressUtil.unCompressArchiveGz(file.absolutePath)
                        entity.filePath = filePath
                        DaoManager.getInstance().daoSession.rnVersionEntityDao.insertOrReplace(entity)
                        map["rn"] = entity
                    }else{

                        val localEntity = getLocalRnVersion()
                        if (localEntity != null) {
                            map["rn"] = localEntity!!
                        }
                    }

                    // The downloaded archive is deleted in both branches once it has been handled.
                    if (file.exists() && file.isFile) {
                        file.delete()
                    }

                    downloadRnVersionLiveData.postValue(map)
                }

                override fun onFailure(task: IHttpFileTask?) {
                    // A failed download falls back to the existing local bundle, if any, so the
                    // panel can still open with the old version.
                    val localEntity = getLocalRnVersion()
                    if (localEntity != null) {
                        map["rn"] = localEntity!!
                    }
                    downloadRnVersionLiveData.postValue(map)
                }
            })
            it.submitTask(task)
        }
    }

    /**
     *  获取数据库是否有 RnVersionEntity
     */
    private fun getLocalRnVersion(): RnVersionEntity? {
        // Only the first row is used, and only when its filePath is not empty. An empty table or a
        // row without a path gives null.
        val rnVersionList =
            DaoManager.getInstance().daoSession.rnVersionEntityDao.queryBuilder()
                .list()
        if (!rnVersionList.isNullOrEmpty() && !TextUtils.isEmpty(rnVersionList[0].filePath)) {
            return rnVersionList[0]
        }
        return null
    }

    /**
     * Safe to call even if `init` never ran, since the job is only cancelled when it was assigned.
     */
    fun release() {
        HttpDownloadManager.instance().release()
        if (this::job.isInitialized) {
            job.cancel()
        }
    }

}
