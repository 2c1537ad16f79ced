/*
 * Carries an id with a software and a hardware version number and moves them through a Parcel as
 * three ints.
 */
package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Cloud upload version code bean.
 * T-Smart.
 */
public class UploadVersionEntity implements Parcelable {
    /**
     * Id.
     */
    private int id;
    /**
     * Software version.
     */
    private int softVersion;
    /**
     * Hardware version.
     */
    private int hardwareVersion;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSoftVersion() {
        return softVersion;
    }

    public void setSoftVersion(int softVersion) {
        this.softVersion = softVersion;
    }

    public int getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(int hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes id, softVersion and hardwareVersion in that order; the Parcel constructor must read
     * them in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.softVersion);
        dest.writeInt(this.hardwareVersion);
    }

    public UploadVersionEntity() {
    }

    /**
     * Reads the three ints back one for one; reading them in another order would swap the values,
     * for example putting the software version into id.
     */
    protected UploadVersionEntity(Parcel in) {
        this.id = in.readInt();
        this.softVersion = in.readInt();
        this.hardwareVersion = in.readInt();
    }

    /**
     * Android looks up this static CREATOR field to unparcel the class; it delegates to the
     * protected constructor.
     */
    public static final Parcelable.Creator<UploadVersionEntity> CREATOR = new Parcelable.Creator<UploadVersionEntity>() {
        @Override
        public UploadVersionEntity createFromParcel(Parcel source) {
            return new UploadVersionEntity(source);
        }

        @Override
        public UploadVersionEntity[] newArray(int size) {
            return new UploadVersionEntity[size];
        }
    };
}
