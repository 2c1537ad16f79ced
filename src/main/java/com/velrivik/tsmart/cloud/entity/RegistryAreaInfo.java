package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;
import com.velrivik.tsmart.interfaces.IRegistryAreaInfo;

/**
 * Where a user registered: the "registryAreaInfo" object of getSelfInfo.
 */
public class RegistryAreaInfo implements Parcelable, IRegistryAreaInfo {
    /**
     * Id, code and name are three separate strings; nothing here keeps them consistent with one
     * another.
     */
    private String countryId;
    private String countryCode;
    private String countryName;
    /**
     * These three ints stay 0 when the JSON lacks them, and are parceled as 0, so 0 cannot be told
     * apart from an unset level.
     */
    private int province;
    private int city;
    private int prefecture;

    public RegistryAreaInfo() {
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public int getProvince() {
        return province;
    }

    public void setProvince(int province) {
        this.province = province;
    }

    public int getCity() {
        return city;
    }

    public void setCity(int city) {
        this.city = city;
    }

    public int getPrefecture() {
        return prefecture;
    }

    public void setPrefecture(int prefecture) {
        this.prefecture = prefecture;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the wire format; the Parcel constructor reads in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.countryId);
        dest.writeString(this.countryCode);
        dest.writeString(this.countryName);
        dest.writeInt(this.province);
        dest.writeInt(this.city);
        dest.writeInt(this.prefecture);
    }

    /**
     * Used only by CREATOR. Reads must mirror writeToParcel, with three strings first and then
     * three ints.
     */
    protected RegistryAreaInfo(Parcel in) {
        this.countryId = in.readString();
        this.countryCode = in.readString();
        this.countryName = in.readString();
        this.province = in.readInt();
        this.city = in.readInt();
        this.prefecture = in.readInt();
    }

    /**
     * Android looks this field up by name when it rebuilds the object, so it must stay public,
     * static and named CREATOR.
     */
    public static final Creator<RegistryAreaInfo> CREATOR = new Creator<RegistryAreaInfo>() {
        @Override
        public RegistryAreaInfo createFromParcel(Parcel source) {
            return new RegistryAreaInfo(source);
        }

        @Override
        public RegistryAreaInfo[] newArray(int size) {
            return new RegistryAreaInfo[size];
        }
    };
}
