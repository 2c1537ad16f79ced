/*
 * Passes the location result on to binding. Both callbacks call bindDevice with the activity's
 * current family, room, product id and MAC, and only the coordinates differ, which are null when
 * location fails.
 */
package com.velrivik.setupnet.ui.bluetooth

import com.velrivik.amaplib.AMapManager

class BleThirdLocationListener(private val activity: BleThirdActivity) : AMapManager.AAMapLocationListener {
    override fun onLocation(latitude: Double, longitude: Double) {
        // The fields are read when the callback runs; mFamilyEntity is lateinit, so onFamily must
        // have set it by then.
        activity.getVm().bindDevice(
            activity,
            activity.mFamilyEntity,
            activity.mFamilyRoomEntity,
            activity.mProductId,
            activity.mMac,
            latitude,
            longitude
        )
    }

    override fun onFailure() {
        activity.getVm().bindDevice(
            activity,
            activity.mFamilyEntity,
            activity.mFamilyRoomEntity,
            activity.mProductId,
            activity.mMac,
            null,
            null
        )
    }
}
