package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Index;
import org.greenrobot.greendao.annotation.NotNull;
import org.greenrobot.greendao.annotation.Property;

@Entity(indexes = {@Index(value = "userId DESC, deviceId DESC", unique = true)})
public class SelectRegionEntity implements Parcelable {

    @Property(nameInDb = "USER_ID")
    private String userId;
    @Property(nameInDb = "DEVICE_ID")
    private String deviceId;
    @Property(nameInDb = "PROVINCE")
    @NotNull
    private int province;
    @Property(nameInDb = "CITY")
    @NotNull
    private int city;
    @Property(nameInDb = "AREA")
    @NotNull
    private int area;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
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

    public int getArea() {
        return area;
    }

    public void setArea(int area) {
        this.area = area;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        dest.writeString(this.deviceId);
        dest.writeInt(this.province);
        dest.writeInt(this.city);
        dest.writeInt(this.area);
    }

    public SelectRegionEntity() {
    }

    protected SelectRegionEntity(Parcel in) {
        this.userId = in.readString();
        this.deviceId = in.readString();
        this.province = in.readInt();
        this.city = in.readInt();
        this.area = in.readInt();
    }

    public static final Parcelable.Creator<SelectRegionEntity> CREATOR = new Parcelable.Creator<SelectRegionEntity>() {
        @Override
        public SelectRegionEntity createFromParcel(Parcel source) {
            return new SelectRegionEntity(source);
        }

        @Override
        public SelectRegionEntity[] newArray(int size) {
            return new SelectRegionEntity[size];
        }
    };

    @Generated(hash = 508428506)
    public SelectRegionEntity(String userId, String deviceId, int province, int city, int area) {
        this.userId = userId;
        this.deviceId = deviceId;
        this.province = province;
        this.city = city;
        this.area = area;
    }

}
