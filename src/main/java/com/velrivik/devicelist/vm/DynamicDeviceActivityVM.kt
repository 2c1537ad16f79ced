/*
 * Loads a product's data points, keeps the ones the view shows, and mirrors live device values
 * into them for the view. init creates a TBDevice, fetches the point list and registers as the
 * device's observer. Each update call from the device then refreshes the shared mUIList by point
 * index and reposts it. control goes the other way, turning a point's text value into a typed
 * attribute and passing it to the device.
 */
package com.velrivik.devicelist.vm

import androidx.lifecycle.MutableLiveData

import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpPageUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.lib.itv.DataTypeEnum
import com.velrivik.lib.itv.TBAttribute
import com.velrivik.tsmart.cloud.entity.DataPointEntity
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.interfaces.TSmartApi

import java.text.NumberFormat
import java.util.Locale
import java.util.Observable
import java.util.Observer

class DynamicDeviceActivityVM:BaseViewModel(),Observer {

    private lateinit var mTbDevice: TBDevice
    /**
     * The same list instance is posted on each change, so observers receive one object that is
     * mutated in place.
     */
    private val mUIList = ArrayList<DataPointEntity>()
    val updateDataLiveData = MutableLiveData<List<DataPointEntity>>()

    /**
     * 设备注册，并开启设备列表刷新
     */
    fun init(productId:String) {
        mTbDevice = TBDevice.newTBDevice()
        mTbDevice.productId = productId
        initUI()
        mTbDevice.addObserver(this@DynamicDeviceActivityVM)
    }

    /**
     * 初始化UI数据
     */
    private fun initUI() {
        showLoading(true)
        TSmartApi.TSmartDevice()?.appAllPointList(mTbDevice.productId,object :
                HttpPageUICallback<DataPointEntity>() {
            override fun onSuccess(iHttpBaseTask: IHttpBaseTask?, totalData: Int, data: MutableList<DataPointEntity>) {
                showLoading(false)
                data.apply {
                    // Only points with readType 0 and taskSwitch 1 are kept. Their values are
                    // cleared until a device update fills them.
                    val list = filter { (it.readType == 0 && it.taskSwitch == 1) }.toMutableList()
                    list.forEach {
                        if (it.dataPointEnums.size > 1) {
                            it.dataPointEnums.sortWith(DataPointEnumComparator())
                        }
                        it.dataValue = null
                    }
                    // Points are ordered by sortOne, with sortTwo breaking ties.
                    list.sortWith(compareBy(DataPointEntity::sortOne, DataPointEntity::sortTwo))
                    mUIList.clear()
                    mUIList.addAll(list)
                    updateDataLiveData.postValue(mUIList)
                }
            }
        })
    }

    /**
     * 数据更新，当服务器数据更新时，都会执行此函数
     */
    private fun updateData(){
        for (item in mTbDevice.pointDataMap) {
            for (entity in mUIList) {
                // Only the first entity with the same pointIndex takes the value, and device
                // points with no match are skipped. If the list has not loaded yet, the empty list
                // is posted.
                if (entity.pointIndex == (item.value.pointIndex)) {
                    entity.dataValue = item.value.getValue()
                    break
                }
            }
        }
        updateDataLiveData.postValue(mUIList)
    }

    /**
     * 刷新界面
     */
    override fun update(o: Observable?, arg: Any?) {
        updateData()
    }

    /**
     * 下发数据点控制
     */
    fun control(entity:DataPointEntity){
        val attributeMap = HashMap<String, TBAttribute>()
        // pointAttribute is the map key, falling back to pointName when it is null.
        val key = entity.pointAttribute ?: entity.pointName
        val id = entity.pointIndex
        val dataType = DataTypeEnum.getDataType(entity.dataType)
        val attribute = TBAttribute.newTBAttribute(
                id,
                DataTypeEnum.getDataType(entity.dataType),
                getTBAttributeValue(dataType,entity.dataValue)
        )
        attributeMap[key] = attribute
        mTbDevice.notifyDataPointUpdate(attributeMap)
    }

    /**
     * 取消设备注册，并关闭刷新
     */
    fun release(){
        // Guards against release being called when init never ran.
        if (::mTbDevice.isInitialized) {
            mTbDevice.deleteObserver(this)
        }
    }

    /**
     * 获取属性执行值
     */
    private fun getTBAttributeValue(type: DataTypeEnum, v:String):Any{
        var temp:Any = v
        when(type){
            // Unsigned types widen one step so that their range fits: BYTE becomes Short, SHORT
            // becomes Int and INT becomes Long. Values outside the target type wrap instead of
            // failing, so "300" as SIGNED_BYTE becomes 44, and "1.5" as SHORT becomes 1.
            DataTypeEnum.BYTE -> temp = NumberFormat.getNumberInstance(Locale.ENGLISH).parse(v).toShort()
            DataTypeEnum.SIGNED_BYTE -> temp = NumberFormat.getNumberInstance(Locale.ENGLISH).parse(v).toByte()
            DataTypeEnum.SHORT -> temp = NumberFormat.getNumberInstance(Locale.ENGLISH).parse(v).toInt()
            DataTypeEnum.SIGNED_SHORT -> temp = NumberFormat.getNumberInstance(Locale.ENGLISH).parse(v).toShort()
            DataTypeEnum.INT -> temp = NumberFormat.getNumberInstance(Locale.ENGLISH).parse(v).toLong()
            DataTypeEnum.SIGNED_INT -> temp = NumberFormat.getNumberInstance(Locale.ENGLISH).parse(v).toInt()
            // NumberFormat uses Locale.ENGLISH, so a dot is the decimal separator on any device,
            // and unparsable text throws ParseException.
            DataTypeEnum.FLOAT -> temp = NumberFormat.getNumberInstance(Locale.ENGLISH).parse(v).toFloat()
            // Any text other than true, in any letter case, gives false. Types not listed here
            // return the string unchanged.
            DataTypeEnum.BOOL -> temp = v.toBoolean()
            else -> {}
        }
        return temp
    }
}
