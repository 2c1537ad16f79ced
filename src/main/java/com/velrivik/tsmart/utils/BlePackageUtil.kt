/*
 * Splits a stream of BLE notification chunks into frames, builds outgoing command and ACK frames,
 * and decodes scan-record advertisements into device entries. Incoming bytes are appended to a
 * carry-over buffer. The parser finds the two-byte header, waits until the length field's full
 * frame has arrived, and decodes it into a BlePackage. It hands the package to registered
 * callbacks only if the additive check byte matches. One lazily built instance holds the
 * carry-over buffer, the last package, the command serial counter and the callback list, so every
 * caller shares that state.
 */
package com.velrivik.tsmart.utils

import android.text.TextUtils
import com.velrivik.lib.ble.entity.BleDevice
import com.velrivik.lib.ble.util.BleBaseUtil
import com.velrivik.lib.itv.Tools
import com.velrivik.tsmart.entity.BleEntity
import com.velrivik.tsmart.entity.BlePackage
import java.util.UUID
import kotlin.LazyThreadSafetyMode
import kotlin.jvm.JvmStatic

class BlePackageUtil {

    companion object {

        /**
         * These UUIDs are mutable companion fields, so any assignment changes them for every
         * caller; notify and write start with the same value.
         */
        var UUID_SERVICE: UUID = UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB")
        var UUID_NOTIFY: UUID = UUID.fromString("0000FFE1-0000-1000-8000-00805F9B34FB")
        var UUID_WRITE: UUID = UUID.fromString("0000FFE1-0000-1000-8000-00805F9B34FB")

        @JvmStatic
        val instance: BlePackageUtil by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            BlePackageUtil()
        }
    }

    /**
     * The most recently decoded package, stored before its check byte is compared; it is replayed
     * to each newly registered callback.
     */
    private var mBlePackage: BlePackage? = null

    /**
     * Bytes left over from the previous call: a partial frame, a lone possible header byte, or
     * data following a complete frame.
     */
    private var temp: ByteArray? = null

    /**
     * 解析蓝牙数据包
     */
    fun onParsePackage(data: ByteArray?) {
        if (data == null) return

        // Joins the carry-over and the new chunk, so a frame split across notifications is parsed
        // as one array.
        val cache = ByteArray(temp?.size?.plus(data.size) ?: data.size)

        if (temp != null && temp?.isNotEmpty() == true) {
            System.arraycopy(temp!!, 0, cache, 0, temp?.size ?: 0)
        }

        System.arraycopy(data, 0, cache, temp?.size ?: 0, data.size)

        temp = null

        // 确定包头
        var pack = -1
        // Scans for the big-endian headFrame value; any bytes before the match are discarded.
        for (i in 0 until cache.size) {
            // A last byte that may begin the header is kept for the next chunk.
            if (i + 1 >= cache.size) {
                if ((cache[i].toInt() and 0xFF) == (headFrame shr 8)) pack = i
                continue
            }
            if (((cache[i].toInt() and 0xFF) shl 8) or (cache[i + 1].toInt() and 0xFF) == headFrame) {
                pack = i
                break
            }
        }

        // No header found, so the whole buffer is dropped and nothing is carried over.
        if (pack == -1) return

        // 判断包完整性
        if (pack + 4 >= cache.size) {
            // Fewer than five bytes from the header means the length field is incomplete, so the
            // tail is kept for the next chunk.
            temp = ByteArray(cache.size - pack).apply {
                System.arraycopy(cache, pack, this, 0, size)
            }
            return
        }

        val head = ((cache[pack].toInt() and 0xFF) shl 8) or (cache[pack + 1].toInt() and 0xFF)
        // The length counts the whole frame, header and check byte included.
        val length = ((cache[pack + 2].toInt() and 0xFF) shl 8) or (cache[pack + 3].toInt() and 0xFF)

        // A frame holds at least the 8 header bytes and the check byte: a shorter length is no frame.
        if (length < 9) return
        // The full frame has not arrived yet, so everything from the header on is kept and retried
        // when more data comes.
        if (length > cache.size - pack) {
            temp = ByteArray(cache.size - pack).apply {
                System.arraycopy(cache, pack, this, 0, size)
            }
            return
        }

        mBlePackage = BlePackage().apply {
            this.head = head
            this.length = length
            this.serial = ((cache[pack + 4].toInt() and 0xFF) shl 8) or (cache[pack + 5].toInt() and 0xFF)
            this.flag = cache[pack + 6].toInt() and 0xFF
            this.cmd = cache[pack + 7].toInt() and 0xFF
            this.crc = cache[pack + length - 1].toInt() and 0xFF
            // With length 12, the payload is bytes 8..10 and the check byte is byte 11.
            this.payload = ByteArray(length - 9).also {
                System.arraycopy(cache, pack + 8, it, 0, it.size)
            }
        }

        // Check byte: sum of every frame byte but the last, XOR 0x33, low 8 bits; a sum of 0x1F4
        // gives 0x1C7 and then 0xC7.
        var bcc = 0
        for (i in 0 until length - 1) {
            bcc += cache[pack + i].toInt() and 0xFF
        }

        bcc = bcc xor 0x33
        bcc = bcc and 0xFF

        // Any bytes after this frame are carried over and parsed at once.
        if (pack + length < cache.size) temp = cache.copyOfRange(pack + length, cache.size)
        // A frame whose check byte does not match reaches no callback but stays in mBlePackage.
        if (mBlePackage != null && bcc == mBlePackage?.crc) {
            for (callback in mBlePackageCallbackList) {
                mBlePackage?.let {
                    callback.onPackage(it)
                }
            }
        }
        // Parses the carried-over bytes straight away by recursing with an empty chunk, so one
        // notification holding several frames delivers them all.
        if (temp != null) onParsePackage(ByteArray(0))
    }

    /**
     * 打包ACK，数据格式：
     * 0000: 包头
     * 0002: 包长
     * 0004: 包序号
     * 0006: 标志位 (0x40)
     * 0007: 类型
     * 0008: 校验码 (校验范围：0~7字节)
     */
    fun onPackingAck(blePackage: BlePackage): ByteArray {
        // The ACK echoes the received header, serial and type, sets flag 0x40 and has a fixed
        // length field of 0x0009.
        return ByteArray(9).apply {
            set(0, ((blePackage.head shr 8) and 0xFF).toByte())
            set(1, (blePackage.head and 0xFF).toByte())
            set(2, ((size shr 8) and 0xFF).toByte())
            set(3, ((size shr 0) and 0xFF).toByte())
            set(4, ((blePackage.serial shr 8) and 0xFF).toByte())
            set(5, ((blePackage.serial shr 0) and 0xFF).toByte())
            set(6, 0x40.toByte())
            set(7, (blePackage.cmd and 0xFF).toByte())

            var bcc = 0
            for (i in 0 until size - 1) {
                bcc += get(i).toInt() and 0xFF
            }
            bcc = bcc xor 0x33
            bcc = bcc and 0xFF
            set(size - 1, (bcc and 0xFF).toByte())
        }
    }

    /**
     * 打包命令，数据格式：
     * 0000: 包头 ([headFrame])
     * 0002: 包长
     * 0004: 包序号
     * 0006: 标志位 (0x40)
     * 0007: 类型
     * 0008: 数据
     * xxxx: 校验码 (校验范围：0~末尾)
     */
    private var serial = 0xFFFFF
    /**
     * Lays out header, total length (9 + data size), serial, flag 0x40, type and data, then the
     * same check byte used by the parser.
     */
    fun onPacking(cmd: Int, data: ByteArray): ByteArray {
        return ByteArray(9 + data.size).apply {
            set(0, ((headFrame shr 8) and 0xFF).toByte())
            set(1, ((headFrame shr 0) and 0xFF).toByte())
            set(2, ((size shr 8) and 0xFF).toByte())
            set(3, ((size shr 0) and 0xFF).toByte())
            // Bytes 4 and 5 carry only the low 16 bits of serial, so the first frame sends FF FF
            // and the next FF FE; the counter restarts at 0xFFFFF when it reaches zero.
            if (serial == 0) {
                serial = 0xFFFFF
            }
            set(4, ((serial shr 8) and 0xFF).toByte())
            set(5, ((serial shr 0) and 0xFF).toByte())
            set(6, 0x40.toByte())
            set(7, (cmd and 0xFF).toByte())
            System.arraycopy(data, 0, this, 8, data.size)
            var sum = 0
            for (i in 0 until size - 1) {
                sum += get(i).toInt() and 0xFF
            }
            sum = sum xor 0x33
            sum = sum and 0xFF
            set(size - 1, (sum and 0xFF).toByte())
            // The serial is decremented after each frame is built, so consecutive commands carry
            // different serial values.
            serial--
        }
    }

    /**
     * 打包广播数据
     */
    fun onPackingScanRecord(bleDevice: BleDevice): BleEntity? {
        // Accepts only devices whose local name starts with "T-Smart_" and whose manufacturer data
        // has at least 16 bytes.
        val data = bleDevice.scanRecord
        val advertisedData = BleBaseUtil.parseData(data)
        if (TextUtils.isEmpty(advertisedData.localName) || !advertisedData.localName.startsWith("T-Smart_")
            || advertisedData.manufacturer == null || advertisedData.manufacturer.size < 16
        ) {
            return null
        }
        val head = ByteArray(2)
        val productCode = ByteArray(4)
        val mac = ByteArray(6)
        val ui = ByteArray(4)

        // Manufacturer data layout: 2 header bytes, a 4-byte product code, a 6-byte MAC and 4
        // status bytes.
        System.arraycopy(advertisedData.manufacturer, 0, head, 0, head.size)
        System.arraycopy(advertisedData.manufacturer, head.size, productCode, 0, productCode.size)
        System.arraycopy(advertisedData.manufacturer, head.size + productCode.size, mac, 0, mac.size)
        System.arraycopy(advertisedData.manufacturer, head.size + productCode.size + mac.size, ui, 0, ui.size)

        val pkg = BleEntity()
        pkg.bluetoothName = advertisedData.localName
        pkg.head = String(head)
        // The product code is read big-endian and stored as decimal text; bytes 00 00 01 02 become
        // "258".
        pkg.productCode = ((((productCode[0].toInt() and 0xFF) shl 24) or
                ((productCode[1].toInt() and 0xFF) shl 16) or
                ((productCode[2].toInt() and 0xFF) shl 8) or
                (productCode[3].toInt() and 0xFF)).toString())
        pkg.mac = BleBaseUtil.bytes2HexString(mac).lowercase()
        pkg.verison = Tools.bytes2Int2(ui, 0) and 0
        // Bit 0x10 of the status value marks a bound device; type keeps bits 0x60 in place, so it
        // is 0, 0x20, 0x40 or 0x60.
        pkg.isBind = Tools.bytes2Int2(ui, 0) and 0x10 == 0x10
        pkg.type = Tools.bytes2Int2(ui, 0) and 0x60

        // The entry is returned only when the two header bytes read as "TB".
        return if (pkg.head == "TB") pkg else null
    }

    /**
     * The header is used both to find incoming frames and to write outgoing commands, so changing
     * it affects both directions.
     */
    var headFrame = 0xAA55

    private val mBlePackageCallbackList = ArrayList<BlePackageCallback>()
    /**
     * A duplicate registration is ignored, but the caller still gets the last decoded package at
     * once.
     */
    fun registerBlePackageCallback(callback: BlePackageCallback) {
        if (!mBlePackageCallbackList.contains(callback)) {
            mBlePackageCallbackList.add(callback)
        }

        mBlePackage?.let {
            callback.onPackage(it)
        }
    }

    fun unregisterBlePackageCallback(callback: BlePackageCallback) {
        if (mBlePackageCallbackList.contains(callback)) {
            mBlePackageCallbackList.remove(callback)
        }
    }

    interface BlePackageCallback {

        /**
         * 解析完成包数据包回调
         */
        fun onPackage(blePackage: BlePackage)
    }
}
