package com.velrivik.setupnet.ui

import androidx.lifecycle.Observer
import com.velrivik.amaplib.AMapManager
import com.velrivik.base.utils.RouterRuler

/**
 * The hotspot setup's outcome on ActivityNetConnecting: once the device took the Wi-Fi, it is
 * bound where the phone is (without a location when none is found); else the failure screen.
 */
class SetupNetStateObserver(private val activity: ActivityNetConnecting) : Observer<Boolean?> {
    override fun onChanged(value: Boolean?) {
        // A null value is treated like false.
        if (value == true) {
            // Binding waits for the location lookup, but both callbacks bind, so a failed lookup
            // still binds with null coordinates.
            AMapManager.instance.getGPSLocation2(object : AMapManager.AAMapLocationListener {
                override fun onLocation(latitude: Double, longitude: Double) {
                    activity.vm.bindDevice(activity.mFamilyEntity.id, activity.mFamilyRoomEntity?.id, latitude, longitude)
                }

                override fun onFailure() {
                    activity.vm.bindDevice(activity.mFamilyEntity.id, activity.mFamilyRoomEntity?.id, null, null)
                }
            })
        } else {
            // The fail screen gets the product id from this screen's intent, and this screen then
            // closes.
            RouterRuler.getInstance().startNetBindFailActivity(activity, activity.intent.getStringExtra("productId"), null)
            activity.finish()
        }
    }
}
