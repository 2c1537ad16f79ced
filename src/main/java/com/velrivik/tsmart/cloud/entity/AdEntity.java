package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A start-page advertisement (/advertising/list); cached in AdEntityDao keyed by id.
 */
public class AdEntity implements Parcelable {
    /**
     * Primary key of AD_ENTITY; the column is NOT NULL, so an entity with a null id cannot be
     * inserted.
     */
    private String id;
    private String title;
    private String linkPath;
    private String filePath;
    private String imageUrl;

    /**
     * AdEntityDao.readEntity uses this constructor and then fills every field through the setters.
     */
    public AdEntity() {
    }

    public AdEntity(String id, String title, String linkPath, String filePath, String imageUrl) {
        this.id = id;
        this.title = title;
        this.linkPath = linkPath;
        this.filePath = filePath;
        this.imageUrl = imageUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLinkPath() {
        return linkPath;
    }

    public void setLinkPath(String linkPath) {
        this.linkPath = linkPath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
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
        dest.writeString(this.title);
        dest.writeString(this.linkPath);
        dest.writeString(this.filePath);
        dest.writeString(this.imageUrl);
    }

    /**
     * Reads in exactly the order writeToParcel writes. A new field must go into both methods at
     * the same position, or every later field is read from the wrong slot.
     */
    protected AdEntity(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.linkPath = in.readString();
        this.filePath = in.readString();
        this.imageUrl = in.readString();
    }

    /**
     * Android looks up this field by name when it rebuilds an AdEntity from a Parcel.
     */
    public static final Creator<AdEntity> CREATOR = new Creator<AdEntity>() {
        @Override
        public AdEntity createFromParcel(Parcel source) {
            return new AdEntity(source);
        }

        @Override
        public AdEntity[] newArray(int size) {
            return new AdEntity[size];
        }
    };
}
