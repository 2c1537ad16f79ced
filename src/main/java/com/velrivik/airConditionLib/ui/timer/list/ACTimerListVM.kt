/*
 * Loads and edits the timer tasks of one device for ACTimerListActivity. init must be called
 * before loading. It looks up the device and stores the demo flag. loadListData posts null instead
 * of querying when in demo mode or when no device was found. Fetched tasks are sorted by time of
 * day before being passed on, and edits report through deviceTaskEditLiveData.
 */
package com.velrivik.airConditionLib.ui.timer.list

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseListViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.cloud.entity.TaskEntity
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.base.utils.CronUtil

class ACTimerListVM : BaseListViewModel<TaskEntity>() {

    private var tbDevice: TBDevice? = null
    private var isDemo = false
    val deviceTaskEditLiveData: MutableLiveData<JsonObject> = MutableLiveData()

    fun init(deviceId: String, demo: Boolean) {
        // tbDevice stays null if TSmartDevice() or the lookup returns null, and loadListData then
        // posts null.
        tbDevice = TSmartApi.TSmartDevice()?.getDeviceByDeviceId(deviceId)
        isDemo = demo
    }

    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)
        if (isDemo) {
            // 体验模式，获取不到列表数据
            listData.postValue(null)
            return
        }
        if (tbDevice != null) {
            TSmartApi.TSmartDevice()?.deviceTaskList(tbDevice?.gatewayUid,
                // 做了排序处理
                object : HttpUICallback<List<TaskEntity>>(listData) {
                    override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: List<TaskEntity>) {
                        // Sorts by minutes since midnight: 07:30 gives 450 and 18:05 gives 1085,
                        // so 07:30 comes first. sortedBy is stable, so tasks at the same time keep
                        // the server's order.
                        super.onSuccess(
                            iHttpBaseTask,
                            t.sortedBy { data ->
                                CronUtil.cronToHour(data.cron) * 60 + CronUtil.cronToMinute(
                                    data.cron
                                )
                            })
                    }

                })
        } else {
            listData.postValue(null)
        }
    }


    fun deviceTaskEdit(task: TaskEntity) {

        // In demo mode no request is sent and no loading is shown.
        if (isDemo) return
        showLoading(true)
        TSmartApi.TSmartDevice()?.deviceTaskEdit(
            task.id,
            task.cron,
            task.command,
            task.enable,
            object : HttpUICallback<JsonObject>(deviceTaskEditLiveData) {
            })
    }

}
