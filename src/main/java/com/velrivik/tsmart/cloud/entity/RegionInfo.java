package com.velrivik.tsmart.cloud.entity;

/**
 * One district (/district/v2/list): province, city or area, by parent id.
 */
public class RegionInfo {
    /**
     * A primitive int, so a missing id reads as 0.
     */
    private int id;
    private String name;

    public RegionInfo() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
