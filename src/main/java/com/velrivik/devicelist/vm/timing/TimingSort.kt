package com.velrivik.devicelist.vm.timing

import com.velrivik.tsmart.cloud.entity.DataPointEntity
import com.velrivik.tsmart.cloud.entity.DataPointEnumEntity

/**
 * Display order of the timing editor: enum entries by their sort, points by sortOne then sortTwo.
 */
fun enumComparator(): Comparator<DataPointEnumEntity> = compareBy { it.sort }

/**
 * Points use the same enum order; compareBy puts a null sort first.
 */
fun enumComparatorForPoint(): Comparator<DataPointEnumEntity> = enumComparator()

/**
 * Points order by sortOne first, with sortTwo breaking ties.
 */
val firstSortKey: (DataPointEntity) -> Comparable<*>? = { it.sortOne }

val secondSortKey: (DataPointEntity) -> Comparable<*>? = { it.sortTwo }
