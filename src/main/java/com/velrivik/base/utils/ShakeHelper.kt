/*
 * Detects a shake from accelerometer readings and reports it once to a registered listener.
 * onStart registers for SENSOR_DELAY_GAME events, and onSensorChanged samples at most once every
 * 100 ms, comparing each reading with the previous one. Once the scaled change reaches the
 * threshold, it calls onShake and then onStop, which unregisters the listener and clears the
 * stored readings. onStart must be called again to detect another shake.
 */
package com.velrivik.base.utils

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.sqrt

class ShakeHelper(context: Context) : SensorEventListener {

    /**
     * 加速度上升的阀值(调节摇晃时的速度)
     */
    private val mSpeed = 3000

    /**
     * 两次检测间隔
     */
    private val mInterval = 100

    /**
     * 传感器管理器
     */
    private val mSensorManager: SensorManager =
        context.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    /**
     * 传感器
     */
    private val mSensor: Sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)

    /**
     * 上次检测时间
     */
    private var mLastTime: Long = 0

    /**
     * 上次检测时的加速度
     */
    private var mLastX = 0f
    private var mLastY = 0f
    private var mLastZ = 0f

    /**
     * Guards against registering twice and against unregistering when nothing is registered.
     */
    private var isStart = false

    fun onStart() {
        if (!isStart) {
            mSensorManager.registerListener(
                this,
                mSensor,
                SensorManager.SENSOR_DELAY_GAME
            )
        }
        isStart = true
    }

    /**
     * 停止检测
     */
    fun onStop() {
        if (isStart) {
            mSensorManager.unregisterListener(this)
        }

        // Clearing the stored time and readings makes the first sample after the next start
        // compare against zero.
        mLastTime = 0
        mLastX = 0f
        mLastY = 0f
        mLastZ = 0f
        isStart = false
    }

    override fun onAccuracyChanged(arg0: Sensor, arg1: Int) {

    }

    override fun onSensorChanged(event: SensorEvent) {
        val currentTime = System.currentTimeMillis()
        //每100ms检测一次
        if (currentTime - mLastTime > mInterval) {
            mLastTime = currentTime
            val x = event.values[0]
            val y = event.values[1]
            val z = event.values[2]
            val deltaX = x - mLastX
            val deltaY = y - mLastY
            val deltaZ = z - mLastZ
            mLastX = x
            mLastY = y
            mLastZ = z
            // 加速度
            val speed = sqrt((deltaX * deltaX + deltaY * deltaY).toDouble() + deltaZ * deltaZ) /
                    mInterval * 10000
            // The change magnitude is divided by 100 and multiplied by 10000, which scales it by
            // 100, so it must reach 30 to fire. A first sample of about (0, 0, 9.8) against zeroed
            // values gives about 980, which stays below 3000.
            if (speed >= mSpeed) {
                mOnShakeHelperListener?.onShake()

                // Stopping right after the callback makes each start report at most one shake.
                onStop()
            }
        }
    }

    /**
     * 摇一摇监听器
     */
    interface OnShakeHelperListener {
        fun onShake()
    }

    private var mOnShakeHelperListener: OnShakeHelperListener? = null

    // 设置摇一摇监听
    fun setOnShakeHelperListener(listener: OnShakeHelperListener) {
        this.mOnShakeHelperListener = listener
    }
}
