/*
 * Connects a React Native screen to one device's data points, using Bluetooth when the device's
 * lineType is 6 and MQTT otherwise. subscribeDP looks the device up, stores it in mTBDevice, and
 * then either sets up BLE scan, connect and receive callbacks or registers an MQTT online-status
 * callback and subscribes to the device's topic. unSubscribeDP undoes whichever path mTBDevice
 * selects. Incoming values from BLE packages (blePackageCallback) and from MQTT (the callback set
 * in init) are reshaped into the same "DPUpdateEvent" array of {mac, cmd, command} maps for JS.
 * sendDP goes the other way, turning JS maps into TBAttribute lists and either packing them for
 * BLE or handing them to MQTT; it does nothing until subscribeDP has set mTBDevice.
 */
package com.velrivik.lib.rn.react

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velrivik.lib.ble.BleManager
import com.velrivik.lib.ble.callbacks.BleConnectChangeCallback
import com.velrivik.lib.ble.callbacks.BleReceiveDataCallback
import com.velrivik.lib.ble.callbacks.BleScanCallback
import com.velrivik.lib.ble.entity.BleData
import com.velrivik.lib.ble.entity.BleDevice
import com.velrivik.lib.ble.entity.ParsedUuid
import com.velrivik.lib.ble.util.BleBaseUtil
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.lib.itv.DataTypeEnum
import com.velrivik.lib.itv.ITVTools
import com.velrivik.lib.itv.TBAttribute
import com.velrivik.lib.rn.IReactModule
import com.velrivik.lib.rn.entity.BleEntity
import com.velrivik.lib.rn.entity.BlePackage
import com.velrivik.lib.rn.network.ConnectiveBroadcastReceiver
import com.velrivik.lib.rn.utils.BlePackageUtil
import com.velrivik.tsmart.AppMqtt
import com.velrivik.tsmart.cloud.entity.PanelInfoEntity
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.cloud.entity.TBUser
import com.velrivik.tsmart.entity.DeviceOnlineStatus
import com.velrivik.tsmart.entity.MqttData
import com.velrivik.tsmart.entity.MqttDataRec
import com.velrivik.tsmart.entity.MqttResponse
import com.velrivik.tsmart.interfaces.DeviceAttribueUpdateCallback
import com.velrivik.tsmart.interfaces.DeviceOnlineStatusCallback
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.utils.MyLogger
import org.json.JSONObject
import java.util.ArrayList
import kotlin.text.Charsets

/**
 * MQTT data-point updates reach JS only after init has installed its attribute callback, while BLE
 * updates depend only on subscribeDP.
 */
class RNNetworkModule(private val mContext: ReactApplicationContext) : ReactContextBaseJavaModule(mContext), IReactModule {

    /**
     * The device chosen by the last successful subscribeDP. Its lineType picks the transport in
     * sendDP and unSubscribeDP, and its pointDataMap turns BLE point indices into keys.
     * unSubscribeDP leaves it set.
     */
    private var mTBDevice: TBDevice? = null
    private val mGson = Gson()
    /**
     * Assigned and read only inside registerReceiver, after the null check on
     * connectiveBroadcastReceiver.
     */
    private lateinit var connectiveIntentFilter: IntentFilter
    /**
     * Non-null exactly while a receiver is registered, so repeated register or unregister calls
     * act only once.
     */
    private var connectiveBroadcastReceiver: ConnectiveBroadcastReceiver? = null
    /**
     * Held in a field so unSubscribeDP can unregister this same instance. Only entries whose
     * deviceId matches the subscribed device are forwarded, and each match produces its own event.
     */
    private val mDeviceOnlineStatusCallback = object : DeviceOnlineStatusCallback {
        override fun onlineStatusChange(list: List<DeviceOnlineStatus>?) {
            if (mTBDevice != null && list != null) {
                for (deviceOnlineStatus in list) {
                    if (deviceOnlineStatus.deviceId == mTBDevice?.deviceId) {
                        onDeviceStatusUpdateEvent(deviceOnlineStatus.deviceId, deviceOnlineStatus.online)
                    }
                }
            }
        }
    }
    /**
     * Held in a field so that the same object is registered in subscribeDP and unregistered in
     * unSubscribeDP.
     */
    private val blePackageCallback = object : BlePackageUtil.BlePackageCallback {
        override fun onPackage(blePackage: BlePackage) {
            // packages with flag 128 are acknowledged to the device
            if (blePackage.flag == 128) {
                val bleData = BleData()
                bleData.uuidServices = BlePackageUtil.UUID_SERVICE
                bleData.uuidCharacteristic = BlePackageUtil.UUID_WRITE
                // The acknowledgement bytes are built from the received package itself and go out
                // on the same service and write characteristic used by sendDP.
                bleData.data = BlePackageUtil.instance.onPackingAck(blePackage)
                BleManager.instance().send(bleData)
            }
            // Points are parsed and the ack is sent before mTBDevice is checked, so an ack still
            // goes out when no device is stored; only the JS event is skipped.
            val points = ITVTools.getPoints(blePackage.payload)
            mTBDevice?.run {
                val array = WritableNativeArray()
                val subMap = WritableNativeMap()
                subMap.putString("mac", extAddr)
                // The BLE path always reports cmd 98, while the MQTT path in init copies cmd from
                // each record.
                subMap.putInt("cmd", 98)
                val command = WritableNativeMap()
                for (point in points) {
                    val map = WritableNativeMap()
                    map.putInt("i", point.i)
                    map.putInt("t", point.t)
                    // The value is sent as a string whatever its type t, so JS reads "v" the same
                    // way on both transports.
                    map.putString("v", point.v.toString())
                    // An index missing from pointDataMap gives the key "", so several unknown
                    // points share one key and the later point overwrites the earlier one.
                    command.putMap(getDataPointKey(this, point.i), map)
                }
                subMap.putMap("command", command)
                array.pushMap(subMap)
                // Always a one-element array, the same shape the MQTT path emits, so JS can handle
                // both with one listener.
                mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                    .emit("DPUpdateEvent", array)
            }
        }
    }

    override fun getName(): String {
        return "RNNetworkModule"
    }

    /**
     * Nothing is torn down here; subscriptions and the connectivity receiver are released only
     * through unSubscribeDP and unRegisterReceiver.
     */
    override fun release() {

    }

    override fun init(context: Context) {
        AppMqtt.instance().setDeviceAttributeUpdateCallback(object : DeviceAttribueUpdateCallback {
            override fun onDeviceAttributeUpdate(rsp: MqttResponse<List<MqttDataRec>>) {
                // Messages are dropped unless their uid equals the subscribed device's deviceUid.
                if (mTBDevice?.deviceUid == rsp.common.uid) {
                    val array = WritableNativeArray()
                    // Each record becomes one map, so a single event can carry several records,
                    // unlike the BLE path.
                    for (dataRec in rsp.data) {
                        val subMap = WritableNativeMap()
                        subMap.putString("mac", dataRec.mac)
                        subMap.putInt("cmd", dataRec.cmd)
                        val command = WritableNativeMap()
                        for (dp in dataRec.command) {
                            val map = WritableNativeMap()
                            map.putInt("i", dp.value.i)
                            map.putInt("t", dp.value.t)
                            map.putString("v", dp.value.v.toString())
                            // Keys are taken from the MQTT message as they are, while the BLE path
                            // has to look them up through getDataPointKey.
                            command.putMap(dp.key, map)
                        }
                        subMap.putMap("command", command)
                        array.pushMap(subMap)
                    }
                    mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit("DPUpdateEvent", array)
                }
            }
        })
    }

    @ReactMethod
    fun requestToken(force: Boolean, callback: Callback) {
        // Without force, the cached token is returned at once with code 0, or "" when there is no
        // user or token.
        if (!force) {
            callback.invoke(0, TSmartApi.TSmartUser()?.token ?: "")
        } else {
            // When TSmartUser() is null, the ?. skips the login and callback is never invoked.
            TSmartApi.TSmartUser()?.appTokenLogin(object : HttpFormatCallback<TBUser>() {
                override fun onSuccess(action: IHttpBaseTask?, data: TBUser?) {
                    // The token is read back from TSmartUser() after the login rather than taken
                    // from data.
                    callback.invoke(0, TSmartApi.TSmartUser()?.token ?: "")
                }

                override fun onFailure(action: IHttpBaseTask?, code: Int, message: String?) {
                    // A failure reports (code, message) through the same callback, so JS tells the
                    // two apart by the first argument being non-zero.
                    callback.invoke(code, message)
                }
            })
        }
    }

    @ReactMethod
    fun requestDeviceInfo(productId: String, deviceId: String?, callback: Callback) {
        // A null or empty deviceId selects the panel-info-only branch below.
        if (!TextUtils.isEmpty(deviceId)) {
            // Two chained requests, panel info and then device info. The callback runs once,
            // either with (0, panelJson, deviceJson) or with the code and message of whichever
            // request failed first.
            TSmartApi.TSmartDevice()?.getPanelSelectedInfoNonPreview(productId, object : HttpFormatCallback<PanelInfoEntity>() {
                override fun onSuccess(action: IHttpBaseTask?, data: PanelInfoEntity?) {
                    // The raw response body is parsed again and its "data" object is passed on as
                    // a string; the typed data parameter is unused, and a missing "data" gives
                    // null.
                    val str = JSONObject(action?.resultContent ?: "{}").optJSONObject("data")?.toString()
                    TSmartApi.TSmartDevice()?.getDeviceInfo_210(deviceId, object : HttpFormatCallback<TBDevice>() {
                        override fun onSuccess(task: IHttpBaseTask?, data: TBDevice?) {
                            val str2 = JSONObject(task?.resultContent ?: "{}").optJSONObject("data")?.toString()
                            callback.invoke(0, str, str2)
                        }

                        override fun onFailure(task: IHttpBaseTask?, code: Int, message: String?) {
                            callback.invoke(code, message)
                        }
                    })
                }

                override fun onFailure(action: IHttpBaseTask?, code: Int, message: String?) {
                    callback.invoke(code, message)
                }
            })
        } else {
            TSmartApi.TSmartDevice()?.getPanelSelectedInfo(productId, object : HttpFormatCallback<PanelInfoEntity>() {
                override fun onSuccess(action: IHttpBaseTask?, data: PanelInfoEntity?) {
                    val str = JSONObject(action?.resultContent ?: "{}").optJSONObject("data")?.toString()
                    // The third argument is null, so JS gets the same argument count as in the
                    // branch with a deviceId.
                    callback.invoke(0, str, null)
                }

                override fun onFailure(action: IHttpBaseTask?, code: Int, message: String?) {
                    callback.invoke(code, message)
                }
            })
        }
    }

    @ReactMethod
    fun subscribeDP(productId: String, uid: String) {
        // line type 6 is a Bluetooth device, everything else goes through MQTT
        if (mTBDevice != null && mTBDevice?.lineType != 6) {
            // A previous MQTT device is unsubscribed before switching. A previous BLE device is
            // not disconnected by this check.
            unSubscribeDP()
        }
        // An unknown uid leaves everything unchanged, including the previous mTBDevice.
        TSmartApi.TSmartDevice()?.getDeviceByDeviceUid(uid)?.run {
            mTBDevice = this
            if (lineType == 6) {
                BlePackageUtil.instance.registerBlePackageCallback(blePackageCallback)
                BleManager.instance().init(mContext)
                // This loading broadcast is dismissed by onDeviceStatusUpdateEvent, which every
                // connect, scan error or unmatched scan end eventually calls.
                mContext.sendBroadcast(Intent("ACTION_RN_SHOW_LOADINGL_ACTIVITY"))
                BleManager.instance().startScan(10)
                BleManager.instance().setBleScanCallback(object : BleScanCallback {
                    // Records the match so that onBleScanFinish can tell a found device from a
                    // scan that ended without one.
                    var bleDevice: BleDevice? = null
                    override fun onBleScan(device: BleDevice?) {
                        if (device != null) {
                            val bleEntity = onParseData(BleBaseUtil.parseData(device.scanRecord))
                            // The device is matched by comparing extAddr with the MAC decoded from
                            // the advertisement, ignoring case. Scanning stops on the first match,
                            // before connecting.
                            if (extAddr.equals(bleEntity?.mac, true)) {
                                bleDevice = device
                                BleManager.instance().stopScan()
                                BleManager.instance().connect(false, device, 10)
                            }
                        }
                    }

                    override fun onBleScanError(errMsg: String?) {
                        // A scan error and a scan that ends without a match both report status 0,
                        // which also closes the loading screen.
                        onDeviceStatusUpdateEvent(deviceId, 0)
                    }

                    override fun onBleScanFinish() {
                        if (bleDevice == null) {
                            onDeviceStatusUpdateEvent(deviceId, 0)
                        }
                    }
                })
                BleManager.instance().setBleConnectChangeCallback(object : BleConnectChangeCallback {
                    override fun onConnectChange(state: Int) {
                        var status = 0
                        // Only state 1 counts as connected; every other state reports status 0.
                        if (state == 1) {
                            val gattCharacteristic = BleManager.instance().getGattCharacteristic(BlePackageUtil.UUID_SERVICE, BlePackageUtil.UUID_NOTIFY)
                            BleManager.instance().setCharacteristicNotification(gattCharacteristic, true, true)
                            // Handler() posts to the calling thread's Looper. The 1000 ms delay
                            // separates enabling notifications from sending packet 130 with an
                            // empty payload, while status 1 is emitted right away, before that
                            // send.
                            Handler().postDelayed(Runnable {
                                val bleData = BleData()
                                bleData.uuidServices = BlePackageUtil.UUID_SERVICE
                                bleData.uuidCharacteristic = BlePackageUtil.UUID_WRITE
                                bleData.data = BlePackageUtil.instance.onPacking(130, byteArrayOf())
                                BleManager.instance().send(bleData)
                            }, 1000)
                            status = 1
                        }
                        onDeviceStatusUpdateEvent(deviceId, status)
                    }
                })
                BleManager.instance().setBleReceiveDataCallback(object : BleReceiveDataCallback {
                    override fun onBleReceive(bleData: BleData) {
                        // The raw notification bytes are handed to BlePackageUtil, where
                        // blePackageCallback was registered above as a listener.
                        BlePackageUtil.instance.onParsePackage(bleData.data)
                    }
                })
            } else {
                AppMqtt.instance().registerOnlineStatusCallback(mDeviceOnlineStatusCallback)
                AppMqtt.instance().subscribeDeviceDataTopic(productId, uid, 0)
            }
        }
    }

    /**
     * Used by both transports. It emits a one-element array of {status, deviceId}, and every call
     * also broadcasts the dismiss-loading intent, MQTT online changes included.
     */
    internal fun onDeviceStatusUpdateEvent(deviceId: String, status: Int) {
        val array = WritableNativeArray()
        val map = WritableNativeMap()
        map.putInt("status", status)
        map.putString("deviceId", deviceId)
        array.pushMap(map)
        Log.i(RNNetworkModule::class.java.simpleName, "onDeviceStatusUpdateEvent----------" + array.toString())
        mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit("DeviceStatusUpdateEvent", array)
        mContext.sendBroadcast(Intent("ACTION_RN_DISMISS_LOADING_ACTIVITY"))
    }

    /**
     * Returns an entity only for advertisements whose local name starts with "T-Smart_" and whose
     * head decodes to "TB"; otherwise it returns null.
     */
    internal fun onParseData(parseData: ParsedUuid): BleEntity? {
        if (!TextUtils.isEmpty(parseData.localName) && parseData.localName.startsWith("T-Smart_")) {
            // manufacturer data: 2-byte head, product code, 6-byte MAC at the end
            val manufacturer: ByteArray? = parseData.manufacturer
            // Needs at least 12 bytes. With exactly 12, bytes 0-1 are the head, 2-5 the product
            // code and 6-11 the MAC.
            if (manufacturer == null || manufacturer.size < 2 + 4 + 6) {
                return null
            }
            val head = ByteArray(2)
            System.arraycopy(parseData.manufacturer, 0, head, 0, head.size)
            val mac = ByteArray(6)
            System.arraycopy(parseData.manufacturer, parseData.manufacturer.size - 6, mac, 0, mac.size)
            // data covers everything between the head and the MAC, but only its first four bytes
            // are read.
            val data = ByteArray(parseData.manufacturer.size - 2 - 6)
            System.arraycopy(parseData.manufacturer, 2, data, 0, data.size)
            val bleEntity = BleEntity()
            bleEntity.bluetoothName = parseData.localName
            bleEntity.head = String(head, Charsets.UTF_8)
            // Big-endian packing, so bytes 00 00 01 02 give "258". A first byte of 0x80 or more
            // makes the Int negative; for example, 80 00 00 00 gives "-2147483648".
            bleEntity.productCode = ((data[0].toInt() and 0xff) shl 24 or (data[1].toInt() and 0xff shl 16)
                    or (data[2].toInt() and 0xff shl 8) or (data[3].toInt() and 0xff)).toString()
            // Lower-case hex, which the case-insensitive comparison in subscribeDP matches against
            // extAddr.
            bleEntity.mac = BleBaseUtil.bytes2HexString(mac).toLowerCase()
            // The entity is built before the head is checked, and is thrown away if the head is
            // not "TB".
            if (bleEntity.head == "TB") {
                return bleEntity
            }
        }
        return null
    }

    @ReactMethod
    fun subscribeDeviceStatus(deviceId: String) {
        // Each call registers a new anonymous listener, which unSubscribeDP does not remove
        // because it unregisters only mDeviceOnlineStatusCallback. It emits "DeviceStatusEvent"
        // with a Boolean, not the status-map array.
        AppMqtt.instance().registerOnlineStatusCallback(object : DeviceOnlineStatusCallback {
            override fun onlineStatusChange(list: List<DeviceOnlineStatus?>) {
                for (deviceOnlineStatus in list) {
                    if (deviceOnlineStatus != null && deviceId == deviceOnlineStatus.deviceId) {
                        mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                            .emit("DeviceStatusEvent", deviceOnlineStatus.isOnline)
                    }
                }
            }
        })
    }


    @ReactMethod
    fun unSubscribeDP() {
        // With no stored device nothing happens. Otherwise lineType decides whether the BLE or the
        // MQTT side is released.
        mTBDevice?.run {
            if (lineType == 6) {
                BlePackageUtil.instance.unregisterBlePackageCallback(blePackageCallback)
                BleManager.instance().disconnect()
            } else {
                AppMqtt.instance().unregisterOnlineStatusCallback(mDeviceOnlineStatusCallback)
                AppMqtt.instance().unSubscribeDeviceDataTopic(this)
            }
        }
    }

    @ReactMethod
    fun sendDP(array: ReadableArray, productId: String, uid: String) {
        // productId and uid must be non-empty, but they are not compared with mTBDevice; they are
        // only used for the MQTT call and the logs.
        if (mTBDevice != null && !TextUtils.isEmpty(productId) && !TextUtils.isEmpty(uid)) {
            val type = object : TypeToken<List<MqttData>>() {}.type
            // Gson builds the MqttData list, then each element's command is replaced by reading
            // the ReadableArray at the same index, so both must keep the same order.
            val list: List<MqttData> = mGson.fromJson(array.toString(), type)
            var index = 0
            for (mqttData in list) {
                // An element with a "command" array becomes a list of attributes; an element
                // without one is treated as a single data point.
                if (array.getMap(index)?.hasKey("command") == true) {
                    array.getMap(index)?.getArray("command")?.run {
                        // For BLE (lineType 6), Boolean values become 1 or 0 inside
                        // transformDBMapData.
                        mqttData.command = transformDBData(this, mTBDevice?.lineType == 6)
                    }
                } else {
                    array.getMap(index)?.run {
                        mqttData.command = arrayListOf<TBAttribute>().apply {
                            add(transformDBMapData(this@run, mTBDevice?.lineType == 6))
                        }
                    }
                }
                index++
            }
            mTBDevice?.run {
                if (lineType == 6) {
                    for (mqttData2 in list) {
                        val bleData = BleData()
                        bleData.uuidServices = BlePackageUtil.UUID_SERVICE
                        bleData.uuidCharacteristic = BlePackageUtil.UUID_WRITE
                        // One packet of type 131 per list element, with the attributes serialised
                        // by ITVTools.parseByteArray.
                        bleData.data = BlePackageUtil.instance.onPacking(131, ITVTools.parseByteArray(mqttData2.command))
                        BleManager.instance().send(bleData)
                        MyLogger.commLog().i("RN sendDP:productId=$productId;uid=$uid;data=${mGson.toJson(bleData)}")
                    }
                } else {
                    // Unlike BLE, the whole list goes out in a single MQTT call.
                    AppMqtt.instance().sendSubDataPoint(productId, uid, list, null)
                    MyLogger.commLog().i("RN sendDP:productId=$productId;uid=$uid;data=${mGson.toJson(list)}")
                }
            }
        }
    }

    @ReactMethod
    fun registerReceiver() {
        // The null check makes repeated calls register only one receiver.
        if (connectiveBroadcastReceiver == null) {
            connectiveIntentFilter = IntentFilter()
            connectiveIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            connectiveBroadcastReceiver = ConnectiveBroadcastReceiver(mContext)
            mContext.registerReceiver(connectiveBroadcastReceiver, connectiveIntentFilter)
        }
    }

    @ReactMethod
    fun unRegisterReceiver() {
        connectiveBroadcastReceiver?.let {
            mContext.unregisterReceiver(it)
            // Cleared so that a later registerReceiver can register again.
            connectiveBroadcastReceiver = null
        }
    }

    /**
     * Linear search for the entry whose pointIndex equals index. For example, {"power" ->
     * pointIndex 1} with index 1 returns "power"; no match returns "".
     */
    private fun getDataPointKey(device: TBDevice, index: Int): String {
        for (entry in device.pointDataMap.entries) {
            if (entry.value.pointIndex == index) {
                return entry.key
            }
        }
        return ""
    }

    /**
     * Null maps are skipped, and the remaining order is kept.
     */
    private fun transformDBData(it: ReadableArray, isbm: Boolean = false): ArrayList<TBAttribute> {
        val attributeList = arrayListOf<TBAttribute>()
        for (i in 0 until it.size()) {
            val readableMap = it.getMap(i)
            readableMap?.run {
                attributeList.add(transformDBMapData(this, isbm))
            }
        }
        return attributeList
    }

    /**
     * Reads the short keys t, i and v, falling back to type, index and value whenever the short
     * key is missing. An unrecognised type yields the default attribute from the final branch.
     */
    private fun transformDBMapData(readableMap: ReadableMap, isbm: Boolean = false): TBAttribute {
        val t = if (readableMap.hasKey("t")) readableMap.getInt("t") else readableMap.getInt("type")
        return if (t == DataTypeEnum.VARCHAR.value) {
            TBAttribute.newStringAttribute(if (readableMap.hasKey("i")) readableMap.getInt("i") else readableMap.getInt("index"), if (readableMap.hasKey("v")) readableMap.getString("v") else readableMap.getString("value"))
        } else if (t == DataTypeEnum.BYTE_ARRAY.value) {
            TBAttribute.newTBAttribute(if (readableMap.hasKey("i")) readableMap.getInt("i") else readableMap.getInt("index"), DataTypeEnum.BYTE_ARRAY, if (readableMap.hasKey("v")) readableMap.getString("v") else readableMap.getString("value"))
        } else if (t == DataTypeEnum.BYTE.value) {
            // BYTE values are passed as a Short and SIGNED_BYTE values as a Byte, so 200 stays 200
            // here, while toByte() on 200 gives -56.
            TBAttribute.newByteAttribute(if (readableMap.hasKey("i")) readableMap.getInt("i") else readableMap.getInt("index"), if (readableMap.hasKey("v")) readableMap.getInt("v").toShort() else readableMap.getInt("value").toShort())
        } else if (t == DataTypeEnum.SIGNED_BYTE.value) {
            TBAttribute.newSignedByteAttribute(if (readableMap.hasKey("i")) readableMap.getInt("i") else readableMap.getInt("index"), if (readableMap.hasKey("v")) readableMap.getInt("v").toByte() else readableMap.getInt("value").toByte())
        } else if (t == DataTypeEnum.SHORT.value) {
            TBAttribute.newShortAttribute(if (readableMap.hasKey("i")) readableMap.getInt("i") else readableMap.getInt("index"), if (readableMap.hasKey("v")) readableMap.getInt("v") else readableMap.getInt("value"))
        } else if (t == DataTypeEnum.SIGNED_SHORT.value) {
            TBAttribute.newSignedShortAttribute(if (readableMap.hasKey("i")) readableMap.getInt("i") else readableMap.getInt("index"), if (readableMap.hasKey("v")) readableMap.getInt("v").toShort() else readableMap.getInt("value").toShort())
        } else if (t == DataTypeEnum.INT.value) {
            // INT values are widened to Long, and SIGNED_INT values below are passed as an Int.
            TBAttribute.newIntAttribute(if (readableMap.hasKey("i")) readableMap.getInt("i") else readableMap.getInt("index"), if (readableMap.hasKey("v")) readableMap.getInt("v").toLong() else readableMap.getInt("value").toLong())
        } else if (t == DataTypeEnum.SIGNED_INT.value) {
            TBAttribute.newSignedIntAttribute(if (readableMap.hasKey("i")) readableMap.getInt("i") else readableMap.getInt("index"), if (readableMap.hasKey("v")) readableMap.getInt("v") else readableMap.getInt("value"))
        } else if (t == DataTypeEnum.FLOAT.value) {
            TBAttribute.newFloatAttribute(if (readableMap.hasKey("i")) readableMap.getInt("i") else readableMap.getInt("index"), if (readableMap.hasKey("v")) readableMap.getDouble("v").toFloat() else readableMap.getDouble("value").toFloat())
        } else if (t == DataTypeEnum.BOOL.value) {
            // BOOL is built field by field. With isbm, v holds 1 or 0; otherwise it holds the
            // Boolean itself.
            TBAttribute.newTBAttribute().run {
                i = if (readableMap.hasKey("i")) readableMap.getInt("i") else readableMap.getInt("index")
                this.t = DataTypeEnum.BOOL.value
                if (isbm) {
                    v = if (if (readableMap.hasKey("v")) readableMap.getBoolean("v") else readableMap.getBoolean("value")) 1 else 0
                } else {
                    v = if (readableMap.hasKey("v")) readableMap.getBoolean("v") else readableMap.getBoolean("value")
                }
                this
            }
        } else {
            // A default attribute is still returned and added to the command list, so an unknown
            // type is not dropped.
            TBAttribute.newTBAttribute()
        }
    }

}
