/*
 * Prepares the device data point detail response before it reaches the LiveData. Each entry of
 * pointMap gets the enum options whose pointIdx equals its pointIndex, sorted when there are more
 * than one, and its dataValue is cleared. Only points with readType 0, taskSwitch 1 and a dataType
 * other than 0, 8 or 9 are kept. A null pointMap becomes an empty HashMap. The base onSuccess runs
 * last, so observers receive the filtered entity.
 */
package com.velrivik.devicelist.vm.timing

import androidx.lifecycle.MutableLiveData
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.DataPointDetailEntity
import com.velrivik.tsmart.cloud.entity.DataPointEntity
import java.util.HashMap

class DeviceDataPointDetailCallback(data: MutableLiveData<DataPointDetailEntity>, private val vm: TimingActivityVM) : HttpUICallback<DataPointDetailEntity>(data) {
    override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: DataPointDetailEntity) {
        // 绑定枚举值
        t.pointMap?.run {
            for (dataPoint in this) {
                dataPoint.value.dataPointEnums = t.dataPointEnums.filter { it.pointIdx == dataPoint.value.pointIndex }
                dataPoint.value.dataPointEnums.let { dataPointEnums ->
                    if (dataPointEnums.size > 1) {
                        dataPointEnums.sortWith(enumComparatorForPoint())
                    }
                }
                // Every point starts with no value here; TimingActivityVM.filling later sets
                // values from an existing task command.
                dataPoint.value.dataValue = null
            }

            // A new map replaces pointMap, so points that fail the test drop out. The kept entries
            // are the same DataPointEntity objects that were edited above.
            val resultMap: MutableMap<String, DataPointEntity> = mutableMapOf()
            for (item in this) {
                val show = item.value.readType == 0 //是否为可以写入/写入并读取
                        && item.value.taskSwitch == 1 //是否开启定时任务功能
                        && item.value.dataType != 0 //不为void
                        && item.value.dataType != 8 //不为geography
                        && item.value.dataType != 9 //不为dateTime

                if (show) {
                    resultMap[item.key] = item.value
                }
            }

            t.pointMap = resultMap

        } ?: {
            if (t.pointMap == null)
                t.pointMap = HashMap()
        }.invoke()

        // This call must stay last, or observers could see enums that are not yet bound and points
        // that are not yet filtered.
        super.onSuccess(iHttpBaseTask, t)
    }
}
