package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;
import java.util.List;

/**
 * A scene (/scene_linkage/scene/list, /detail). createTime is "yyyy-MM-dd HH:mm:ss".
 * pic is the number of the scene picture, "1" until one is chosen.
 */
public class SceneEntity implements Parcelable {
    private String id;
    private String sceneName;
    private String pic = "1";
    /**
     * An Integer, so that a missing value stays null rather than 0. That is why it goes through
     * writeValue and readValue, which carry null.
     */
    private Integer isLink;
    private String createTime;
    private String familyId;
    /**
     * Starts empty, but setSceneActions may put null here, and a null list also comes back null
     * from the parcel.
     */
    private List<SceneActionEntity> sceneActions = new ArrayList<>();

    public SceneEntity() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public Integer getIsLink() {
        return isLink;
    }

    public void setIsLink(Integer isLink) {
        this.isLink = isLink;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public List<SceneActionEntity> getSceneActions() {
        return sceneActions;
    }

    public void setSceneActions(List<SceneActionEntity> sceneActions) {
        this.sceneActions = sceneActions;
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
        dest.writeString(this.sceneName);
        dest.writeString(this.pic);
        dest.writeValue(this.isLink);
        dest.writeString(this.createTime);
        dest.writeString(this.familyId);
        dest.writeTypedList(this.sceneActions);
    }

    protected SceneEntity(Parcel in) {
        this.id = in.readString();
        this.sceneName = in.readString();
        // The parcel value replaces the default "1", so a scene written with a null pic reads back
        // with null.
        this.pic = in.readString();
        this.isLink = (Integer) in.readValue(Integer.class.getClassLoader());
        this.createTime = in.readString();
        this.familyId = in.readString();
        // Must match the element type written by writeTypedList above.
        this.sceneActions = in.createTypedArrayList(SceneActionEntity.CREATOR);
    }

    public static final Creator<SceneEntity> CREATOR = new Creator<SceneEntity>() {
        @Override
        public SceneEntity createFromParcel(Parcel source) {
            return new SceneEntity(source);
        }

        @Override
        public SceneEntity[] newArray(int size) {
            return new SceneEntity[size];
        }
    };
}
