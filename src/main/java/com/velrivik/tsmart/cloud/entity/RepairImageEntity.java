package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;
import java.io.File;

/**
 * An image of a repair order: imagePath is the server URL, file a local picture not yet
 * uploaded.
 */
public class RepairImageEntity implements Parcelable {
    private String id;
    private String imagePath;
    /**
     * Local picture; transient, so Gson neither reads nor writes it.
     */
    private transient File file;

    public RepairImageEntity() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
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
        dest.writeString(this.imagePath);
        // transient only hides the field from Gson; the Parcel still carries the local file. File
        // is Serializable, and a null file is written as null.
        dest.writeSerializable((java.io.Serializable) this.file);
    }

    protected RepairImageEntity(Parcel in) {
        this.id = in.readString();
        this.imagePath = in.readString();
        // readSerializable returns null for a null that was written, so file may be null after
        // unparceling.
        this.file = (File) in.readSerializable();
    }

    public static final Creator<RepairImageEntity> CREATOR = new Creator<RepairImageEntity>() {
        @Override
        public RepairImageEntity createFromParcel(Parcel source) {
            return new RepairImageEntity(source);
        }

        @Override
        public RepairImageEntity[] newArray(int size) {
            return new RepairImageEntity[size];
        }
    };
}
