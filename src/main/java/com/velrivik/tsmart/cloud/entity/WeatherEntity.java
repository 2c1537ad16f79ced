package com.velrivik.tsmart.cloud.entity;

import java.util.List;

/**
 * Weather at a family's location (/family/get/weather).
 */
public class WeatherEntity {
    /**
     * Null until set and may be empty, so check it before reading the first result.
     */
    private List<WeatherResult> results;

    public WeatherEntity() {
    }

    public List<WeatherResult> getResults() {
        return results;
    }

    public void setResults(List<WeatherResult> results) {
        this.results = results;
    }
}
