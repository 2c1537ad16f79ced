package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;
import com.velrivik.tsmart.interfaces.IAppUserInfo;

/**
 * Extended profile of a T-Smart user, the "appUserInfo" object of getSelfInfo.
 * The fields are public because TSmartUser writes them directly after a successful edit.
 */
public class AppUserInfo implements Parcelable, IAppUserInfo {
    /**
     * Fields are public and are also reached through the getters and setters. The int and float
     * fields are 0 until set, and the strings are null.
     */
    public int sex;
    public int height;
    public float weight;
    public String birthday;
    public String address;
    public String headImgUrl;

    /**
     * Leaves sex, height and weight at 0 and the strings null.
     */
    public AppUserInfo() {
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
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

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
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
        // Two ints, a float and then three strings. Reading with another type or order shifts
        // every later field, for example reading weight with readInt.
        dest.writeInt(this.sex);
        dest.writeInt(this.height);
        dest.writeFloat(this.weight);
        dest.writeString(this.birthday);
        dest.writeString(this.address);
        dest.writeString(this.headImgUrl);
    }

    /**
     * Must mirror writeToParcel field by field, with the same types in the same order.
     */
    protected AppUserInfo(Parcel in) {
        this.sex = in.readInt();
        this.height = in.readInt();
        this.weight = in.readFloat();
        this.birthday = in.readString();
        this.address = in.readString();
        this.headImgUrl = in.readString();
    }

    /**
     * Android looks up this field by name when it rebuilds an AppUserInfo from a Parcel.
     */
    public static final Creator<AppUserInfo> CREATOR = new Creator<AppUserInfo>() {
        @Override
        public AppUserInfo createFromParcel(Parcel source) {
            return new AppUserInfo(source);
        }

        @Override
        public AppUserInfo[] newArray(int size) {
            return new AppUserInfo[size];
        }
    };
}
