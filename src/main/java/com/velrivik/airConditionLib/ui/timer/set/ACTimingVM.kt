/*
 * Backs a screen that builds a timed task or linkage condition for one device and sends it to the
 * cloud. init looks up the device and loads its data points, keeping only the ones a task can set.
 * The screen fills in values, then checkActionData and getActionData turn them into a JSON
 * command, and filling does the reverse when an existing task is loaded. Each save, edit or delete
 * request hands its result to a LiveData through HttpUICallback. init must run first, because the
 * detail load and deviceTaskSave both need tbDevice.
 */
package com.velrivik.airConditionLib.ui.timer.set

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.lib.itv.DataTypeEnum
import com.velrivik.lib.itv.TBAttribute
import com.velrivik.tsmart.cloud.entity.DataPointDetailEntity
import com.velrivik.tsmart.cloud.entity.DataPointEntity
import com.velrivik.tsmart.cloud.entity.DataPointEnumEntity
import com.velrivik.tsmart.cloud.entity.LinkageConditionEntity
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.cloud.entity.TaskEntity
import com.velrivik.tsmart.interfaces.TSmartApi
import java.text.NumberFormat
import java.util.Comparator
import java.util.HashMap
import java.util.Locale

class ACTimingVM : BaseViewModel() {

    /**
     * Stays null until init runs, and also if the device lookup returns nothing; while it is null,
     * deviceDataPointDetail and deviceTaskSave do nothing.
     */
    private var tbDevice: TBDevice? = null

    private var mProductId: String? = null

    val updateDataLiveData = MutableLiveData<MutableList<DataPointEntity>>()

    //获取设备详情数据
    val deviceDataPointDetailLiveData = MutableLiveData<DataPointDetailEntity>()

    //保存定时任务
    val deviceTaskSaveLiveData = MutableLiveData<JsonObject>()

    //删除定时任务
    val deviceTaskDeleteLiveData = MutableLiveData<JsonObject>()

    //添加联动条件
    val addLinkageConditionLiveData = MutableLiveData<String>()

    //编辑联动条件
    val editLinkageConditionLiveData = MutableLiveData<JsonObject>()

    //已删除
    val deletedLiveData = MutableLiveData<Boolean>()

    /**
     * The device is looked up before the detail request because deviceDataPointDetail reads
     * tbDevice.
     */
    fun init(deviceId: String, productId: String?) {
        tbDevice = TSmartApi.TSmartDevice()?.getDeviceByDeviceId(deviceId)
        mProductId = productId
        deviceDataPointDetail()
    }

    /**
     * Returns 24 zero-padded strings from "00" to "23", so 7 becomes "07"; Locale.ENGLISH keeps
     * the digits ASCII on any device.
     */
    fun getMinutes(): MutableList<String> {
        val list = mutableListOf<String>()
        for (i in 0..23) {
            list.add(String.format(Locale.ENGLISH, "%02d", i))
        }
        return list
    }

    /**
     * Returns 60 zero-padded strings from "00" to "59".
     */
    fun getSeconds(): MutableList<String> {
        val list = mutableListOf<String>()
        for (i in 0..59) {
            list.add(String.format(Locale.ENGLISH, "%02d", i))
        }
        return list
    }

    /*设备数据点详情*/
    private fun deviceDataPointDetail() {
        tbDevice?.let {
            showLoading(true)
            TSmartApi.TSmartDevice()?.deviceDataPointDetail(it.deviceId, object :
                HttpUICallback<DataPointDetailEntity>(deviceDataPointDetailLiveData) {
                override fun onSuccess(task: IHttpBaseTask, body: DataPointDetailEntity) {
                    // A null map is replaced with an empty HashMap, so the body passed on never
                    // carries a null pointMap.
                    if (body.pointMap != null) {
                        //为每个数据点关联其枚举值并按sort排序，清空数据值
                        body.pointMap.forEach { it1 ->
                            it1.value.dataPointEnums = body.dataPointEnums.filter {
                                it.pointIdx == it1.value.pointIndex
                            }.toMutableList()
                            // Sorting only runs when a point has two or more enum entries; lists
                            // of zero or one are already in order.
                            if (it1.value.dataPointEnums.size > 1) {
                                it1.value.dataPointEnums.sortWith(object :
                                    Comparator<DataPointEnumEntity> {
                                    override fun compare(
                                        o1: DataPointEnumEntity,
                                        o2: DataPointEnumEntity
                                    ): Int {
                                        return compareValues(o1.sort, o2.sort)
                                    }
                                })
                            }
                            // Clearing the value means only the values set afterwards by the
                            // screen or by filling count in checkActionData and getActionData.
                            it1.value.dataValue = null
                        }
                        //筛选出可控制（readType == 0，taskSwitch == 1）且dataType不为0、8、9的数据
                        body.pointMap = body.pointMap.filter {
                            it.value.readType == 0 && it.value.taskSwitch == 1 && it.value.dataType != 0 && it.value.dataType != 8 && it.value.dataType != 9
                        }
                    } else if (body.pointMap == null) {
                        body.pointMap = HashMap()
                    }
                    // Runs after the map is prepared and filtered, so the base callback receives
                    // the finished body.
                    super.onSuccess(task, body)
                }
            })
        }
    }

    /**
     * Points with an empty dataValue are skipped. Each other point becomes a TBAttribute built
     * from its pointIndex, its type and its converted value, so a BYTE point holding "200" is
     * stored as Short 200. With no values set, the result is "[]".
     */
    fun getActionData(list: MutableList<DataPointEntity>): String {
        val tbStringList = mutableListOf<TBAttribute>()
        list.forEach {
            if (!TextUtils.isEmpty(it.dataValue)) {
                tbStringList.add(
                    TBAttribute.newTBAttribute(
                        it.pointIndex,
                        DataTypeEnum.getDataType(it.dataType),
                        getTBAttributeValue(DataTypeEnum.getDataType(it.dataType), it.dataValue)
                    )
                )
            }
        }
        return Gson().toJson(tbStringList).trim()
    }

    /**
     * Returns true as soon as one point has a non-empty value; an empty list or all-empty values
     * give false.
     */
    fun checkActionData(list: MutableList<DataPointEntity>): Boolean {
        list.forEach {
            if (!TextUtils.isEmpty(it.dataValue)) {
                return true
            }
        }
        return false
    }

    /**
     * Reverses getActionData: the command JSON is parsed into TBAttributes, and each one writes
     * its value into every map entry whose pointIndex equals its i. A blank command leaves the map
     * unchanged, and entries with no matching attribute keep their current value.
     */
    fun filling(entity: TaskEntity, map: Map<String, DataPointEntity>) {
        if (!TextUtils.isEmpty(entity.command)) {
            val listType = object : TypeToken<List<TBAttribute>>() {}.type
            val commandList: List<TBAttribute> = Gson().fromJson(entity.command, listType)
            commandList.forEach {
                for (mutableEntry in map) {
                    if (mutableEntry.value.pointIndex == it.i) {
                        // The value is run through getTBAttributeValue and back to a string, so it
                        // takes the form the type parser gives.
                        mutableEntry.value.dataValue =
                            getTBAttributeValue(DataTypeEnum.getDataType(it.t), it.v.toString()).toString()
                    }
                }
            }
        }
    }

    /*保存定时*/
    fun deviceTaskSave(entity: TaskEntity) {
        // The request is sent with the gateway uid, not the device id, and the 0 is passed as
        // given.
        tbDevice?.let {
            showLoading(true)
            TSmartApi.TSmartDevice()?.deviceTaskSave(
                it.gatewayUid,
                entity.cron,
                entity.command,
                0,
                object : HttpUICallback<JsonObject>(deviceTaskSaveLiveData) {}
            )
        }
    }

    /*编辑定时*/
    fun deviceTaskEdit(entity: TaskEntity) {
        // Needs only entity.id, not tbDevice. It posts to the same LiveData as deviceTaskSave, so
        // a save observer also sees edit results.
        showLoading(true)
        TSmartApi.TSmartDevice()?.deviceTaskEdit(entity.id, entity.cron, entity.command, 0,
            object : HttpUICallback<JsonObject>(deviceTaskSaveLiveData) {
                override fun onFailure(task: IHttpBaseTask?, status: Int, msg: String) {
                    super.onFailure(task, status, msg)
                    // The base failure handling runs first; only a failure status of 200304 also
                    // raises deletedLiveData.
                    if (status == 200304) {
                        deletedLiveData.postValue(true)
                    }
                }
            })
    }

    /*删除定时*/
    fun deviceTaskDelete(entity: TaskEntity) {
        // The result goes to deviceTaskDeleteLiveData, apart from the save and edit results.
        showLoading(true)
        TSmartApi.TSmartDevice()?.deviceTaskDelete(entity.id,
            object : HttpUICallback<JsonObject>(deviceTaskDeleteLiveData) {})
    }

    fun addLinkageCondition(familyId: String, entity: LinkageConditionEntity) {
        showLoading(true)
        // Only the uid and inputValue come from the entity; the other arguments are fixed literals
        // or null.
        TSmartApi.TSmartSceneLinkage()?.addLinkageCondition(
            familyId,
            entity.uid,
            null,
            1,
            0,
            null,
            entity.inputValue,
            null,
            object : HttpUICallback<String>(addLinkageConditionLiveData) {})
    }

    fun editLinkageCondition(familyId: String, entity: LinkageConditionEntity) {
        showLoading(true)
        // Uses the condition's id in place of the uid that add sends.
        TSmartApi.TSmartSceneLinkage()?.editLinkageCondition(familyId, entity.id, 1, 0,
            null, entity.inputValue, null,
            object : HttpUICallback<JsonObject>(editLinkageConditionLiveData) {
                override fun onFailure(task: IHttpBaseTask?, status: Int, msg: String) {
                    super.onFailure(task, status, msg)
                    // Same rule as deviceTaskEdit: only status 200304 also raises deletedLiveData.
                    if (status == 200304) {
                        deletedLiveData.postValue(true)
                    }
                }
            })
    }

    /**
     * Widens each unsigned type one step so its full range fits in a signed Kotlin type: BYTE
     * becomes Short, SHORT becomes Int, INT becomes Long. For example, BYTE "200" gives Short 200,
     * which a Byte could not hold. Signed types keep their own width. NumberFormat uses
     * Locale.ENGLISH, so a dot is always read as the decimal separator on any device.
     */
    private fun getTBAttributeValue(type: DataTypeEnum, v: String): Any {
        return when (type) {
            // NumberFormat returns a Double for "12.5", and the narrowing drops the fraction,
            // giving 12.
            DataTypeEnum.BYTE -> NumberFormat.getNumberInstance(Locale.ENGLISH).parse(v).toShort()
            DataTypeEnum.SIGNED_BYTE -> NumberFormat.getNumberInstance(Locale.ENGLISH).parse(v).toByte()
            DataTypeEnum.SHORT -> NumberFormat.getNumberInstance(Locale.ENGLISH).parse(v).toInt()
            DataTypeEnum.SIGNED_SHORT -> NumberFormat.getNumberInstance(Locale.ENGLISH).parse(v).toShort()
            DataTypeEnum.INT -> NumberFormat.getNumberInstance(Locale.ENGLISH).parse(v).toLong()
            DataTypeEnum.SIGNED_INT -> NumberFormat.getNumberInstance(Locale.ENGLISH).parse(v).toInt()
            DataTypeEnum.FLOAT -> NumberFormat.getNumberInstance(Locale.ENGLISH).parse(v).toFloat()
            // Any text other than "true", in any letter case, gives false; types without a branch
            // return the string as it is.
            DataTypeEnum.BOOL -> v.toBoolean()
            else -> v
        }
    }
}
