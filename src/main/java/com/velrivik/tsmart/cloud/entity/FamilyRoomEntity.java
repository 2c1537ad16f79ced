package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A room of a family (/family/roomList).
 */
public class FamilyRoomEntity implements Parcelable {
    private String id;
    private String roomName;
    /**
     * An int defaulting to 0, so a room never given a count shows 0 devices.
     */
    private int deviceNum;
    private String image;

    public FamilyRoomEntity() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public int getDeviceNum() {
        return deviceNum;
    }

    public void setDeviceNum(int deviceNum) {
        this.deviceNum = deviceNum;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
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
        dest.writeString(this.id);
        dest.writeString(this.roomName);
        dest.writeInt(this.deviceNum);
        dest.writeString(this.image);
    }

    /**
     * Mirrors writeToParcel: string, string, int, string. Null id or image comes back as null.
     */
    protected FamilyRoomEntity(Parcel in) {
        this.id = in.readString();
        this.roomName = in.readString();
        this.deviceNum = in.readInt();
        this.image = in.readString();
    }

    /**
     * Android finds this by the name CREATOR; it must stay public, static and final.
     */
    public static final Creator<FamilyRoomEntity> CREATOR = new Creator<FamilyRoomEntity>() {
        @Override
        public FamilyRoomEntity createFromParcel(Parcel source) {
            return new FamilyRoomEntity(source);
        }

        @Override
        public FamilyRoomEntity[] newArray(int size) {
            return new FamilyRoomEntity[size];
        }
    };
}
