package com.velrivik.setupnet.receiver

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Tells its listener when the Bluetooth adapter has been switched on or off.
 */
class BlueToothStateReceiver : BroadcastReceiver() {
    /**
     * One listener only; setting another replaces it.
     */
    private var listener: OnBlueToothStateListener? = null

    interface OnBlueToothStateListener {
        fun onState(isOpen: Boolean)
    }

    fun setOnBlueToothStateListener(listener: OnBlueToothStateListener) {
        this.listener = listener
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Turning-on and turning-off states, and a missing extra (ERROR), are ignored.
        when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
            BluetoothAdapter.STATE_ON -> listener?.onState(true)
            BluetoothAdapter.STATE_OFF -> listener?.onState(false)
        }
    }
}
