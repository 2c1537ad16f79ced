package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;
import java.util.List;

/**
 * A linkage (/scene_linkage/linkage/list, /detail). conditionType 0 any, 1 all;
 * enable 0 on, 1 off.
 */
public class LinkageEntity implements Parcelable {
    private String id;
    private String linkName;
    /**
     * A new linkage starts with pic "1". A parceled copy keeps whatever was written, including
     * null.
     */
    private String pic = "1";
    /**
     * The default 0 means a new linkage fires on any condition.
     */
    private int conditionType;
    /**
     * The default 0 means a new linkage is on.
     */
    private int enable;
    private String createTime;
    private String familyId;
    /**
     * Both lists start empty, so a fresh entity can be added to at once. Setters and parceling can
     * still leave them null.
     */
    private List<LinkageActionEntity> linkageActions = new ArrayList<>();
    private List<LinkageConditionEntity> linkageInputs = new ArrayList<>();

    public LinkageEntity() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLinkName() {
        return linkName;
    }

    public void setLinkName(String linkName) {
        this.linkName = linkName;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getConditionType() {
        return conditionType;
    }

    public void setConditionType(int conditionType) {
        this.conditionType = conditionType;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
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

    public List<LinkageActionEntity> getLinkageActions() {
        return linkageActions;
    }

    public void setLinkageActions(List<LinkageActionEntity> linkageActions) {
        this.linkageActions = linkageActions;
    }

    public List<LinkageConditionEntity> getLinkageInputs() {
        return linkageInputs;
    }

    public void setLinkageInputs(List<LinkageConditionEntity> linkageInputs) {
        this.linkageInputs = linkageInputs;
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
        dest.writeString(this.linkName);
        dest.writeString(this.pic);
        dest.writeInt(this.conditionType);
        dest.writeInt(this.enable);
        dest.writeString(this.createTime);
        dest.writeString(this.familyId);
        // Actions go before inputs; the Parcel constructor reads them in the same order, each with
        // its own CREATOR.
        dest.writeTypedList(this.linkageActions);
        dest.writeTypedList(this.linkageInputs);
    }

    protected LinkageEntity(Parcel in) {
        this.id = in.readString();
        this.linkName = in.readString();
        this.pic = in.readString();
        this.conditionType = in.readInt();
        this.enable = in.readInt();
        this.createTime = in.readString();
        this.familyId = in.readString();
        // A list that was written as null comes back as null here, not as an empty list.
        this.linkageActions = in.createTypedArrayList(LinkageActionEntity.CREATOR);
        this.linkageInputs = in.createTypedArrayList(LinkageConditionEntity.CREATOR);
    }

    public static final Creator<LinkageEntity> CREATOR = new Creator<LinkageEntity>() {
        @Override
        public LinkageEntity createFromParcel(Parcel source) {
            return new LinkageEntity(source);
        }

        @Override
        public LinkageEntity[] newArray(int size) {
            return new LinkageEntity[size];
        }
    };
}
