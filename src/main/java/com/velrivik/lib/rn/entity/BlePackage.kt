package com.velrivik.lib.rn.entity

/** The RN side's name for the BLE frame that tsmart.utils.BlePackageUtil also reads: one class serves both. */
typealias BlePackage = com.velrivik.tsmart.entity.BlePackage
