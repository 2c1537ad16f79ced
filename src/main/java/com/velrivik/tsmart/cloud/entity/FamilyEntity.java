package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A family of the user (/family/list). flag 2 marks a family the user is only invited to,
 * which cannot become the current family; userType 0 (owner) and 3 (admin) manage it.
 * latotide (sic) is the latitude, named as the server sends it.
 */
public class FamilyEntity implements Parcelable {
    private String id;
    private String familyName;
    /**
     * A plain int defaulting to 0. The flag 2 rule in the class comment is not enforced here;
     * callers must check it before making a family current.
     */
    private int flag;
    private String inviteId;
    private int roomNum;
    private String sender;
    /**
     * Defaults to 0, the owner code, when unset, so an object never given a userType looks like an
     * owner.
     */
    private int userType;
    /**
     * Both coordinates are strings as received and null when absent; parse them before use.
     */
    private String longitude;
    /**
     * Keep this spelling: the field name has to match the server's key.
     */
    private String latotide;

    public FamilyEntity() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getInviteId() {
        return inviteId;
    }

    public void setInviteId(String inviteId) {
        this.inviteId = inviteId;
    }

    public int getRoomNum() {
        return roomNum;
    }

    public void setRoomNum(int roomNum) {
        this.roomNum = roomNum;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatotide() {
        return latotide;
    }

    public void setLatotide(String latotide) {
        this.latotide = latotide;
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
        dest.writeString(this.familyName);
        // flag and userType are ints, and roomNum sits between them; a reader that drops any field
        // misreads every one after it.
        dest.writeInt(this.flag);
        dest.writeString(this.inviteId);
        dest.writeInt(this.roomNum);
        dest.writeString(this.sender);
        dest.writeInt(this.userType);
        dest.writeString(this.longitude);
        dest.writeString(this.latotide);
    }

    /**
     * Mirrors writeToParcel type for type. Null strings written by writeString come back as null.
     */
    protected FamilyEntity(Parcel in) {
        this.id = in.readString();
        this.familyName = in.readString();
        this.flag = in.readInt();
        this.inviteId = in.readString();
        this.roomNum = in.readInt();
        this.sender = in.readString();
        this.userType = in.readInt();
        this.longitude = in.readString();
        this.latotide = in.readString();
    }

    /**
     * Android finds this by the name CREATOR; it must stay public, static and final.
     */
    public static final Creator<FamilyEntity> CREATOR = new Creator<FamilyEntity>() {
        @Override
        public FamilyEntity createFromParcel(Parcel source) {
            return new FamilyEntity(source);
        }

        @Override
        public FamilyEntity[] newArray(int size) {
            // The returned array holds only nulls.
            return new FamilyEntity[size];
        }
    };
}
