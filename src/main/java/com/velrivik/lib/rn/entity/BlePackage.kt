package com.velrivik.lib.rn.entity

/**
 * One BLE frame as BlePackageUtil reads it: header (0xAA55), length of the whole frame, serial,
 * flag, command, payload and check byte.
 */
class BlePackage {
    var head = 0
    var length = 0
    var serial = 0
    var flag = 0
    var cmd = 0
    var crc = 0
    var payload = ByteArray(0)
}
