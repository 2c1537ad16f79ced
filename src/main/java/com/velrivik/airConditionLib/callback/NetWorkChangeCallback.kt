/*
 * Declares the listener that receives a connected or disconnected flag.
 */
package com.velrivik.airConditionLib.callback

/**
 * 网络变化回调
 * */
interface NetWorkChangeCallback {
    fun onNetConnectChange(isConnected: Boolean)
}
