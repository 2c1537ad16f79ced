package com.velrivik.tsmart.cloud.entity;

/**
 * Body of /appLogin/v2/account/modify, sent as JSON by Gson (null fields are left out).
 * TSmartUser fills userId, userType and companyId when the caller leaves them empty.
 */
public class ModifyUserInfo {
    public String userId;
    /**
     * userType and sex are boxed, so an unset value stays null and is left out of the JSON instead
     * of being sent as 0.
     */
    public Integer userType;
    public String companyId;
    /**
     * String fields left null are not sent either, so only the fields a caller sets go into the
     * body.
     */
    public String userName;
    public String nickName;
    public String phone;
    public String email;
    public Integer sex;
    /**
     * Sent exactly as given; nothing here checks its format.
     */
    public String birthday;
    public String address;

    public ModifyUserInfo() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Integer getUserType() {
        return userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
