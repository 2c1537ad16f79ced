package com.velrivik.tsmart.user.utils

import android.graphics.Bitmap

import androidx.lifecycle.MutableLiveData

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object FileUtil {

    /**
     * Writes the bitmap as a JPEG to the file path fileName and posts whether that worked.
     */
    fun save(fileName: String, bitmap: Bitmap, result: MutableLiveData<Boolean>) {
        val file = File(fileName)
        // Missing folders are created first; if that fails, opening the file throws an IOException
        // and false is posted.
        file.parentFile?.mkdirs()
        result.postValue(try {
            // Posts compress's own result; postValue lets this run off the main thread.
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        } catch (e: IOException) {
            false
        })
    }
}
