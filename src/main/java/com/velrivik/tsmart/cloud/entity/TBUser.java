/*
 * Holds one signed-in user's account record as public fields, with getters for ITBUser and plain
 * setters, and passes it between Android components through Parcelable. writeToParcel writes the
 * same twenty-two fields, in the same order, that the Parcel constructor and readFromParcel read
 * back; readFromParcel refills an existing instance. The two nested objects travel as Parcelables
 * and the rest as strings or ints. The two account type constants give meaning to userType, and
 * isAdmin compares against the admin one. Instances are plain mutable holders with no locking, so
 * a caller sharing one across threads must order its own reads and writes.
 */
package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivik.tsmart.interfaces.IAppUserInfo;
import com.velrivik.tsmart.interfaces.ITBUser;

/**
 * T-Smart User Object Class.
 * T-Smart.
 */
public class TBUser implements Parcelable, ITBUser {
    /**
     * The user is an administrator.
     */
    public static final int ACCOUNT_TYPE_ADMIN = 1;
    /**
     * The user is a normal user.
     */
    public static final int ACCOUNT_TYPE_USER = 2;

    /**
     * Rebuilds a TBUser through the protected Parcel constructor; newArray only allocates an array
     * of nulls for the framework to fill.
     */
    public static final Creator<TBUser> CREATOR = new Creator<TBUser>() {
        @Override
        public TBUser createFromParcel(Parcel in) {
            return new TBUser(in);
        }

        @Override
        public TBUser[] newArray(int size) {
            return new TBUser[size];
        }
    };

    /**
     * User id.
     */
    public String userId;
    /**
     * T-Smart user extended information class.
     */
    public AppUserInfo appUserInfo;
    /**
     * User's brand.
     */
    public String brand;
    /**
     * User's company id.
     */
    public String companyId;
    /**
     * User's country.
     */
    public String country;
    /**
     * User's register time.
     */
    public String createTime;
    /**
     * User's email.
     */
    public String email;
    /**
     * User's idc.
     */
    public int idc;
    /**
     * User's ip address.
     */
    public String ip;
    /**
     * User's os.
     */
    public String os;
    /**
     * User's phone.
     */
    public String phone;
    /**
     * User's location province.
     */
    public int province;
    /**
     * User's location city.
     */
    public int city;
    /**
     * User's location prefecture.
     */
    public int prefecture;
    /**
     * User register type.
     */
    public int registerType;
    /**
     * User info update time.
     */
    public String updateTime;
    /**
     * User's user name.
     */
    public String userName;
    /**
     * User's refresh token.
     */
    public String refreshToken;
    /**
     * User's token.
     */
    public String token;
    /**
     * User account type.
     */
    public int userType;
    /**
     * The account type the user logs in with.
     */
    public int loginAccountType;
    /**
     * User's location info.
     */
    public RegistryAreaInfo registryAreaInfo;

    /**
     * T-Smart User define.
     */
    public TBUser() {

    }

    /**
     * Sets the twenty string and int fields; appUserInfo and registryAreaInfo are not parameters
     * and stay null until assigned directly or through setRegistryAreaInfo.
     */
    public TBUser(String userId, String brand, String companyId, String country, String createTime, String email,
                  int idc, String ip, String os, String phone, int province, int city, int prefecture, int registerType, String updateTime, String userName,
                  String refreshToken, String token, int userType, int loginAccountType) {

        this.userId = userId;
        this.brand = brand;
        this.companyId = companyId;
        this.country = country;
        this.createTime = createTime;
        this.email = email;
        this.idc = idc;
        this.ip = ip;
        this.os = os;
        this.phone = phone;
        this.province = province;
        this.city = city;
        this.prefecture = prefecture;
        this.registerType = registerType;
        this.updateTime = updateTime;
        this.userName = userName;
        this.refreshToken = refreshToken;
        this.token = token;
        this.userType = userType;
        this.loginAccountType = loginAccountType;
    }

    /**
     * Get user id.
     *
     * @return User id.
     */
    @Override
    public String getUserId() {
        return userId;
    }

    /**
     * Get app user information.
     *
     * @return Get app user information.
     */
    @Override
    public IAppUserInfo getAppUserInfo() {
        return appUserInfo;
    }

    /**
     * Get user brand.
     *
     * @return User brand.
     */
    @Override
    public String getBrand() {
        return brand;
    }

    /**
     * Get user company id.
     *
     * @return User company id.
     */
    @Override
    public String getCompanyId() {
        return companyId;
    }

    /**
     * Get user country.
     *
     * @return User country.
     */
    @Override
    public String getCountry() {
        return country;
    }

    /**
     * Get user phone.
     *
     * @return User phone.
     */
    @Override
    public String getPhone() {
        return phone;
    }

    /**
     * Get user register type.
     *
     * @return User register type.
     */
    @Override
    public int getRegisterType() {
        return registerType;
    }

    /**
     * Get user user name.
     *
     * @return User user name.
     */
    @Override
    public String getUserName() {
        return userName;
    }

    /**
     * User account type.Admin:1 User:2
     *
     * @return User account type.
     */
    @Override
    public int getUserType() {
        return userType;
    }

    /**
     * Get user login type.
     *
     * @return Login account type.
     */
    @Override
    public int getLoginAccountType() {
        return loginAccountType;
    }

    /**
     * Is admin.
     *
     * @return true or false.
     */
    @Override
    public boolean isAdmin() {
        // Only the value 1 counts as admin; 2, any other value and the default 0 of an object
        // built with the empty constructor all give false.
        return ACCOUNT_TYPE_ADMIN == userType;
    }

    /**
     * Get refresh token.
     *
     * @return Refresh token.
     */
    @Override
    public String getRefreshToken() {
        return refreshToken;
    }

    /**
     * Get email.
     *
     * @return User's email.
     */
    @Override
    public String getEmail() {
        return email;
    }

    /**
     * Get idc.
     *
     * @return User's idc
     */
    @Override
    public int getIdc() {
        return idc;
    }

    /**
     * Get ip.
     *
     * @return Get ip.
     */
    @Override
    public String getIp() {
        return ip;
    }

    /**
     * Get User's os.
     *
     * @return User's os.
     */
    @Override
    public String getOs() {
        return os;
    }

    /**
     * Get User's province.
     *
     * @return User's province.
     */
    @Override
    public int getProvince() {
        return province;
    }

    /**
     * Get User's city.
     *
     * @return User's city.
     */
    @Override
    public int getCity() {
        return city;
    }

    /**
     * Get User's prefecture.
     *
     * @return User's prefecture.
     */
    @Override
    public int getPrefecture() {
        return prefecture;
    }

    /**
     * Get token.
     *
     * @return User login token.
     */
    @Override
    public String getToken() {
        return token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setCity(int city) {
        this.city = city;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Times are kept as the strings they were given; nothing here parses or compares them.
     */
    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setIdc(int idc) {
        this.idc = idc;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setProvince(int province) {
        this.province = province;
    }

    public void setRegisterType(int registerType) {
        this.registerType = registerType;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * No range check is made, so for example setUserType(3) is stored as is and isAdmin then
     * returns false.
     */
    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setLoginAccountType(int loginAccountType) {
        this.loginAccountType = loginAccountType;
    }

    /**
     * Set user prefecture info.
     *
     * @param prefecture user prefecture.
     */
    public void setPrefecture(int prefecture) {
        this.prefecture = prefecture;
    }

    /**
     * Returns the stored reference, which is null for an object built with the field constructor
     * until setRegistryAreaInfo is called.
     */
    @Override
    public RegistryAreaInfo getRegistryAreaInfo() {
        return registryAreaInfo;
    }

    public void setRegistryAreaInfo(RegistryAreaInfo registryAreaInfo) {
        this.registryAreaInfo = registryAreaInfo;
    }

    /**
     * Concatenates every field, quoting the strings, so a null string prints as 'null';
     * appUserInfo and registryAreaInfo are rendered by their own toString.
     */
    @Override
    public String toString() {
        return "TBUser{" +
                "userId='" + userId + '\'' +
                ", appUserInfo=" + appUserInfo +
                ", brand='" + brand + '\'' +
                ", companyId='" + companyId + '\'' +
                ", country='" + country + '\'' +
                ", createTime='" + createTime + '\'' +
                ", email='" + email + '\'' +
                ", idc=" + idc +
                ", ip='" + ip + '\'' +
                ", os='" + os + '\'' +
                ", phone='" + phone + '\'' +
                ", province=" + province +
                ", city=" + city +
                ", prefecture=" + prefecture +
                ", registerType=" + registerType +
                ", updateTime='" + updateTime + '\'' +
                ", userName='" + userName + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                ", token='" + token + '\'' +
                ", userType=" + userType +
                ", loginAccountType=" + loginAccountType +
                ", registryAreaInfo=" + registryAreaInfo +
                '}';
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the parcel format: the Parcel constructor and readFromParcel read the
     * same types in the same sequence, so adding, removing or reordering a field here needs the
     * same change in both, or every later value is read from the wrong position. The flags are
     * passed on to the two nested Parcelables.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        // writeParcelable records the class name before the object and writes only a null marker
        // for null, so a missing appUserInfo reads back as null.
        dest.writeParcelable(this.appUserInfo, flags);
        dest.writeString(this.brand);
        dest.writeString(this.companyId);
        dest.writeString(this.country);
        dest.writeString(this.createTime);
        dest.writeString(this.email);
        dest.writeInt(this.idc);
        dest.writeString(this.ip);
        dest.writeString(this.os);
        dest.writeString(this.phone);
        dest.writeInt(this.province);
        dest.writeInt(this.city);
        dest.writeInt(this.prefecture);
        dest.writeInt(this.registerType);
        dest.writeString(this.updateTime);
        dest.writeString(this.userName);
        dest.writeString(this.refreshToken);
        dest.writeString(this.token);
        dest.writeInt(this.userType);
        dest.writeInt(this.loginAccountType);
        dest.writeParcelable(this.registryAreaInfo, flags);
    }

    /**
     * Overwrites every field of this instance in writeToParcel order, so the parcel's read
     * position must be at the start of a TBUser record.
     */
    public void readFromParcel(Parcel source) {
        this.userId = source.readString();
        // The class loader of AppUserInfo is used to load the class whose name writeParcelable
        // recorded.
        this.appUserInfo = source.readParcelable(AppUserInfo.class.getClassLoader());
        this.brand = source.readString();
        this.companyId = source.readString();
        this.country = source.readString();
        this.createTime = source.readString();
        this.email = source.readString();
        this.idc = source.readInt();
        this.ip = source.readString();
        this.os = source.readString();
        this.phone = source.readString();
        this.province = source.readInt();
        this.city = source.readInt();
        this.prefecture = source.readInt();
        this.registerType = source.readInt();
        this.updateTime = source.readString();
        this.userName = source.readString();
        this.refreshToken = source.readString();
        this.token = source.readString();
        this.userType = source.readInt();
        this.loginAccountType = source.readInt();
        this.registryAreaInfo = source.readParcelable(RegistryAreaInfo.class.getClassLoader());
    }

    /**
     * Same reading sequence as readFromParcel, used by CREATOR to build a new instance; the two
     * must stay identical.
     */
    protected TBUser(Parcel in) {
        this.userId = in.readString();
        this.appUserInfo = in.readParcelable(AppUserInfo.class.getClassLoader());
        this.brand = in.readString();
        this.companyId = in.readString();
        this.country = in.readString();
        this.createTime = in.readString();
        this.email = in.readString();
        this.idc = in.readInt();
        this.ip = in.readString();
        this.os = in.readString();
        this.phone = in.readString();
        this.province = in.readInt();
        this.city = in.readInt();
        this.prefecture = in.readInt();
        this.registerType = in.readInt();
        this.updateTime = in.readString();
        this.userName = in.readString();
        this.refreshToken = in.readString();
        this.token = in.readString();
        this.userType = in.readInt();
        this.loginAccountType = in.readInt();
        this.registryAreaInfo = in.readParcelable(RegistryAreaInfo.class.getClassLoader());
    }
}
