/*
 * Carries two image strings and two integer positions between Android components in a Parcel.
 * Fields are written in the order srcImage, markImage, locationY, milliY, and the Parcel
 * constructor reads them in exactly that order. Adding or reordering a field means updating both
 * sides at once. CREATOR lets Android rebuild single objects and typed arrays from a Parcel.
 */
package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SlideVerificationCodeEntity implements Parcelable {

    private String srcImage;
    private String markImage;
    private int locationY;
    private int milliY;

    public String getSrcImage() {
        return srcImage;
    }

    public void setSrcImage(String srcImage) {
        this.srcImage = srcImage;
    }

    public String getMarkImage() {
        return markImage;
    }

    public void setMarkImage(String markImage) {
        this.markImage = markImage;
    }

    public int getLocationY() {
        return locationY;
    }

    public void setLocationY(int locationY) {
        this.locationY = locationY;
    }

    public int getMilliY() {
        return milliY;
    }

    public void setMilliY(int milliY) {
        this.milliY = milliY;
    }

    public SlideVerificationCodeEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the wire format; it must stay aligned with the reads in the
        // Parcel constructor.
        dest.writeString(this.srcImage);
        dest.writeString(this.markImage);
        dest.writeInt(this.locationY);
        dest.writeInt(this.milliY);
    }

    protected SlideVerificationCodeEntity(Parcel in) {
        this.srcImage = in.readString();
        this.markImage = in.readString();
        this.locationY = in.readInt();
        this.milliY = in.readInt();
    }

    /**
     * Android looks up this field by name to unmarshal the class, so it must stay public, static
     * and named CREATOR.
     */
    public static final Parcelable.Creator<SlideVerificationCodeEntity> CREATOR = new Parcelable.Creator<SlideVerificationCodeEntity>() {
        @Override
        public SlideVerificationCodeEntity createFromParcel(Parcel source) {
            return new SlideVerificationCodeEntity(source);
        }

        @Override
        public SlideVerificationCodeEntity[] newArray(int size) {
            return new SlideVerificationCodeEntity[size];
        }
    };
}
