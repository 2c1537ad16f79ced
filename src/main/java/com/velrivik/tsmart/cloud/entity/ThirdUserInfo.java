package com.velrivik.tsmart.cloud.entity;

/**
 * A third-party account bound to the user (/account/v2/thirdPartyAccountInfo).
 */
public class ThirdUserInfo {
    private String thirdId;
    /**
     * A primitive int, so an absent type reads as 0, the same as a sent 0.
     */
    private int type;
    private String thirdName;
    private String thirdHeadImg;

    /**
     * The only constructor; every field starts null or 0 until set.
     */
    public ThirdUserInfo() {
    }

    public String getThirdId() {
        return thirdId;
    }

    public void setThirdId(String thirdId) {
        this.thirdId = thirdId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getThirdName() {
        return thirdName;
    }

    public void setThirdName(String thirdName) {
        this.thirdName = thirdName;
    }

    public String getThirdHeadImg() {
        return thirdHeadImg;
    }

    public void setThirdHeadImg(String thirdHeadImg) {
        this.thirdHeadImg = thirdHeadImg;
    }
}
