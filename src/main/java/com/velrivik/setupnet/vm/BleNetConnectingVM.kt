/*
 * Drives Bluetooth LE network provisioning of a device and then its cloud binding, reporting each
 * stage through LiveData. startConnectDevice must run first: it stores the context and Wi-Fi info,
 * resets the shared retry budget, starts a 60 s countdown and connects by MAC. After a connection,
 * setBleMtu leads to enabling notifications, whose success sends the URL packet. A device reply
 * with code 0x0D sends the SSID/password packet, and a 0x79 reply posts STATUS_CONFIGURING.
 * bindDevice registers the device over HTTP and retries some failures every 5 s until the
 * countdown ends or release runs.
 */
package com.velrivik.setupnet.vm

import android.bluetooth.BluetoothGatt
import android.content.Context
import android.os.CountDownTimer
import android.os.Handler
import android.text.TextUtils
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.alibaba.sdk.android.ams.common.util.Md5Util
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.callback.BleMtuChangedCallback
import com.clj.fastble.callback.BleNotifyCallback
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.data.BleScanState
import com.clj.fastble.exception.BleException
import com.clj.fastble.utils.HexUtil
import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.SPHelper
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.interfaces.ITSmartDevice
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.interfaces.TSmartEnvironment
import com.velrivik.tsmart.setupnet.R
import com.velrivik.tsmart.tcp.entity.ApWifiInfo
import com.velrivik.tsmart.utils.MyLogger

class BleNetConnectingVM : BaseNetViewModel() {
    /**
     * Values posted to mSetupNetState: CONNECT_FAIL when MTU or notify retries run out, SEND_FAIL
     * when write retries run out, and CONFIGURING when the device answers with code 0x79.
     */
    companion object {
        const val STATUS_CONNECT_FAIL = 0
        const val STATUS_SEND_FAIL = 1
        const val STATUS_CONFIGURING = 2
    }

    /**
     * Notify and write both use this one service/characteristic pair, so the device's replies
     * arrive on the characteristic that packets are written to.
     */
    val UUID_WRITE_SERVICE: String = "0000ffe0-0000-1000-8000-00805f9b34fb"
    val UUID_WRITE_CHARACTERISTIC = "0000ffe1-0000-1000-8000-00805f9b34fb"
    private var mContext: Context? = null
    private var mac = ""
    private var productId = ""
    private var mFamilyId: String = ""
    private var mRoomId: String? = null
    private var mLatitude: Double? = null
    private var mLongitude: Double? = null

    val mConnectProgress: MutableLiveData<Float> = MutableLiveData<Float>()
    /**
     * Receives the connected BleDevice on success, or null once connect retries are exhausted.
     */
    val mConnectState: MutableLiveData<BleDevice?> = MutableLiveData<BleDevice?>()
    val mConnectTimeOutLiveData: MutableLiveData<Boolean> = MutableLiveData()
    val mSetupNetState = MutableLiveData<Int?>()
    /**
     * Written big-endian into bytes 4–5 of each packet when the packet is built, and incremented
     * on each onWriteSuccess callback. A resent packet reuses its byte array, so it keeps its
     * original number.
     */
    var serNum = 0//数据包序号
    val mBindDeviceResult = MutableLiveData<JsonObject?>()
    val mBindDeviceErrorResult = MutableLiveData<String?>()

    /**
     * Countdown length in seconds; startConnectDevice turns it into 60 000 ms.
     */
    val timeOut = 60F
    /**
     * This one budget is shared by connect, MTU, notify and write retries. Each retry consumes it,
     * and failures after it is spent report a failed result. startConnectDevice resets it.
     */
    private var retryTimes = 20

    /**
     * Set when the countdown finishes or by release, and reset only by startConnectDevice;
     * retryBindDevice checks it and stops rescheduling.
     */
    var isTimeOut: Boolean = false
    private var mTimer: CountDownTimer? = null
    /**
     * Assigned in startConnectDevice; getWifiInfoPkg reads it, so building that packet earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var apWifiInfo: ApWifiInfo
    fun startConnectDevice(context: Context, mac: String, appInfo: ApWifiInfo) {
        apWifiInfo = appInfo
        mContext = context
        // Stops a countdown left over from an earlier run, so it no longer posts progress or a
        // timeout.
        cancelCountdown()
        isTimeOut = false
        retryTimes = 20
        // Progress is the elapsed fraction of 60 s, from 0 to just under 1. For example, 45 000 ms
        // left gives (60000-45000)/60000 = 0.25. onFinish or release sets isTimeOut, which stops
        // further bind retries.
        mTimer = object : CountDownTimer((timeOut.toInt() * 1000).toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                mConnectProgress.postValue((timeOut * 1000 - millisUntilFinished) / (timeOut * 1000))
            }

            override fun onFinish() {
                isTimeOut = true
                mConnectTimeOutLiveData.postValue(true)
            }
        }
        mTimer?.start()
        connectDevice(mac)
    }

    /**
     * Only a failure is retried here: success just posts the device, and a later disconnect is
     * logged without any retry or state change.
     */
    fun connectDevice(mMac: String) {
        BleManager.getInstance().connect(mMac, object : BleGattCallback() {
            override fun onStartConnect() {
                Log.i("BleConnectLog", "onStartConnect")
            }

            override fun onConnectFail(bleDevice: BleDevice?, exception: BleException?) {
                Log.i("BleConnectLog", "onConnectFail")
                retryConnectDevice(mMac)
            }

            override fun onConnectSuccess(
                bleDevice: BleDevice?,
                gatt: BluetoothGatt?,
                status: Int
            ) {
                Log.i("BleConnectLog", "onConnectSuccess")
                MyLogger.debugLog().d("onConnectSuccess：")
                mConnectState.postValue(bleDevice)
            }

            override fun onDisConnected(
                isActiveDisConnected: Boolean,
                device: BleDevice?,
                gatt: BluetoothGatt?,
                status: Int
            ) {
                Log.i("BleConnectLog", "onDisConnected")
            }
        })

    }

    /**
     * Because the check is >= 0 before decrementing, a fresh budget of 20 allows 21 retries summed
     * over all paths; at -1 a connect failure posts null. Each retry runs 500 ms later on a
     * Handler bound to the calling thread's Looper.
     */
    private fun retryConnectDevice(mac: String) {
        if (retryTimes >= 0) {
            retryTimes--
            Handler().postDelayed(object :Runnable{
                override fun run() {
                    connectDevice(mac)
                }
            },500)
        } else {
            mConnectState.postValue(null)
        }
    }


    /**
     * Requests a 240-byte MTU; success moves on to enabling notifications, and failure retries
     * after 100 ms through resetMtu.
     */
    fun setBleMtu(bleDevice: BleDevice?) {

        BleManager.getInstance().setMtu(bleDevice, 240, object : BleMtuChangedCallback() {
            override fun onSetMTUFailure(exception: BleException?) {
                MyLogger.debugLog().d("onSetMTUFailure：")
                resetMtu(bleDevice)
            }

            override fun onMtuChanged(mtu: Int) {
                bleDataNotify(bleDevice)
                MyLogger.debugLog().d("onMtuChanged：$mtu")
            }
        })
    }

    /**
     * Posts STATUS_CONNECT_FAIL instead of retrying once the shared budget is below zero.
     */
    fun resetMtu(bleDevice: BleDevice?) {
        if (retryTimes >= 0) {
            retryTimes--
            Handler().postDelayed(object :Runnable{
                override fun run() {
                    setBleMtu(bleDevice)
                }
            },100)
        } else {
            mSetupNetState.postValue(STATUS_CONNECT_FAIL)
        }
    }

    /**
     * Notifications are enabled before the URL is sent, because the replies arriving through
     * onCharacteristicChanged drive the next step.
     */
    fun bleDataNotify(bleDevice: BleDevice?) {
        BleManager.getInstance().notify(
            bleDevice,
            UUID_WRITE_SERVICE,
            UUID_WRITE_CHARACTERISTIC,

            object : BleNotifyCallback() {
                override fun onNotifySuccess() {
                    MyLogger.debugLog().d("onNotifySuccess：")
                    setUrl(bleDevice,TSmartEnvironment.getMqttHostPort())
                }

                override fun onNotifyFailure(exception: BleException?) {
                    reNotify(bleDevice)
                }

                override fun onCharacteristicChanged(data: ByteArray?) {
                    MyLogger.debugLog().d(" onCharacteristicChanged ：" + HexUtil.encodeHexStr(data))
                    parseDate(data, bleDevice)
                }
            });
    }

    /**
     * Same budget rule as resetMtu with a 100 ms delay; exhaustion posts STATUS_CONNECT_FAIL.
     */
    fun reNotify(bleDevice: BleDevice?) {
        if (retryTimes >= 0) {
            retryTimes--
            Handler().postDelayed(object :Runnable{
                override fun run() {
                    bleDataNotify(bleDevice)
                }
            },100)
        } else {
            mSetupNetState.postValue(STATUS_CONNECT_FAIL)
        }
    }

    /**
     * Writes one complete packet. On failure reSend writes the same byte array again, so its
     * serNum and checksum stay unchanged.
     */
    private fun sendData(bleDevice: BleDevice?, data: ByteArray) {
        BleManager.getInstance().write(
            bleDevice,
            UUID_WRITE_SERVICE,
            UUID_WRITE_CHARACTERISTIC,
            data,
            object : BleWriteCallback() {

                override fun onWriteSuccess(
                    current: Int,
                    total: Int,
                    justWrite: ByteArray?
                ) {
                    MyLogger.debugLog().d("send  onWriteSuccess ：" + HexUtil.encodeHexStr(data) + "   " + data.size)
                    serNum++
                }

                override fun onWriteFailure(exception: BleException?) {
                    MyLogger.debugLog().d("send  onWriteFailure ：")
                    reSend(bleDevice, data)
                }
            });
    }

    /**
     * Retries after 200 ms; once the budget is spent, posts STATUS_SEND_FAIL.
     */
    private fun reSend(bleDevice: BleDevice?, data: ByteArray) {
        if (retryTimes >= 0) {
            retryTimes--
            Handler().postDelayed(object :Runnable{
                override fun run() {
                    sendData(bleDevice, data)

                }

            },200)
        } else {
            mSetupNetState.postValue(STATUS_SEND_FAIL)
        }
    }

    private fun parseDate(justWrite: ByteArray?, bleDevice: BleDevice?) {
        MyLogger.debugLog().d("parseDate：" + HexUtil.encodeHexStr(justWrite))
        // byte 7 holds the command code
        if (justWrite == null || justWrite.size < 8) {
            return
        }
        // The codes match those this class writes at byte 7: 0x0D is the URL packet's code and
        // 0x79 the Wi-Fi packet's. Any other code is ignored.
        when (justWrite[7]) {
            0x79.toByte() -> {
                mSetupNetState.postValue(STATUS_CONFIGURING)
            }
            0x0D.toByte() -> {
                setHotspot(bleDevice)
            }
        }
    }

    fun setUrl(bleDevice: BleDevice?, url: String) {
        MyLogger.debugLog().d("setUrl")
        sendData(bleDevice, getUrlPkg(url))
    }

    /**
     * Called only from parseDate after a 0x0D reply, so the Wi-Fi credentials always follow the
     * URL.
     */
    fun setHotspot(bleDevice: BleDevice?) {
        MyLogger.debugLog().d("setHotspot")
        sendData(bleDevice, getWifiInfoPkg())
    }

    //绑定设备
    fun bindDevice(familyId: String, roomId: String?, productId: String, mac: String, latitude: Double?, longitude: Double?) {
        // Every argument is stored so that retryBindDevice can repeat the call unchanged.
        MyLogger.debugLog().d("bindDevice()")
        mFamilyId = familyId
        mRoomId = roomId
        mLongitude = longitude
        mLatitude = latitude
        this.productId = productId
        this.mac = mac
        if (TSmartEnvironment.getHostType() != TSmartEnvironment.HOST_RELEASE) {
            val longitude = SPHelper.getString(
                "SIMULATION_LONGITUDE",
                "0.0"
            )!!.toDouble()
            val latitude = SPHelper.getString(
                "SIMULATION_LATITUDE",
                "0.0"
            )!!.toDouble()
            if (longitude != 0.0 && latitude != 0.0) {
                mLongitude = longitude
                mLatitude = latitude
            }
        }
        val device: ITSmartDevice = TSmartApi.TSmartDevice()
        // The id sent, and later saved, is the md5_32 digest of lowercased productId followed by
        // lowercased mac; for example, productId "AB" and mac "CD" hash "abcd".
        device.familyDeviceBind(familyId,roomId,null, Md5Util.getInstance().md5_32((productId.toLowerCase() + mac.toLowerCase())),mLongitude,mLatitude,
            1, object : HttpFormatCallback<JsonObject>() {
                override fun onSuccess(action: IHttpBaseTask, data: JsonObject?) {
                    MyLogger.debugLog().d("bindDevice()  onSuccess")
                    saveDeviceUid(Md5Util.getInstance().md5_32((productId.toLowerCase()+mac.toLowerCase())))
                    mBindDeviceResult.postValue(data)
                }

                override fun onFailure(iHttpBaseTask: IHttpBaseTask, errorCode: Int, msg: String) {
                    MyLogger.debugLog().d("bindDevice()  onFailure")
                    // 200203 posts the matching string resource and needs mContext, so
                    // startConnectDevice must have run. 200215 counts as success with an empty
                    // JsonObject. The six retried codes keep the loading dialog open, and any
                    // other code posts a null result.
                    when (errorCode) {
                        200203 -> {
                            mBindDeviceErrorResult.postValue(mContext!!.getString(R.string.error_200203))
                            DialogUtil.dismissLoading()
                        }
                        200215 -> {
                            mBindDeviceResult.postValue(JsonObject())
                            DialogUtil.dismissLoading()
                        }
                        -2, 404, 405 -> {
                            MyLogger.debugLog().d("bindDevice ====== request fail/$errorCode")
                            retryBindDevice()
                        }
                        200221 -> {
                            MyLogger.debugLog().d("bindDevice ====== device not online")
                            retryBindDevice()
                        }
                        259 -> {
                            MyLogger.debugLog().d("bindDevice ====== net exception")
                            retryBindDevice()
                        }
                        260 -> {
                            MyLogger.debugLog().d("bindDevice ====== timeout")
                            retryBindDevice()
                        }
                        else -> {
                            mBindDeviceResult.postValue(null)
                            DialogUtil.dismissLoading()
                        }
                    }
                }
            })
    }

    /**
     * Waits 5 s, then binds again with the saved arguments unless isTimeOut is set or the saved
     * family id is empty. There is no separate count limit, so retries end only with the
     * countdown, release or an empty family id.
     */
    private fun retryBindDevice() {
            Handler().postDelayed({
                if (isTimeOut) {
                    return@postDelayed
                }
                if (!TextUtils.isEmpty(mFamilyId)) {
                    bindDevice(mFamilyId,mRoomId,productId, mac, mLatitude, mLongitude)
                }
            }, 5000L)
    }





    fun cancelCountdown() {
        if (mTimer != null) {
            mTimer?.cancel()
            mTimer = null
        }
    }

    /**
     * Setting isTimeOut also stops a bind retry that is already scheduled. The method then ends
     * any scan, disconnects every device and calls destroy on the shared BleManager.
     */
    fun release() {
        cancelCountdown()
        isTimeOut = true
        if (BleManager.getInstance().scanSate == BleScanState.STATE_SCANNING) {
            BleManager.getInstance().cancelScan();
        }
        BleManager.getInstance().disconnectAllDevice();
        BleManager.getInstance().destroy();
    }

    /**
     * Keeps every bound id in one comma-separated string. An empty store gets the uid alone;
     * otherwise ",uid" is appended without checking for an existing entry.
     */
    fun saveDeviceUid(uid: String?) {
        val deviceUid = SPHelper.getDeviceUid()
        if (!TextUtils.isEmpty(deviceUid)) {
            SPHelper.setDeviceUid(StringBuffer().append(deviceUid).append(",").append(uid).toString())
        } else {
            SPHelper.setDeviceUid(uid)
        }
    }

    /**
     * Layout: AA 55, then total length and serNum as two big-endian bytes each, flags 0x80, code
     * 0x79, SSID length, SSID, password length, password and checksum. For SSID "ab" and password
     * "1234" the array has 11+2+4 = 17 bytes, with the password length at index 11 and the
     * checksum at 16. A null password gives length 0, and each length keeps only its low 8 bits.
     */
    fun getWifiInfoPkg(): ByteArray {
        val ssid: ByteArray = apWifiInfo.ssid.toByteArray()
        val ssidLength = ssid.size.toByte()
        val pwd: ByteArray = (apWifiInfo.pwd ?: "").toByteArray()
        val pwdLength = pwd.size.toByte()
        val send = ByteArray(11 + ssid.size + pwd.size)
        send[0] = 0xAA.toByte()
        send[1] = 0x55.toByte()
        send[2] = shortToByte(send.size)[0]
        send[3] = shortToByte(send.size)[1]
        send[4] = shortToByte(serNum)[0]
        send[5] = shortToByte(serNum)[1]
        send[6] = 0x80.toByte()
        send[7] = 0x79.toByte()
        send[8] = ssidLength
        System.arraycopy(ssid, 0, send, 9, ssid.size);
        send[9 + ssid.size] = pwdLength
        System.arraycopy(pwd, 0, send, 9 + 1 + ssid.size, pwd.size)
        var valueDefaultZone = 0
        // The sum counts every byte as a signed value, including the still-zero last byte. Only
        // the low 8 bits of sum xor 0x33 are kept, so the checksum equals (unsigned sum mod 256)
        // xor 0x33.
        for (i in send.indices) {
            valueDefaultZone += send[i]
        }
        val result: Int = valueDefaultZone xor 0x33
        send[send.size - 1] = result.toByte()
        return send
    }

    /**
     * Same framing with flags 0x40 and code 0x0D, but the URL bytes start at index 8 with no
     * length byte, so the size is 9 + URL length. For URL "a" and serNum 0, the bytes AA 55 00 0A
     * 00 00 40 0D 61 sum to 439; 439 mod 256 = 0xB7, and xor 0x33 gives a checksum of 0x84.
     */
    fun getUrlPkg(url: String): ByteArray {
        val send = ByteArray(9 + url.toByteArray().size)
        send[0] = 0xAA.toByte()
        send[1] = 0x55.toByte()
        send[2] = shortToByte(send.size)[0]
        send[3] = shortToByte(send.size)[1]
        send[4] = shortToByte(serNum)[0]
        send[5] = shortToByte(serNum)[1]
        send[6] = 0x40.toByte()
        send[7] = 0x0D.toByte()
        System.arraycopy(url.toByteArray(), 0, send, 8, url.toByteArray().size);
        var valueDefaultZone = 0
        for (i in send.indices) {
            valueDefaultZone += send[i]
        }
        val result: Int = valueDefaultZone xor 0x33
        send[send.size - 1] = result.toByte()
        return send
    }

    /**
     * Big-endian split of the low 16 bits, with higher bits dropped: 300 gives 0x01, 0x2C.
     */
    fun BaseViewModel.shortToByte(speed: Int): ByteArray {
        val value = ByteArray(2)
        value[0] = (speed shr 8).toByte()
        value[1] = (speed.toByte().toInt()).toByte()
        return value
    }
}
