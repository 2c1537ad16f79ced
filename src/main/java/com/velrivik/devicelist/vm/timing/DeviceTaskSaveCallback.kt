package com.velrivik.devicelist.vm.timing

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.HttpUICallback
import com.velrivik.tsmart.cloud.entity.TaskEntity

/**
 * Posts the result of saving a new device timer to the screen.
 */
class DeviceTaskSaveCallback(data: MutableLiveData<JsonObject>, vm: TimingActivityVM, entity: TaskEntity) : HttpUICallback<JsonObject>(data)
