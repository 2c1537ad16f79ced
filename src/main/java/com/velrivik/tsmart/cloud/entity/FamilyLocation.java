package com.velrivik.tsmart.cloud.entity;

/**
 * Location of a family (/family/get/location).
 */
public class FamilyLocation {
    private String longitude;
    /**
     * Spelled latitude here, unlike FamilyEntity's latotide; the two classes are filled from
     * different keys. All three fields are strings and are not parsed.
     */
    private String latitude;
    private String location;

    public FamilyLocation() {
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
