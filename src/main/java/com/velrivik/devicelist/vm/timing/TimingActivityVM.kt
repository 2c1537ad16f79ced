/*
 * Holds the state and requests behind a timing-task screen. init stores the device, product id and
 * demo flag, then loads data points. In demo mode it lists the product's points and posts them to
 * updateDataLiveData; otherwise DeviceDataPointDetailCallback fills deviceDataPointDetailLiveData.
 * A task command is a JSON array of TBAttribute: getActionData builds it from the point list, and
 * filling writes it back into the points. The save, edit and delete requests and the linkage
 * requests show loading and deliver their results through the LiveData fields.
 */
package com.velrivik.devicelist.vm.timing

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpPageUICallback
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.lib.itv.DataTypeEnum
import com.velrivik.lib.itv.TBAttribute
import com.velrivik.tsmart.cloud.entity.DataPointDetailEntity
import com.velrivik.tsmart.cloud.entity.DataPointEntity
import com.velrivik.tsmart.cloud.entity.LinkageConditionEntity
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.cloud.entity.TaskEntity
import com.velrivik.tsmart.interfaces.TSmartApi
import java.text.NumberFormat
import java.util.Locale

class TimingActivityVM : BaseViewModel() {

    val updateDataLiveData = MutableLiveData<List<DataPointEntity>>()            // 刷新数据

    val deviceDataPointDetailLiveData = MutableLiveData<DataPointDetailEntity>() // 设备数据点信息

    val deviceTaskSaveLiveData = MutableLiveData<JsonObject>()                   // 创建或编辑任务

    val deviceTaskDeleteLiveData = MutableLiveData<JsonObject>()                 // 删除任务

    val addLinkageConditionLiveData = MutableLiveData<String>()                  // 添加自动化定时任务

    val editLinkageConditionLiveData = MutableLiveData<JsonObject>()

    /**
     * Both edit requests post true here on failure code 200304, after the base failure handling.
     */
    val deletedLiveData = MutableLiveData<Boolean>()                             // 编辑已删除，或者定时器已删除

    /**
     * This stays null until init runs, or when no device matches; the non-demo load and
     * deviceTaskSave then send nothing.
     */
    private var tbDevice: TBDevice? = null

    private var mProductId: String? = null

    private var isDemo = false

    /**
     * The loading request reads tbDevice, mProductId and isDemo, so all three are set before it
     * runs.
     */
    fun init(deviceId: String, productId: String?, demo: Boolean) {
        tbDevice = TSmartApi.TSmartDevice()?.getDeviceByDeviceId(deviceId)
        mProductId = productId
        isDemo = demo
        // 设备数据点信息详情
        deviceDataPointDetail()
    }

    /**
     * Returns 24 two-digit strings, "00" to "23". Locale.ENGLISH keeps ASCII digits whatever the
     * device locale is.
     */
    fun getMinutes(): MutableList<String> {
        val arrayListOf = mutableListOf<String>()
        for (i in 0..23) {
            arrayListOf.add(String.format(Locale.ENGLISH, "%02d", i))
        }
        return arrayListOf
    }

    /**
     * Returns 60 two-digit strings, "00" to "59".
     */
    fun getSeconds(): MutableList<String> {
        val arrayListOf = mutableListOf<String>()
        for (i in 0..59) {
            arrayListOf.add(String.format(Locale.ENGLISH, "%02d", i))
        }
        return arrayListOf
    }

    private fun deviceDataPointDetail() {
        if (isDemo) {
            showLoading(true)
            TSmartApi.TSmartDevice()
                    ?.appAllPointList(mProductId, object : HttpPageUICallback<DataPointEntity>() {
                        override fun onSuccess(iHttpBaseTask: IHttpBaseTask?, totalData: Int, data: MutableList<DataPointEntity>) {
                            showLoading(false)

                            // Demo points are filtered only on readType and taskSwitch, so
                            // dataType 0, 8 and 9 can remain here, unlike in
                            // DeviceDataPointDetailCallback.
                            val dataPoints: MutableList<DataPointEntity> = data.filter { (it.readType == 0 && it.taskSwitch == 1) }.toMutableList()
                            dataPoints.forEach { dataPointEntity ->
                                dataPointEntity.dataPointEnums.let { dataPointEnums ->
                                    if (dataPointEnums.size > 1) {
                                        dataPointEnums.sortWith(enumComparator())
                                    }
                                }
                                dataPointEntity.dataValue = null
                            }

                            // 排序规则
                            dataPoints.sortWith(compareBy(firstSortKey, secondSortKey))

                            // 刷新UI
                            updateDataLiveData.postValue(dataPoints)
                        }
                    })
        } else {
            // With no device found, no request is sent and loading is never shown.
            tbDevice?.let {
                showLoading(true)
                TSmartApi.TSmartDevice()
                        ?.deviceDataPointDetail(it.deviceId, DeviceDataPointDetailCallback(deviceDataPointDetailLiveData, this@TimingActivityVM))
            }
        }
    }

    /**
     * Points with an empty dataValue are skipped, so an empty list gives "[]". For example, a
     * FLOAT point with value "1.5" becomes an attribute that carries 1.5f.
     */
    fun getActionData(list: MutableList<DataPointEntity>): String {
        val attributes: MutableList<TBAttribute> = mutableListOf()
        list.forEach { dataPoint ->
            if (!TextUtils.isEmpty(dataPoint.dataValue)) {
                // A dataValue that a numeric type cannot parse throws ParseException, and nothing
                // here catches it.
                val attribute: TBAttribute = TBAttribute.newTBAttribute(dataPoint.pointIndex, DataTypeEnum.getDataType(dataPoint.dataType), getTBAttributeValue(DataTypeEnum.getDataType(dataPoint.dataType), dataPoint.dataValue))
                attributes.add(attribute)
            }
        }
        return Gson().toJson(attributes).trim()
    }

    /**
     * Returns true as soon as one point has a non-empty value. An empty list returns false, which
     * matches an empty command from getActionData.
     */
    fun checkActionData(list: MutableList<DataPointEntity>): Boolean {
        var isNotNull = false
        for (dataValue in list) {
            if (!TextUtils.isEmpty(dataValue.dataValue)) {
                isNotNull = true
                break
            }
        }
        return isNotNull
    }

    /**
     * For each parsed attribute, every point whose pointIndex equals attribute.i gets the value.
     * The value is converted through its type and back to a string, so for INT "25.0" is stored as
     * "25". A blank command leaves the map unchanged.
     */
    fun filling(entity: TaskEntity, map: Map<String, DataPointEntity>) {
        if (!TextUtils.isEmpty(entity.command)) {
            //解析命令
            val ta: MutableList<TBAttribute> = Gson().fromJson(entity.command, AttributeListTypeToken().type)
            //给数据点列表赋值
            for (attribute in ta) {
                for (itemDp in map) {
                    if (attribute.i != null && itemDp.value.pointIndex == attribute.i) {
                        itemDp.value.dataValue = getTBAttributeValue(DataTypeEnum.getDataType(attribute.t), attribute.v.toString())
                                .toString()
                    }
                }
            }
        }
    }

    /**
     * In demo mode an empty JsonObject is posted at once, so the screen reacts as if the save
     * succeeded.
     */
    fun deviceTaskSave(entity: TaskEntity) {
        if (isDemo) {
            deviceTaskSaveLiveData.postValue(JsonObject())
            return
        }

        tbDevice?.let { tbDevice ->
            showLoading(true)
            TSmartApi.TSmartDevice()?.deviceTaskSave(tbDevice.gatewayUid, entity.cron, entity.command, 0,
                    DeviceTaskSaveCallback(deviceTaskSaveLiveData, this@TimingActivityVM, entity))
        }
    }

    /**
     * The result goes to deviceTaskSaveLiveData, the same target as deviceTaskSave, so one
     * observer handles both. In demo mode nothing is posted.
     */
    fun deviceTaskEdit(entity: TaskEntity) {
        if (isDemo) return

        showLoading(true)
        TSmartApi.TSmartDevice()?.deviceTaskEdit(entity.id, entity.cron, entity.command, 0, object : HttpUICallback<JsonObject>(deviceTaskSaveLiveData) {
            override fun onFailure(iHttpBaseTask: IHttpBaseTask?, code: Int, msg: String) {
                super.onFailure(iHttpBaseTask, code, msg)
                if (code == 200304) {
                    // 定时器已删除
                    deletedLiveData.postValue(true)
                }
            }
        })
    }

    /**
     * In demo mode nothing is posted to deviceTaskDeleteLiveData.
     */
    fun deviceTaskDelete(entity: TaskEntity) {
        if (isDemo) {
            return
        }

        showLoading(true)
        TSmartApi.TSmartDevice()?.deviceTaskDelete(entity.id, object : HttpUICallback<JsonObject>(deviceTaskDeleteLiveData) {})
    }

    /**
     * Unlike the task methods, this has no demo check and always sends the request.
     */
    fun addLinkageCondition(familyId: String, entity: LinkageConditionEntity) {
        showLoading(true)
        TSmartApi.TSmartSceneLinkage()?.addLinkageCondition(familyId, entity.uid, null, 1, 0, null, entity.inputValue, null, object : HttpUICallback<String>(addLinkageConditionLiveData) {})
    }

    /**
     * This handles code 200304 the same way as deviceTaskEdit, posting true to deletedLiveData.
     */
    fun editLinkageCondition(familyId: String, entity: LinkageConditionEntity) {
        showLoading(true)
        TSmartApi.TSmartSceneLinkage()?.editLinkageCondition(familyId, entity.id, 1, 0, null, entity.inputValue, null, object : HttpUICallback<JsonObject>(editLinkageConditionLiveData) {
            override fun onFailure(iHttpBaseTask: IHttpBaseTask?, code: Int, msg: String) {
                super.onFailure(iHttpBaseTask, code, msg)
                if (code == 200304) {
                    // 定时器已删除
                    deletedLiveData.postValue(true)
                }
            }
        })
    }

    /**
     * Converts the string form of a data point value into the boxed type that TBAttribute carries
     * for that data type. Numbers go through a Locale.ENGLISH NumberFormat, so a dot is the decimal
     * separator on any device, and a value it cannot parse throws ParseException. Unlisted
     * types keep the raw string.
     */
    private fun getTBAttributeValue(type: DataTypeEnum, v: String): Any {
        var value: Any = v
        when (type) {
            // Each unsigned-named type is stored in the next wider type (BYTE as Short, SHORT as
            // Int, INT as Long), while the signed types narrow. For example, "200" gives Short 200
            // as BYTE but wraps to Byte -56 as SIGNED_BYTE.
            DataTypeEnum.BYTE -> value = NumberFormat.getNumberInstance(Locale.ENGLISH).parse(v).toShort()
            DataTypeEnum.SIGNED_BYTE -> value = NumberFormat.getNumberInstance(Locale.ENGLISH).parse(v).toByte()
            DataTypeEnum.SHORT -> value = NumberFormat.getNumberInstance(Locale.ENGLISH).parse(v).toInt()
            DataTypeEnum.SIGNED_SHORT -> value = NumberFormat.getNumberInstance(Locale.ENGLISH).parse(v).toShort()
            DataTypeEnum.INT -> value = NumberFormat.getNumberInstance(Locale.ENGLISH).parse(v).toLong()
            DataTypeEnum.SIGNED_INT -> value = NumberFormat.getNumberInstance(Locale.ENGLISH).parse(v).toInt()
            DataTypeEnum.FLOAT -> value = NumberFormat.getNumberInstance(Locale.ENGLISH).parse(v).toFloat()
            // Only "true", in any letter case, gives true; every other string gives false.
            DataTypeEnum.BOOL -> value = v.toBoolean()
            else -> {
            }
        }
        return value
    }
}
