package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A device timer (/device/task/list). command is the JSON text of a TBAttribute list.
 */
public class TaskEntity implements Parcelable {
    private String id;
    private String uid;
    private String cron;
    private String command;
    /**
     * Boxed so a missing flag stays null; writeValue/readValue keep that null across a parcel,
     * which writeInt/readInt would turn into 0.
     */
    private Integer enable;
    private String inputValue;

    public TaskEntity() {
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

    public String getCron() {
        return cron;
    }

    public void setCron(String cron) {
        this.cron = cron;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public Integer getEnable() {
        return enable;
    }

    public void setEnable(Integer enable) {
        this.enable = enable;
    }

    public String getInputValue() {
        return inputValue;
    }

    public void setInputValue(String inputValue) {
        this.inputValue = inputValue;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Field order here is the wire format; the Parcel constructor reads in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.uid);
        dest.writeString(this.cron);
        dest.writeString(this.command);
        // writeValue writes a type tag before the value, so null survives. The reader must use
        // readValue in this same slot, not readInt.
        dest.writeValue(this.enable);
        dest.writeString(this.inputValue);
    }

    protected TaskEntity(Parcel in) {
        this.id = in.readString();
        this.uid = in.readString();
        this.cron = in.readString();
        this.command = in.readString();
        // Must stay fifth, matching writeToParcel. A shifted order reads every later field from
        // the wrong slot.
        this.enable = (Integer) in.readValue(Integer.class.getClassLoader());
        this.inputValue = in.readString();
    }

    public static final Creator<TaskEntity> CREATOR = new Creator<TaskEntity>() {
        @Override
        public TaskEntity createFromParcel(Parcel source) {
            return new TaskEntity(source);
        }

        @Override
        public TaskEntity[] newArray(int size) {
            return new TaskEntity[size];
        }
    };
}
