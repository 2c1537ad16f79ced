package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A member of a family (/family/memberList, /family/recentMember). userType 2 is a plain
 * member.
 */
public class FamilyMemberEntity implements Parcelable {
    /**
     * id and userId are separate fields, both kept as strings.
     */
    private String id;
    private String userId;
    private String familyId;
    private String userName;
    private String nickNameInFamily;
    /**
     * phone, email and headImgUrl may be null. Parceling keeps null as null, so readers must check
     * before use.
     */
    private String phone;
    private String email;
    private String headImgUrl;
    /**
     * Defaults to 0 when unset. Only code 2 is named in the class comment; other codes pass
     * through unchecked.
     */
    private int userType;

    public FamilyMemberEntity() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickNameInFamily() {
        return nickNameInFamily;
    }

    public void setNickNameInFamily(String nickNameInFamily) {
        this.nickNameInFamily = nickNameInFamily;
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

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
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
        dest.writeString(this.userId);
        dest.writeString(this.familyId);
        dest.writeString(this.userName);
        dest.writeString(this.nickNameInFamily);
        dest.writeString(this.phone);
        dest.writeString(this.email);
        dest.writeString(this.headImgUrl);
        // userType is written last and read last; new fields must be added at the same position on
        // both sides.
        dest.writeInt(this.userType);
    }

    /**
     * Mirrors writeToParcel: eight strings, then one int.
     */
    protected FamilyMemberEntity(Parcel in) {
        this.id = in.readString();
        this.userId = in.readString();
        this.familyId = in.readString();
        this.userName = in.readString();
        this.nickNameInFamily = in.readString();
        this.phone = in.readString();
        this.email = in.readString();
        this.headImgUrl = in.readString();
        this.userType = in.readInt();
    }

    /**
     * Android finds this by the name CREATOR; it must stay public, static and final.
     */
    public static final Creator<FamilyMemberEntity> CREATOR = new Creator<FamilyMemberEntity>() {
        @Override
        public FamilyMemberEntity createFromParcel(Parcel source) {
            return new FamilyMemberEntity(source);
        }

        @Override
        public FamilyMemberEntity[] newArray(int size) {
            return new FamilyMemberEntity[size];
        }
    };
}
