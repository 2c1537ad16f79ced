/*
 * Scans for nearby BLE devices and turns qualifying advertisements into BleEntity results for the
 * UI. startScan posts 0 to scanBleData, starts a FastBle scan and starts a 10-second
 * CountDownTimer that calls stopScan. onScanning keeps devices whose local name starts with
 * "T-Smart_" and whose manufacturer data holds at least 12 bytes, decodes them, and posts those
 * whose head is "TB". The isResult flag is shared between the scan callbacks and stopScan, so
 * anything reported after a stop is dropped. init should run before startScan so the scan rule's
 * 10-second timeout is in place.
 */
package com.velrivik.setupnet.vm

import android.content.Context
import android.os.CountDownTimer
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.data.BleScanState
import com.clj.fastble.scan.BleScanRuleConfig
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.ble.util.BleBaseUtil
import com.velrivik.setupnet.entity.BleEntity
import com.velrivik.tsmart.interfaces.TSmartApi

class BleSecondActivityVM : BaseViewModel() {

    val helpLiveData = MutableLiveData<String>()

    val scanBleData: MutableLiveData<Int> = MutableLiveData()

    val scanBleResultLiveData: MutableLiveData<BleEntity> = MutableLiveData()

    /**
     * Set to true by startScan and to false by stopScan; every scan callback checks it first.
     */
    private var isResult = true

    private var mTimer: CountDownTimer? = null

    fun init(context: Context) {
        val scanRuleConfig: BleScanRuleConfig = BleScanRuleConfig.Builder()
            .setScanTimeOut(10 * 1000L).build()
        BleManager.getInstance().initScanRule(scanRuleConfig)
    }

    // 获取配网帮助
    fun getNetHelpUrl(productId: String) {
        showLoading(true)
        // The result or error is delivered into helpLiveData through HttpUICallback.
        TSmartApi.TSmartUser()?.setupNetHelp(productId, object : HttpUICallback<String>(helpLiveData) {})
    }

    // 是否正在扫描
    fun isScaning(): Boolean {
        return BleManager.getInstance().scanSate == BleScanState.STATE_SCANNING
    }

    // 开始扫描
    fun startScan() {
        isResult = true
        // 0 marks the start of a scan; onScanFinished posts 1 when it ends, unless a stop came
        // first.
        scanBleData.postValue(0)
        BleManager.getInstance().scan(object : BleScanCallback() {
            override fun onScanStarted(success: Boolean) {
            }

            override fun onScanFinished(scanResultList: MutableList<BleDevice>?) {
                if (!isResult) return
                scanBleData.postValue(1)
            }

            override fun onScanning(bleDevice: BleDevice?) {
                if (!isResult) return
                if (bleDevice != null) {
                    // The manufacturer bytes are read as: bytes 0-1 head, bytes 2-5 product id,
                    // bytes 6-11 MAC, so the size check below must pass before the three copies
                    // run.
                    val bytes = BleBaseUtil.parseData(bleDevice.scanRecord)
                    if (!TextUtils.isEmpty(bytes.localName)
                        && bytes.localName.startsWith("T-Smart_")
                        && bytes.manufacturer != null && bytes.manufacturer.size >= 12
                    ) {
                        val heads = ByteArray(2)
                        System.arraycopy(bytes.manufacturer, 0, heads, 0, heads.size)
                        val mac = ByteArray(6)
                        System.arraycopy(bytes.manufacturer, 6, mac, 0, mac.size)
                        val productID = ByteArray(4)
                        System.arraycopy(bytes.manufacturer, 2, productID, 0, productID.size)
                        val bleEntity = BleEntity()
                        bleEntity.bluetoothName = bytes.localName
                        bleEntity.head = String(heads)
                        // Big-endian join of four unsigned bytes into a signed Int, e.g. 00 00 01
                        // 02 gives 258, so "258"; a first byte of 0x80 or above gives a negative
                        // number string.
                        bleEntity.productCode =
                            (productID[0].toInt() and 0xFF shl 24 or
                                    (productID[1].toInt() and 0xFF shl 16) or
                                    (productID[2].toInt() and 0xFF shl 8) or
                                    (productID[3].toInt() and 0xFF)).toString()
                        bleEntity.mac = BleBaseUtil.bytes2HexString(mac).lowercase()
                        // mac comes from the advertisement payload, while bleMac is the
                        // Android-reported address of the device that sent it.
                        bleEntity.bleMac = bleDevice.device.address
                        // Devices whose two-byte head differs are decoded but not posted.
                        if (bleEntity.head == "TB") {
                            scanBleResultLiveData.postValue(bleEntity)
                        }
                    }
                }
            }
        })

        // 启动计时器
        mTimer =
            object : CountDownTimer(
                (10 * 1000L),
                1000,
            ) {
                override fun onTick(millisUntilFinished: Long) {}

                // Stops the scan when the timer and the scan rule timeout both reach 10 seconds,
                // whichever ends first; once stopScan has run, a late onScanFinished no longer
                // posts 1.
                override fun onFinish() {
                    stopScan()
                }
            }
        mTimer?.start()
    }

    // 停止蓝牙扫描
    fun stopScan() {
        // The flag is cleared before cancelScan so callbacks fired by the cancel are ignored.
        isResult = false
        mTimer?.cancel()
        BleManager.getInstance().cancelScan()
    }

    // 释放资源
    fun release() {
        stopScan()
        // The scan is stopped first so the timer is cancelled and the flag cleared before the
        // BleManager instance is destroyed.
        BleManager.getInstance().destroy()
    }
}
