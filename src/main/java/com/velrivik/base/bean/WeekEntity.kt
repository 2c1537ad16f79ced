package com.velrivik.base.bean

/**
 * A weekday of a timer: index 1 (Sunday) to 7 (Saturday), its name, and whether it is picked.
 */
data class WeekEntity(val index: Int, val week: String, var isSelect: Boolean)
