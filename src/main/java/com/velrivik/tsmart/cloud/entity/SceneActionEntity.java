package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An action of a scene; delay -1 means none.
 */
public class SceneActionEntity implements Parcelable {
    private String id;
    private String uid;
    private String sceneId;
    private String command;
    /**
     * Starts at -1, meaning no delay, and keeps that value through a parcel round trip unless
     * setDelay changes it.
     */
    private int delay = -1;
    private String deviceName;
    private String image;
    private int sort;

    public SceneActionEntity() {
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

    public String getSceneId() {
        return sceneId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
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

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the wire format; the Parcel constructor reads in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString takes null, so a null id, name or command comes back as null.
        dest.writeString(this.id);
        dest.writeString(this.uid);
        dest.writeString(this.sceneId);
        dest.writeString(this.command);
        dest.writeInt(this.delay);
        dest.writeString(this.deviceName);
        dest.writeString(this.image);
        dest.writeInt(this.sort);
    }

    /**
     * Reads in exactly the order of writeToParcel. A field added in one place but not the other
     * shifts every later read.
     */
    protected SceneActionEntity(Parcel in) {
        this.id = in.readString();
        this.uid = in.readString();
        this.sceneId = in.readString();
        this.command = in.readString();
        this.delay = in.readInt();
        this.deviceName = in.readString();
        this.image = in.readString();
        this.sort = in.readInt();
    }

    public static final Creator<SceneActionEntity> CREATOR = new Creator<SceneActionEntity>() {
        @Override
        public SceneActionEntity createFromParcel(Parcel source) {
            // Also used by SceneEntity to rebuild its list of actions from a parcel.
            return new SceneActionEntity(source);
        }

        @Override
        public SceneActionEntity[] newArray(int size) {
            return new SceneActionEntity[size];
        }
    };
}
