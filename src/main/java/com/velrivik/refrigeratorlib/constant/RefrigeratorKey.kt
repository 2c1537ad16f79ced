/*
 * Holds the string keys under which refrigerator data points are matched in a device's point map
 * and looked up when building commands.
 */
package com.velrivik.refrigeratorlib.constant

object RefrigeratorKey {

    const val FreezerTemperature = "FreezerTemperature"
    const val FridgeTargetTemperature = "FridgeTargetTemperature"
    const val ChildLock = "ChildLock"
    const val FridgeTemperature = "FridgeTemperature"
    const val WorkingMode = "WorkingMode"
    const val CX = "CX"
    const val Error = "Error"
    const val LoadStatus = "LoadStatus"
    const val FreezerTargetTemperature = "FreezerTargetTemperature"
}
