/*
 * Loads a device's firmware versions and starts an update for it, passing each server reply to the
 * view through LiveData. init must run first. It finds the device by id, requests the version
 * list, and keeps a successful result in a private field. firmwareUpdate reads that stored list,
 * so it does nothing until a version check has succeeded.
 */
package com.velrivik.devicelist.vm.more

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.FirmwareUpdateTask
import com.velrivik.tsmart.cloud.entity.FirmwareUpdateVersion
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.interfaces.TSmartApi

class FirmwareUpdateVM : BaseViewModel() {
    private var mFirmwareUpdateVersions: List<FirmwareUpdateVersion>? = null
    var mTBDevice: TBDevice? = null

    val checkVersionLiveData = MutableLiveData<List<FirmwareUpdateVersion>>()

    fun init(deviceId: String?) {
        mTBDevice = TSmartApi.TSmartDevice()?.getDeviceByDeviceId(deviceId)
        TSmartApi.TSmartDevice()?.checkFirmwareVersion(mTBDevice?.deviceId, object :
            HttpUICallback<List<FirmwareUpdateVersion>>(checkVersionLiveData) {
            override fun onSuccess(
                iHttpBaseTask: IHttpBaseTask,
                t: List<FirmwareUpdateVersion>
            ) {
                super.onSuccess(iHttpBaseTask, t)
                // Stored so firmwareUpdate can pick a task from it; a failed check leaves the
                // previous value, which is null before any success.
                mFirmwareUpdateVersions = t
            }
        })
    }

    val firmwareUpdateLiveData = MutableLiveData<JsonObject>()
    fun firmwareUpdate() {
        mFirmwareUpdateVersions?.let {
            // The loader is hidden again in both onSuccess and onFailure below, so every request
            // started here also ends the loading state.
            showLoading(true)
            // Use the first version that carries an update task
            var task: FirmwareUpdateTask? = null
            // For versions [A with no task, B with task 7, C with task 9], the loop picks task 7.
            // If no version has a task, task stays null and a null id is sent.
            for (version in it) {
                if (version.firmwareUpdateTask != null) {
                    task = version.firmwareUpdateTask
                    break
                }
            }
            TSmartApi.TSmartDevice()?.firmwareUpdate(
                mTBDevice?.deviceId,
                task?.id,
                object : HttpUICallback<JsonObject>(firmwareUpdateLiveData) {
                    override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: JsonObject) {
                        super.onSuccess(iHttpBaseTask, t)
                        showLoading(false)
                    }

                    override fun onFailure(iHttpBaseTask: IHttpBaseTask?, i: Int, s: String) {
                        super.onFailure(iHttpBaseTask, i, s)
                        showLoading(false)
                    }
                }
            )
        }
    }
}
