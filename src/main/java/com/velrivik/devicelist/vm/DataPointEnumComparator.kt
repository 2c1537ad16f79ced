package com.velrivik.devicelist.vm

import com.velrivik.tsmart.cloud.entity.DataPointEnumEntity

/** Orders a point's enum entries by their sort value. */
class DataPointEnumComparator : Comparator<DataPointEnumEntity> {
    /**
     * compareValues puts a null sort before any non-null one.
     */
    override fun compare(a: DataPointEnumEntity, b: DataPointEnumEntity) = compareValues(a.sort, b.sort)
}
