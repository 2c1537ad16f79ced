package com.velrivik.tsmart.cloud.entity;

/**
 * One repair point near the user (/repairPoint/list).
 */
public class MaintainEntity {
    private String id;
    private String name;
    private String address;
    /**
     * Kept as text, so leading zeros and signs such as "+" are kept as sent.
     */
    private String phone;

    public MaintainEntity() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
