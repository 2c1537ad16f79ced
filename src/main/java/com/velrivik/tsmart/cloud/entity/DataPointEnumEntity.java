package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One enumerated value of a data point.
 */
public class DataPointEnumEntity implements Parcelable {
    private int pointIdx;
    private String entryName;
    private String entryValue;
    /**
     * An int defaulting to 0, so enums never given a sort value compare equal.
     */
    private int sort;
    private String dataValue;

    public DataPointEnumEntity() {
    }

    public int getPointIdx() {
        return pointIdx;
    }

    public void setPointIdx(int pointIdx) {
        this.pointIdx = pointIdx;
    }

    public String getEntryName() {
        return entryName;
    }

    public void setEntryName(String entryName) {
        this.entryName = entryName;
    }

    public String getEntryValue() {
        return entryValue;
    }

    public void setEntryValue(String entryValue) {
        this.entryValue = entryValue;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getDataValue() {
        return dataValue;
    }

    public void setDataValue(String dataValue) {
        this.dataValue = dataValue;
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
        // DataPointEntity writes its enum list through this method, so the field order here is
        // nested inside that parcel's layout too.
        dest.writeInt(this.pointIdx);
        dest.writeString(this.entryName);
        dest.writeString(this.entryValue);
        dest.writeInt(this.sort);
        dest.writeString(this.dataValue);
    }

    /**
     * Called through CREATOR from DataPointEntity's createTypedArrayList; it must mirror
     * writeToParcel exactly.
     */
    protected DataPointEnumEntity(Parcel in) {
        this.pointIdx = in.readInt();
        this.entryName = in.readString();
        this.entryValue = in.readString();
        this.sort = in.readInt();
        this.dataValue = in.readString();
    }

    /**
     * DataPointEntity refers to this CREATOR by name to rebuild its enum list.
     */
    public static final Creator<DataPointEnumEntity> CREATOR = new Creator<DataPointEnumEntity>() {
        @Override
        public DataPointEnumEntity createFromParcel(Parcel source) {
            return new DataPointEnumEntity(source);
        }

        @Override
        public DataPointEnumEntity[] newArray(int size) {
            return new DataPointEnumEntity[size];
        }
    };
}
