/*
 * Splits incoming BLE byte chunks into frames and builds outgoing frames for a shared instance. A
 * frame is a 16-bit header, a 16-bit total length, a 16-bit serial, a flag byte, a command byte,
 * the payload and a trailing check byte. onParsePackage joins chunks with leftover bytes, finds
 * the header and waits until the declared length has arrived. It then rebuilds a BlePackage and
 * passes it to the registered callbacks if the check byte matches. onPacking and onPackingAck
 * write the same layout, and the check byte is the low 8 bits of the sum of all earlier frame
 * bytes, XORed with 0x33.
 */
package com.velrivik.lib.rn.utils

import com.velrivik.lib.rn.entity.BlePackage
import java.util.UUID

class BlePackageUtil {
    /**
     * Matched big-endian, so 0xAA55 means bytes AA then 55; parsing and onPacking read it, while
     * acks copy the received package's head instead.
     */
    var headFrame = 0xAA55

    /**
     * Only the low 16 bits go on the wire, so counting down from 1048575 sends 0xFFFF, 0xFFFE and
     * so on, and the counter is reset only when it reaches 0.
     */
    private var serial = 1048575

    /**
     * Replaced at every complete frame, even one whose check byte fails, and replayed to each
     * newly registered callback.
     */
    private var mBlePackage: BlePackage? = null

    // Unparsed bytes kept until the rest of a frame arrives
    private var temp: ByteArray? = null

    private val mBlePackageCallbackList = arrayListOf<BlePackageCallback>()

    companion object {
        // One lazily created instance, so buffered bytes and callbacks are shared by every caller.
        @JvmStatic
        val instance: BlePackageUtil by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            BlePackageUtil()
        }

        var UUID_SERVICE: UUID = UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB")
        // Notify and write use the same characteristic UUID.
        var UUID_NOTIFY: UUID = UUID.fromString("0000FFE1-0000-1000-8000-00805F9B34FB")
        var UUID_WRITE: UUID = UUID.fromString("0000FFE1-0000-1000-8000-00805F9B34FB")
    }


    /**
     * A null chunk returns at once and leaves any buffered bytes in place.
     */
    fun onParsePackage(data: ByteArray?) {
        if (data == null) return
        var stream = ByteArray((temp?.size ?: 0) + data.size)
        if (temp?.isNotEmpty() == true) System.arraycopy(temp, 0, stream, 0, temp?.size ?: 0)
        System.arraycopy(data, 0, stream, temp?.size ?: 0, data.size)
        // Cleared here and set again below with any bytes that are not yet parsed.
        temp = null
        // A last byte that may begin the header counts as a start, so that it is kept for the next chunk.
        val start =
            stream.indices.find {
                it + 1 < stream.size && ((((stream[it].toInt() and 0xff) shl 8) or (stream[it + 1].toInt() and 0xff))
                    == headFrame) || it + 1 == stream.size && (stream[it].toInt() and 0xff) == headFrame shr 8
            } ?: -1
        // With no header byte anywhere, the whole stream is dropped, since temp is already null.
        if (start == -1) return
        // Fewer than five bytes from the header fall through and are buffered from start onward.
        if (start + 4 < stream.size) {
            val head = (((stream[start].toInt() and 0xff) shl 8) or (stream[start + 1].toInt() and 0xff))
            // len counts the whole frame, so a 3-byte payload gives 12; a len under 9 returns with
            // temp cleared, which drops the buffered bytes.
            val len = (((stream[start + 2].toInt() and 0xff) shl 8) or (stream[start + 3].toInt() and 0xff))
            // A frame holds at least the 8 header bytes and the check byte
            if (len < 9) return
            // A frame not yet fully arrived falls through and is buffered from its header.
            if (len > 0 && start + len <= stream.size) {
                mBlePackage = BlePackage()
                mBlePackage?.apply {
                    this.head = head
                    this.length = len
                    this.serial = (((stream[start + 4].toInt() and 0xff) shl 8) or (stream[start + 5].toInt() and 0xff))
                    this.flag = stream[start + 6].toUByte().toInt()
                    this.cmd = stream[start + 7].toUByte().toInt()
                    this.crc = stream[start + len - 1].toUByte().toInt()
                    // The payload is the bytes from offset 8 up to, but not including, the check
                    // byte.
                    this.payload = ByteArray(len - 9)
                }
                System.arraycopy(
                    stream,
                    start + 8,
                    mBlePackage?.payload,
                    0,
                    mBlePackage?.payload?.size ?: 0
                )
                var verify = 0
                (stream.indices step 1).find {
                    if (it == len - 1) return@find true
                    verify += stream[start + it].toUByte().toInt()
                    return@find false
                }
                verify = verify xor 0x33
                // On a mismatch no callback runs, but any trailing bytes are still parsed.
                if ((verify.toUByte()).toInt() == mBlePackage?.crc) {
                    mBlePackageCallbackList.forEach {
                        mBlePackage?.let { it1 ->
                            it.onPackage(it1)
                        }
                    }
                }
                // Any bytes after this frame are carried over and parsed at once.
                if (start + len < stream.size) {
                    temp = stream.copyOfRange(start + len, stream.size)
                    // This recurses once per further frame in the same stream.
                    onParsePackage(ByteArray(0))
                }
                return
            }
        }
        temp = ByteArray(stream.size - start)
        System.arraycopy(stream, start, temp, 0, stream.size - start)
    }

    /**
     * Echoes head, serial and cmd with an empty payload, so the length field is always 9.
     */
    fun onPackingAck(blePackage: BlePackage): ByteArray {
        // An ack is the 8 header bytes and a check byte over them, whatever the frame's length.
        val arr = ByteArray(9)

        arr[0] = ((blePackage.head shr 8) and 0xff).toByte()
        arr[1] = (blePackage.head and 0xff).toByte()

        arr[2] = (((arr.size shr 8) and 0xff).toByte())
        arr[3] = ((arr.size) and 0xff).toByte()

        arr[4] = (((blePackage.serial shr 8) and 0xff).toByte())
        arr[5] = ((blePackage.serial) and 0xff).toByte()

        arr[6] = (0x40).toByte() //包标志是 响应

        arr[7] = ((blePackage.cmd) and 0xff).toByte()

        // For bytes AA 55 00 09 FF FF 40 01, the sum is 0x347, XOR 0x33 gives 0x374 and the check
        // byte is 0x74.
        var verify = 0
        (arr.indices step 1).find {
            if (it == arr.size - 1) return@find true
            verify += arr[it].toUByte().toInt()
            return@find false
        }
        verify = verify xor 0x33

        arr[arr.size - 1] = (((verify.toUByte()).toInt()) and 0xff).toByte()

        return arr
    }

    /**
     * The frame is 9 bytes plus the data, and the length field keeps only the low 16 bits of that
     * size.
     */
    fun onPacking(cmd: Int, data: ByteArray): ByteArray {
        val arr = ByteArray(9 + data.size)
        arr[0] = ((headFrame shr 8) and 0xff).toByte()
        arr[1] = (headFrame and 0xff).toByte()

        arr[2] = (((arr.size shr 8) and 0xff).toByte())
        arr[3] = ((arr.size) and 0xff).toByte()

        serial = if (serial == 0) 1048575 else serial
        arr[4] = (((serial shr 8) and 0xff).toByte())
        arr[5] = ((serial) and 0xff).toByte()

        // Gives 0x40, the same flag value that acks carry.
        arr[6] = (0x00 or (1 shl 6)).toByte() //包标志

        arr[7] = ((cmd) and 0xff).toByte()

        System.arraycopy(
            data,
            0,
            arr,
            8,
            data.size
        )

        var verify = 0
        (arr.indices step 1).find {
            if (it == arr.size - 1) return@find true
            verify += arr[it].toUByte().toInt()
            return@find false
        }
        verify = verify xor 0x33

        arr[arr.size - 1] = (((verify.toUByte()).toInt()) and 0xff).toByte()
        // Decremented after use, so each frame gets the next lower serial.
        serial -= 1
        return arr
    }

    /**
     * A callback is added once, and any last package is delivered to it at once.
     */
    fun registerBlePackageCallback(callback: BlePackageCallback) {
        if (!mBlePackageCallbackList.contains(callback)) {
            mBlePackageCallbackList.add(callback)
        }
        // Registering replays the last parsed package to the new callback only.
        mBlePackage?.let { it1 ->
            callback.onPackage(it1)
        }
    }

    fun unregisterBlePackageCallback(callback: BlePackageCallback) {
        if (mBlePackageCallbackList.contains(callback)) {
            mBlePackageCallbackList.remove(callback)
        }
    }

    /**
     * Called on the thread that calls onParsePackage, once per verified frame, for each registered
     * callback.
     */
    interface BlePackageCallback {
        fun onPackage(blePackage: BlePackage)
    }
}
