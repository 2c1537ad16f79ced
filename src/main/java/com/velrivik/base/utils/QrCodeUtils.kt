/*
 * Renders text as a square QR code bitmap with ZXing, using UTF-8, error correction level H and a
 * one-module margin. The encoded BitMatrix is copied pixel by pixel into an ARGB_8888 Bitmap
 * painted in the two given colors.
 */
package com.velrivik.base.utils

import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import java.util.HashMap

object QrCodeUtils {
    fun createQRCode(
        content: String, heightPix: Int,
        color: Int,
        background: Int
    ): Bitmap? {
        val qrCodeWriter = QRCodeWriter()
        val hints = HashMap<EncodeHintType, Any>()
        //字符编码
        hints[EncodeHintType.CHARACTER_SET] = "utf-8"
        // 容错级别
        hints[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.H
        // 空白边距
        hints[EncodeHintType.MARGIN] = 1

        val bitMatrix = qrCodeWriter.encode(
            content, BarcodeFormat.QR_CODE, heightPix, heightPix, hints
        )
        if (bitMatrix != null) {
            val width = bitMatrix.width
            val height = bitMatrix.height
            // The array is row-major. The module at column j and row i goes to index i * width +
            // j, with set modules getting color and clear ones getting background.
            val pixels = IntArray(width * height)
            for(i in 0 until height){
                for(j in 0 until width){
                    if(bitMatrix[j, i]){
                        pixels[i * width + j] = color
                    }else{
                        pixels[i * width + j] = background
                    }
                }
            }

            val bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

            // The stride equals width because the rows are packed with no padding.
            bm.setPixels(pixels, 0, width, 0, 0, width, height)

            return bm
        }

        return null
    }
}
