package com.velrivik.tsmart.cloud.entity;

/**
 * One service host for the user's region (/domain/get and co.).
 * type 0 is the user host, 1 the device host, 4 the MQTT "host:port".
 */
public class DomainEntity {
    private String domain;
    /**
     * A plain int; codes other than 0, 1 and 4 are not rejected here.
     */
    private int type;

    public DomainEntity() {
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
