package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * A condition of a linkage; inputType 0 device, 1 time (inputValue holds the cron).
 */
public class LinkageConditionEntity implements Parcelable {
    /**
     * Stays null until set; no field of this class is checked for null, and null strings survive
     * the Parcel round trip as null.
     */
    private String id;
    private String uid;
    private int inputType;
    private int compareType;
    /**
     * Boxed so that "no index" (null) can be told apart from data point 0.
     */
    private Integer inputIndex;
    private String inputValue;
    private String indexInfo;
    private String command;
    private String cron;
    private String deviceName;
    private String image;
    private int sort;
    /**
     * No initializer, so this is null until set, and it stays null after parceling.
     */
    private List<DataPointEnumEntity> dataPointEnums;
    /**
     * Primitive floats read as 0 when not set, so an unset range looks like 0 to 0.
     */
    private float maxValue;
    private float minValue;
    private String pointAttribute;

    public LinkageConditionEntity() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getInputType() {
        return inputType;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public int getCompareType() {
        return compareType;
    }

    public void setCompareType(int compareType) {
        this.compareType = compareType;
    }

    public Integer getInputIndex() {
        return inputIndex;
    }

    public void setInputIndex(Integer inputIndex) {
        this.inputIndex = inputIndex;
    }

    public String getInputValue() {
        return inputValue;
    }

    public void setInputValue(String inputValue) {
        this.inputValue = inputValue;
    }

    public String getIndexInfo() {
        return indexInfo;
    }

    public void setIndexInfo(String indexInfo) {
        this.indexInfo = indexInfo;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getCron() {
        return cron;
    }

    public void setCron(String cron) {
        this.cron = cron;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public List<DataPointEnumEntity> getDataPointEnums() {
        return dataPointEnums;
    }

    public void setDataPointEnums(List<DataPointEnumEntity> dataPointEnums) {
        this.dataPointEnums = dataPointEnums;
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

    public String getPointAttribute() {
        return pointAttribute;
    }

    public void setPointAttribute(String pointAttribute) {
        this.pointAttribute = pointAttribute;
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
        dest.writeString(this.uid);
        dest.writeInt(this.inputType);
        dest.writeInt(this.compareType);
        // writeValue writes a type tag before the value, so a null index survives; the read at the
        // matching step must use readValue too.
        dest.writeValue(this.inputIndex);
        dest.writeString(this.inputValue);
        dest.writeString(this.indexInfo);
        dest.writeString(this.command);
        dest.writeString(this.cron);
        dest.writeString(this.deviceName);
        dest.writeString(this.image);
        dest.writeInt(this.sort);
        // writeTypedList writes the element count first, and -1 for a null list, which
        // createTypedArrayList reads back as null.
        dest.writeTypedList(this.dataPointEnums);
        dest.writeFloat(this.maxValue);
        dest.writeFloat(this.minValue);
        dest.writeString(this.pointAttribute);
    }

    /**
     * Used only by CREATOR. Every read must mirror writeToParcel in type and order; one slip
     * shifts all later fields.
     */
    protected LinkageConditionEntity(Parcel in) {
        this.id = in.readString();
        this.uid = in.readString();
        this.inputType = in.readInt();
        this.compareType = in.readInt();
        this.inputIndex = (Integer) in.readValue(Integer.class.getClassLoader());
        this.inputValue = in.readString();
        this.indexInfo = in.readString();
        this.command = in.readString();
        this.cron = in.readString();
        this.deviceName = in.readString();
        this.image = in.readString();
        this.sort = in.readInt();
        // Must use the CREATOR of the element type written by writeTypedList, or the elements are
        // read with the wrong layout.
        this.dataPointEnums = in.createTypedArrayList(DataPointEnumEntity.CREATOR);
        this.maxValue = in.readFloat();
        this.minValue = in.readFloat();
        this.pointAttribute = in.readString();
    }

    /**
     * Android looks this field up by name when it rebuilds the object, so it must stay public,
     * static and named CREATOR.
     */
    public static final Creator<LinkageConditionEntity> CREATOR = new Creator<LinkageConditionEntity>() {
        @Override
        public LinkageConditionEntity createFromParcel(Parcel source) {
            return new LinkageConditionEntity(source);
        }

        @Override
        public LinkageConditionEntity[] newArray(int size) {
            return new LinkageConditionEntity[size];
        }
    };
}
