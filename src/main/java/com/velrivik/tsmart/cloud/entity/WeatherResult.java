package com.velrivik.tsmart.cloud.entity;

/**
 * One result of WeatherEntity; now holds the current weather.
 */
public class WeatherResult {
    private Now now;

    public WeatherResult() {
    }

    public Now getNow() {
        return now;
    }

    public void setNow(Now now) {
        this.now = now;
    }

    /**
     * Current weather: condition code and text, and the temperature.
     */
    public static class Now {
        private String code;
        private String text;
        /**
         * Temperature and humidity are kept as text; parse them before doing arithmetic, and
         * expect null when absent.
         */
        private String temperature;
        /**
         * There is no setter, so this field is filled only by reflection, never through code
         * calling setters.
         */
        private String humidity;

        public String getHumidity() {
            return humidity;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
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
}
