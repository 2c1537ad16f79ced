package com.velrivik.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The common part of a share QR code: the company and the kind of payload (1 device, 2 and 3
 * family invite, 4 device loading).
 */
public class QRShareCommon implements Parcelable {
    private String companyId;
    private int type;

    public QRShareCommon() {
    }

    /**
     * Fields are read in the order writeToParcel writes them: companyId, then type. Changing one
     * order without the other mixes up the fields.
     */
    protected QRShareCommon(Parcel in) {
        companyId = in.readString();
        type = in.readInt();
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(companyId);
        dest.writeInt(type);
    }

    /**
     * Parcelable requires this field; without it the object cannot be read back from an Intent or
     * Bundle.
     */
    public static final Creator<QRShareCommon> CREATOR = new Creator<QRShareCommon>() {
        @Override
        public QRShareCommon createFromParcel(Parcel in) {
            return new QRShareCommon(in);
        }

        @Override
        public QRShareCommon[] newArray(int size) {
            return new QRShareCommon[size];
        }
    };
}
