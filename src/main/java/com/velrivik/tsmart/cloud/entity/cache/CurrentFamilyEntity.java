/*
 * Pairs a user id with the family id chosen for that user, stored one row per user by
 * CurrentFamilyEntityDao and passed between components as two parcelled strings.
 */
package com.velrivik.tsmart.cloud.entity.cache;

import android.os.Parcel;
import android.os.Parcelable;

public class CurrentFamilyEntity implements Parcelable {
    private String userId;
    private String familyId;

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

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Either string may be null, and writeString and readString keep null as null; the order
     * userId then familyId must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        dest.writeString(this.familyId);
    }

    public CurrentFamilyEntity() {
    }

    protected CurrentFamilyEntity(Parcel in) {
        this.userId = in.readString();
        this.familyId = in.readString();
    }

    /**
     * Used by CurrentFamilyEntityDao.readEntity to build an instance from one cursor row.
     */
    public CurrentFamilyEntity(String userId, String familyId) {
        this.userId = userId;
        this.familyId = familyId;
    }

    public static final Creator<CurrentFamilyEntity> CREATOR = new Creator<CurrentFamilyEntity>() {
        @Override
        public CurrentFamilyEntity createFromParcel(Parcel source) {
            return new CurrentFamilyEntity(source);
        }

        @Override
        public CurrentFamilyEntity[] newArray(int size) {
            return new CurrentFamilyEntity[size];
        }
    };
}
