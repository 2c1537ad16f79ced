package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * One data point of a product (/product/appAllPointList, DataPointDetailEntity.pointMap).
 * dataValue, entryName, entryValue and inputValue are filled in by the app.
 */
public class DataPointEntity implements Parcelable {
    private String id;
    private int pointIndex;
    private String pointName;
    private String pointAttribute;
    private int dataType;
    private String dataValue;
    private String unit;
    /**
     * Both bounds are floats that default to 0 when unset, so an unset range reads as 0 to 0.
     */
    private float maxValue;
    private float minValue;
    /**
     * step is kept as text, unlike the float bounds; parse it before doing arithmetic with it.
     */
    private String step;
    private int readType;
    private int taskSwitch;
    /** Empty, not null, for a point without enums (its callers read its size). */
    private List<DataPointEnumEntity> dataPointEnums = new java.util.ArrayList<>();
    private String entryName;
    private String entryValue;
    private String inputValue;
    /** Public fields: DynamicDeviceActivityVM orders by references to them (DataPointEntity::sortOne). */
    public int sortOne;
    public int sortTwo;

    public DataPointEntity() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getPointAttribute() {
        return pointAttribute;
    }

    public void setPointAttribute(String pointAttribute) {
        this.pointAttribute = pointAttribute;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getDataValue() {
        return dataValue;
    }

    public void setDataValue(String dataValue) {
        this.dataValue = dataValue;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public float getMinValue() {
        return minValue;
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public int getReadType() {
        return readType;
    }

    public void setReadType(int readType) {
        this.readType = readType;
    }

    public int getTaskSwitch() {
        return taskSwitch;
    }

    public void setTaskSwitch(int taskSwitch) {
        this.taskSwitch = taskSwitch;
    }

    public List<DataPointEnumEntity> getDataPointEnums() {
        return dataPointEnums;
    }

    public void setDataPointEnums(List<DataPointEnumEntity> dataPointEnums) {
        this.dataPointEnums = dataPointEnums;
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

    public String getInputValue() {
        return inputValue;
    }

    public void setInputValue(String inputValue) {
        this.inputValue = inputValue;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Field order here is the wire format; the Parcel constructor reads in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeInt(this.pointIndex);
        dest.writeString(this.pointName);
        dest.writeString(this.pointAttribute);
        dest.writeInt(this.dataType);
        dest.writeString(this.dataValue);
        dest.writeString(this.unit);
        dest.writeFloat(this.maxValue);
        dest.writeFloat(this.minValue);
        dest.writeString(this.step);
        dest.writeInt(this.readType);
        dest.writeInt(this.taskSwitch);
        // Each element is written through DataPointEnumEntity.writeToParcel, so a change to that
        // layout also changes this one. A null list is written as a marker, not as an empty list.
        dest.writeTypedList(this.dataPointEnums);
        dest.writeString(this.entryName);
        dest.writeString(this.entryValue);
        dest.writeString(this.inputValue);
        // The sort keys are parceled too, so an ordering survives passing the object between
        // components.
        dest.writeInt(this.sortOne);
        dest.writeInt(this.sortTwo);
    }

    /**
     * Must read exactly the types writeToParcel wrote, in order. A single mismatch shifts every
     * later field.
     */
    protected DataPointEntity(Parcel in) {
        this.id = in.readString();
        this.pointIndex = in.readInt();
        this.pointName = in.readString();
        this.pointAttribute = in.readString();
        this.dataType = in.readInt();
        this.dataValue = in.readString();
        this.unit = in.readString();
        this.maxValue = in.readFloat();
        this.minValue = in.readFloat();
        this.step = in.readString();
        this.readType = in.readInt();
        this.taskSwitch = in.readInt();
        // This replaces the empty list from the field initialiser: a list written as null comes
        // back null, not empty.
        this.dataPointEnums = in.createTypedArrayList(DataPointEnumEntity.CREATOR);
        this.entryName = in.readString();
        this.entryValue = in.readString();
        this.inputValue = in.readString();
        this.sortOne = in.readInt();
        this.sortTwo = in.readInt();
    }

    /**
     * Android finds this by the name CREATOR; it must stay public, static and final.
     */
    public static final Creator<DataPointEntity> CREATOR = new Creator<DataPointEntity>() {
        @Override
        public DataPointEntity createFromParcel(Parcel source) {
            return new DataPointEntity(source);
        }

        @Override
        public DataPointEntity[] newArray(int size) {
            return new DataPointEntity[size];
        }
    };
}
