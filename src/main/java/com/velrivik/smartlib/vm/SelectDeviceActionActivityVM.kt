/*
 * ViewModel for a screen that picks values for a device's data points and saves them as a scene
 * action, a linkage action or a linkage condition. init stores the family and looks up the device
 * by uid. deviceDataPointDetail then loads the points, gives each point its enum entries, clears
 * its value and drops points that cannot be actions. The screen sets dataValue on the remaining
 * points, or filling restores them from a saved command. getActionData or getConditionData then
 * turns the chosen points into TBAttribute data, which the add and edit methods send through
 * TSmartApi, each reporting through an HttpUICallback bound to its own LiveData.
 */
package com.velrivik.smartlib.vm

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
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.LinkageActionEntity
import com.velrivik.tsmart.cloud.entity.SceneActionEntity
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.interfaces.TSmartApi
import java.text.NumberFormat
import java.util.Locale

class SelectDeviceActionActivityVM : BaseViewModel() {

    val deviceDataPointDetailLiveData: MutableLiveData<DataPointDetailEntity> = MutableLiveData()
    val addSceneActionLiveData: MutableLiveData<String> = MutableLiveData()
    val editSceneActionLiveData: MutableLiveData<JsonObject> = MutableLiveData()
    val addLinkageActionLiveData: MutableLiveData<String> = MutableLiveData()
    val editLinkageActionLiveData: MutableLiveData<JsonObject> = MutableLiveData()
    val addLinkageConditionLiveData: MutableLiveData<String> = MutableLiveData()
    val editLinkageConditionLiveData: MutableLiveData<JsonObject> = MutableLiveData()
    /**
     * Set to true only by the three edit methods, when their request fails with code 200304.
     */
    val deletedLiveData: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Set only by init. Reading it before init throws UninitializedPropertyAccessException, so
     * every add and edit method needs init to have run first.
     */
    private lateinit var mFamilyEntity: FamilyEntity
    /**
     * Null until init runs, or when no device matches the uid. Requests then pass a null device id
     * or uid instead of failing here.
     */
    private var mTBDevice: TBDevice? = null
    fun init(family: FamilyEntity, uid: String) {
        mFamilyEntity = family
        mTBDevice = TSmartApi.TSmartDevice()
            .getDeviceByDeviceUid(uid)
    }

    /**
     * Reshapes the response before the base onSuccess receives it, so whatever HttpUICallback does
     * with t sees only the filtered, value-cleared points.
     */
    fun deviceDataPointDetail() {
        showLoading(true)
        TSmartApi.TSmartDevice()
            ?.deviceDataPointDetail(mTBDevice?.deviceId, object :
                HttpUICallback<DataPointDetailEntity>(deviceDataPointDetailLiveData) {
                override fun onSuccess(
                    iHttpBaseTask: IHttpBaseTask,
                    t: DataPointDetailEntity
                ) {
                    if (t.pointMap != null) {
                        for ((_, value) in t.pointMap) {
                            // The response carries one flat enum list for all points. Filtering by
                            // pointIdx == pointIndex gives each point only its own entries.
                            value.dataPointEnums = t.dataPointEnums.filter {
                                it.pointIdx == value.pointIndex
                            }
                            val list = value.dataPointEnums
                            // Puts a point's entries in ascending entryValue order. Lists of zero
                            // or one entry are left as they are.
                            if (list.size > 1) {
                                list.sortBy { it.entryValue }
                            }
                            // Clearing every value means getActionData, getConditionData and
                            // checkActionData see no selection until the user picks values or
                            // filling restores them.
                            value.dataValue = null
                        }
                        // keep only the points that can be used as a task action
                        val collect = t.pointMap.filter {
                            // A point is kept only if all five tests pass. For example, readType
                            // 0, taskSwitch 1 and dataType 2 is kept, while the same point with
                            // dataType 8 is dropped.
                            it.value.readType == 0
                                    && it.value.taskSwitch == 1
                                    && it.value.dataType != 0
                                    && it.value.dataType != 8
                                    && it.value.dataType != 9
                        }
                        t.pointMap = collect
                    } else if (t.pointMap == null) {
                        // A missing map becomes an empty one, so callers can iterate pointMap
                        // without a null check.
                        t.pointMap = HashMap<String, DataPointEntity>()
                    }
                    super.onSuccess(iHttpBaseTask, t)
                }
            })
    }

    /**
     * Builds a JSON array with one TBAttribute for each point whose dataValue is non-empty,
     * holding its index, its type and its value converted by getTBAttributeValue. Points without a
     * value are skipped.
     */
    fun getActionData(list: ArrayList<DataPointEntity>): String {
        val tbAttributes = ArrayList<TBAttribute>()
        for (i in list) {
            if (!TextUtils.isEmpty(i.dataValue)) {
                val tbAttr = TBAttribute.newTBAttribute(
                    i.pointIndex, DataTypeEnum.getDataType(i.dataType),
                    getTBAttributeValue(
                        DataTypeEnum.getDataType(
                            i.dataType
                        ), i.dataValue
                    )
                )
                // For an enum point the label uses the name of the entry whose entryValue matches.
                // With pointAttribute "Mode", an entry "Cool" with entryValue "2", dataValue "2"
                // and no unit, n becomes "ModeCool".
                if (i.dataPointEnums.isNotEmpty()) {
                    i.dataPointEnums.forEach {
                        if (it.entryValue == i.dataValue) {
                            tbAttr.n = i.pointAttribute + it.entryName + (i.unit ?: "")
                        }
                    }
                } else if (i.maxValue > i.minValue) {
                    // A ranged point labels itself with the raw value. For example, "Temp", "26"
                    // and unit "C" give "Temp26C". If no enum entry matches and min equals max, n
                    // keeps whatever newTBAttribute set.
                    tbAttr.n = i.pointAttribute + i.dataValue + (i.unit ?: "")
                }
                tbAttributes.add(tbAttr)
            }
        }
        // With no selected points this yields "[]". That string is not empty, so the add and edit
        // methods' isEmpty check still sends it; checkActionData tells this case apart beforehand.
        val json = Gson().toJson(tbAttributes)
        return json.trim()
    }

    /**
     * Returns the attribute for the last point in list order that has a non-empty value, since
     * each match overwrites the one before. Returns null when no point has a value.
     */
    fun getConditionData(list: ArrayList<DataPointEntity>): TBAttribute? {
        var tbAttr: TBAttribute? = null
        for (i in list) {
            if (!TextUtils.isEmpty(i.dataValue)) {
                tbAttr = TBAttribute.newTBAttribute(
                    i.pointIndex, DataTypeEnum.getDataType(i.dataType),
                    getTBAttributeValue(
                        DataTypeEnum.getDataType(
                            i.dataType
                        ), i.dataValue
                    )
                )
                // The checks run in the opposite order from getActionData: a point with both a
                // range and enum entries gets the raw-value label here.
                if (i.maxValue > i.minValue) {
                    tbAttr.n = i.pointAttribute + i.dataValue + (i.unit ?: "")
                } else if (i.dataPointEnums.isNotEmpty()) {
                    i.dataPointEnums.forEach {
                        if (it.entryValue == i.dataValue) {
                            tbAttr.n = i.pointAttribute + it.entryName + (i.unit ?: "")
                        }
                    }
                }
            }
        }
        return tbAttr
    }

    /**
     * True as soon as any point has a non-null, non-empty dataValue. An empty list gives false.
     */
    fun checkActionData(list: ArrayList<DataPointEntity>): Boolean {
        for (i in list) {
            if (!TextUtils.isEmpty(i.dataValue)) {
                return true
            }
        }
        return false
    }

    /**
     * Parses the saved command back into TBAttributes and writes each value onto the point with
     * the same index, mutating the map's values in place. An empty command changes nothing, and
     * unmatched points keep their current value.
     */
    fun filling(entity: SceneActionEntity, map: Map<String, DataPointEntity>) {
        if (!TextUtils.isEmpty(entity.command)) {
            val type = object : TypeToken<List<TBAttribute>>() {}.type
            val list: List<TBAttribute> = Gson().fromJson(
                entity.command, type
            )
            for (i in list) {
                map.forEach {
                    // An attribute with a null i never matches, because the safe call yields null.
                    // Its value is then dropped.
                    if (it.value.pointIndex == i.i?.toInt()) {
                        // The value is run through getTBAttributeValue for the attribute's own
                        // type and turned back into text. A "26.0" read as SHORT therefore becomes
                        // "26", matching how the points store values.
                        it.value.dataValue =
                            getTBAttributeValue(
                                DataTypeEnum.getDataType(i.t),
                                i.v.toString()
                            ).toString()
                    }
                }
            }
        }
    }

    /**
     * Same restore logic as the SceneActionEntity overload, applied to a linkage action's command.
     */
    fun filling(entity: LinkageActionEntity, map: Map<String, DataPointEntity>) {
        if (!TextUtils.isEmpty(entity.command)) {
            val type = object : TypeToken<List<TBAttribute>>() {}.type
            val list: List<TBAttribute> = Gson().fromJson(
                entity.command, type
            )
            for (i in list) {
                map.forEach {
                    if (it.value.pointIndex == i.i?.toInt()) {
                        it.value.dataValue =
                            getTBAttributeValue(
                                DataTypeEnum.getDataType(i.t),
                                i.v.toString()
                            ).toString()
                    }
                }
            }
        }
    }

    fun addSceneAction(command: String) {
        // An empty command sends no request and shows no loading indicator.
        if (!TextUtils.isEmpty(command)) {
            showLoading(true)
            TSmartApi.TSmartSceneLinkage()?.apply {
                addSceneAction(
                    mFamilyEntity.id,
                    mTBDevice?.deviceUid,
                    null,
                    command,
                    null,
                    object : HttpUICallback<String>(addSceneActionLiveData) { }
                )
            }
        }
    }

    fun editSceneAction(id: String, command: String) {
        if (!TextUtils.isEmpty(command)) {
            showLoading(true)
            TSmartApi.TSmartSceneLinkage()?.apply {
                editSceneAction(
                    mFamilyEntity.id,
                    id,
                    command,
                    null,
                    object : HttpUICallback<JsonObject>(editSceneActionLiveData) {
                        // The base failure handling runs first; the deletion signal is posted only
                        // afterwards.
                        override fun onFailure(iHttpBaseTask: IHttpBaseTask?, code: Int, msg: String) {
                            super.onFailure(iHttpBaseTask, code, msg)
                            // the edited item no longer exists
                            if (code == 200304) {
                                deletedLiveData.postValue(true)
                            }
                        }
                    }
                )
            }
        }
    }

    fun addLinkageAction(command: String) {
        if (!TextUtils.isEmpty(command)) {
            showLoading(true)
            TSmartApi.TSmartSceneLinkage()?.apply {
                addLinkageAction(
                    mFamilyEntity.id,
                    0,
                    mTBDevice?.deviceUid,
                    null,
                    command,
                    null,
                    null,
                    object : HttpUICallback<String>(addLinkageActionLiveData) { }
                )
            }
        }
    }

    fun editLinkageAction(actionId: String, command: String) {
        if (!TextUtils.isEmpty(command)) {
            showLoading(true)
            TSmartApi.TSmartSceneLinkage()?.apply {
                editLinkageAction(
                    mFamilyEntity.id,
                    0,
                    actionId,
                    command,
                    null,
                    null,
                    object : HttpUICallback<JsonObject>(editLinkageActionLiveData) {
                        override fun onFailure(iHttpBaseTask: IHttpBaseTask?, code: Int, msg: String) {
                            super.onFailure(iHttpBaseTask, code, msg)
                            if (code == 200304) {
                                deletedLiveData.postValue(true)
                            }
                        }
                    }
                )
            }
        }
    }

    /**
     * Unlike the action methods there is no empty check, so a request is sent for any inputValue,
     * including an empty one.
     */
    fun addLinkageCondition(
        compareType: Int,
        inputIndex: Int,
        inputValue: String,
        indexInfo: String
    ) {
        showLoading(true)
        TSmartApi.TSmartSceneLinkage()?.apply {
            addLinkageCondition(
                mFamilyEntity.id,
                mTBDevice?.deviceUid,
                null,
                0,
                compareType,
                inputIndex,
                inputValue,
                indexInfo,
                object : HttpUICallback<String>(addLinkageConditionLiveData) { }
            )
        }
    }

    fun editLinkageCondition(
        conditionId: String,
        compareType: Int,
        inputIndex: Int,
        inputValue: String,
        indexInfo: String
    ) {
        showLoading(true)
        TSmartApi.TSmartSceneLinkage()?.apply {
            editLinkageCondition(
                mFamilyEntity.id,
                conditionId,
                0,
                compareType,
                inputIndex,
                inputValue,
                indexInfo,
                object : HttpUICallback<JsonObject>(editLinkageConditionLiveData) {
                    override fun onFailure(iHttpBaseTask: IHttpBaseTask?, code: Int, msg: String) {
                        super.onFailure(iHttpBaseTask, code, msg)
                        if (code == 200304) {
                            deletedLiveData.postValue(true)
                        }
                    }
                }
            )
        }
    }

    /**
     * Widens each unsigned type to the next larger signed type so its full range fits: BYTE
     * becomes Short (0..255), SHORT becomes Int, INT becomes Long. Signed types map one size down
     * from the naive choice. The US-locale number format reads "." as the decimal point and parses
     * "1,234" as 1234. Non-numeric input makes parse throw ParseException. Types not listed, such
     * as strings, pass through unchanged.
     */
    private fun getTBAttributeValue(type: DataTypeEnum, value: String): Any {
        var attributeValue: Any = value
        when (type) {
            DataTypeEnum.BYTE -> {
                // parse returns a Long or a Double, which is then narrowed, so "2.5" becomes 2.
                attributeValue = NumberFormat.getNumberInstance(Locale.US).parse(value).toShort()
            }
            DataTypeEnum.SIGNED_BYTE -> {
                // Narrowing wraps values that do not fit a byte: "300" becomes 44, since 300 - 256
                // = 44.
                attributeValue = NumberFormat.getNumberInstance(Locale.US).parse(value).toByte()
            }
            DataTypeEnum.SHORT -> {
                attributeValue = NumberFormat.getNumberInstance(Locale.US).parse(value).toInt()
            }
            DataTypeEnum.SIGNED_SHORT -> {
                attributeValue = NumberFormat.getNumberInstance(Locale.US).parse(value).toShort()
            }
            DataTypeEnum.INT -> {
                attributeValue = NumberFormat.getNumberInstance(Locale.US).parse(value).toLong()
            }
            DataTypeEnum.SIGNED_INT -> {
                attributeValue = NumberFormat.getNumberInstance(Locale.US).parse(value).toInt()
            }
            DataTypeEnum.FLOAT -> {
                attributeValue = NumberFormat.getNumberInstance(Locale.US).parse(value).toFloat()
            }
            DataTypeEnum.BOOL -> {
                // Gives true only for "true" in any letter case. Every other string, including
                // "1", gives false without throwing.
                attributeValue = java.lang.Boolean.parseBoolean(value)
            }
            else -> {
            }
        }
        return attributeValue
    }
}
