/*
 * Holds the key strings that AirConditionVM.update matches against the device's incoming point
 * data.
 */
package com.velrivik.airConditionLib.constant

object AirConditionKey {
    const val Sleeping = "Sleeping"
    const val TemperatureSet = "Temperature_Set"
    const val FanSpeed = "Fan_Speed"
    const val Louver = "louver"
    const val TemperatureRoom = "Temperature_Room"
    const val Ionizer = "Ionizer"
    const val Power = "Power"
    const val Mode = "Mode"
    const val Swing = "Swing"
    const val ErrorORProtect = "Error_OR_Protect"
}
