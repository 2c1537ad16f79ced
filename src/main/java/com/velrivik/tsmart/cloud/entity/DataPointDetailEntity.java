package com.velrivik.tsmart.cloud.entity;

import java.util.List;
import java.util.Map;

/**
 * Data point description of a device (/device/v2/data_point/detail).
 */
public class DataPointDetailEntity {
    /**
     * Both fields stay null until set; nothing here defaults them to empty collections.
     */
    private Map<String, DataPointEntity> pointMap;
    private List<DataPointEnumEntity> dataPointEnums;

    public DataPointDetailEntity() {
    }

    public Map<String, DataPointEntity> getPointMap() {
        return pointMap;
    }

    public void setPointMap(Map<String, DataPointEntity> pointMap) {
        this.pointMap = pointMap;
    }

    public List<DataPointEnumEntity> getDataPointEnums() {
        return dataPointEnums;
    }

    public void setDataPointEnums(List<DataPointEnumEntity> dataPointEnums) {
        this.dataPointEnums = dataPointEnums;
    }
}
