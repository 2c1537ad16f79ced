package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An action of a linkage; actionType 0 device, 1 scene, 2 delay. delay -1 means none.
 */
public class LinkageActionEntity implements Parcelable {
    private String id;
    private String uid;
    /**
     * A plain int starting at 0, so an action never given a type counts as a device action.
     */
    private int actionType;
    private String command;
    /**
     * Starts at -1, not 0, so an action never given a delay reads as "none", while 0 stays a real
     * delay value.
     */
    private int delay = -1;
    private String sceneId;
    private String deviceName;
    private String sceneName;
    private String image;
    /**
     * An int defaulting to 0; actions never given a sort value tie.
     */
    private int sort;

    public LinkageActionEntity() {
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

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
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

    public String getSceneId() {
        return sceneId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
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
        dest.writeString(this.id);
        dest.writeString(this.uid);
        dest.writeInt(this.actionType);
        dest.writeString(this.command);
        // The -1 "none" value is written as is and survives the round trip.
        dest.writeInt(this.delay);
        dest.writeString(this.sceneId);
        dest.writeString(this.deviceName);
        dest.writeString(this.sceneName);
        dest.writeString(this.image);
        dest.writeInt(this.sort);
    }

    /**
     * Overwrites the -1 from the field initialiser with the parceled value. It must read in
     * writeToParcel's order: two strings, int, string, int, four strings, int.
     */
    protected LinkageActionEntity(Parcel in) {
        this.id = in.readString();
        this.uid = in.readString();
        this.actionType = in.readInt();
        this.command = in.readString();
        this.delay = in.readInt();
        this.sceneId = in.readString();
        this.deviceName = in.readString();
        this.sceneName = in.readString();
        this.image = in.readString();
        this.sort = in.readInt();
    }

    /**
     * Android finds this by the name CREATOR; it must stay public, static and final.
     */
    public static final Creator<LinkageActionEntity> CREATOR = new Creator<LinkageActionEntity>() {
        @Override
        public LinkageActionEntity createFromParcel(Parcel source) {
            return new LinkageActionEntity(source);
        }

        @Override
        public LinkageActionEntity[] newArray(int size) {
            return new LinkageActionEntity[size];
        }
    };
}
