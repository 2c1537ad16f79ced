package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Abstract category of one data point of a group (TBGroup.abstractCategoriesMap).
 */
public class PointAbstractEntity implements Parcelable {
    /**
     * A primitive int, so an unset index reads as 0 and looks the same as data point 0.
     */
    private int pointIndex;
    private String pointName;
    /**
     * The code comes from the server; no meaning of its values is checked here.
     */
    private int dataType;

    public PointAbstractEntity() {
    }

    public int getPointIndex() {
        return pointIndex;
    }

    public void setPointIndex(int pointIndex) {
        this.pointIndex = pointIndex;
    }

    public String getPointName() {
        return pointName;
    }

    public void setPointName(String pointName) {
        this.pointName = pointName;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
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
        dest.writeInt(this.pointIndex);
        dest.writeString(this.pointName);
        dest.writeInt(this.dataType);
    }

    /**
     * Reads must follow writeToParcel in type and order: int, string, int.
     */
    protected PointAbstractEntity(Parcel in) {
        this.pointIndex = in.readInt();
        this.pointName = in.readString();
        this.dataType = in.readInt();
    }

    /**
     * Looked up by name by Android, so it must stay public, static and named CREATOR.
     */
    public static final Creator<PointAbstractEntity> CREATOR = new Creator<PointAbstractEntity>() {
        @Override
        public PointAbstractEntity createFromParcel(Parcel source) {
            return new PointAbstractEntity(source);
        }

        @Override
        public PointAbstractEntity[] newArray(int size) {
            return new PointAbstractEntity[size];
        }
    };
}
