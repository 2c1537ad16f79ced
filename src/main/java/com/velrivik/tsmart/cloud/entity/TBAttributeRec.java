package com.velrivik.tsmart.cloud.entity;

import java.io.Serializable;

/**
 * One data point value of a device as the cloud reports it ("pointDataMap" of TBDevice, the map of
 * /device/dataPoint/list): its index, its DataTypeEnum value and the value as text. MQTT updates
 * are turned into this form by TBDevice.notifyDataPointUpdate, which stores String.valueOf(v), so
 * a number may read "26", "26.0" or "true".
 */
public class TBAttributeRec implements Serializable {
    /**
     * Fixed, so serialized copies stay readable after changes that keep the fields compatible.
     */
    private static final long serialVersionUID = 1L;

    private int pointIndex;
    private int type;
    private String value;

    public TBAttributeRec() {
    }

    public int getPointIndex() {
        return pointIndex;
    }

    public void setPointIndex(int pointIndex) {
        this.pointIndex = pointIndex;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * The value as a number: an Integer or Long for whole numbers ("26"), a Double otherwise
     * ("26.5"); "true" and "false" read as 1 and 0. A missing or unreadable value reads as 0, so
     * callers can always call intValue() on the result.
     */
    public Number getAsNumber() {
        if (value == null) {
            return 0;
        }
        String text = value.trim();
        // String.valueOf(null) yields the text "null", so that text reads as 0, just like a
        // missing value.
        if (text.isEmpty() || "null".equals(text)) {
            return 0;
        }
        if ("true".equalsIgnoreCase(text)) {
            return 1;
        }
        if ("false".equalsIgnoreCase(text)) {
            return 0;
        }
        try {
            // Whole numbers are tried first so "26" stays an Integer. "3000000000" is beyond int
            // range and comes back as a Long.
            long whole = Long.parseLong(text);
            if (whole >= Integer.MIN_VALUE && whole <= Integer.MAX_VALUE) {
                return (int) whole;
            }
            return whole;
        } catch (NumberFormatException notWhole) {
            try {
                // Reached for "26.5" or "26.0", both Doubles, and for exponent forms: "1e3" gives
                // 1000.0.
                return Double.parseDouble(text);
            } catch (NumberFormatException notNumber) {
                return 0;
            }
        }
    }

    /**
     * The value as text; a missing value reads as "".
     */
    public String getAsString() {
        return value == null ? "" : value;
    }

    @Override
    public String toString() {
        return "TBAttributeRec{pointIndex=" + pointIndex + ", type=" + type + ", value='" + value + "'}";
    }
}
