package com.velrivik.tsmart.cloud.entity;

/**
 * Weather of one district (/district/v2/weather/list).
 */
public class DistrictWeatherEntity {
    private String cityCode;
    private String text;
    /**
     * Kept as the text received, with no unit or number format enforced here.
     */
    private String temperature;

    public DistrictWeatherEntity() {
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }
}
