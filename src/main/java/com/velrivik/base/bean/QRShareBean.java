/*
 * Parcelable holder that pairs a QRShareCommon with a QRSharePayload so both can be written into
 * one Parcel; writeToParcel writes the two nested objects in a fixed order and the Parcel
 * constructor reads them back in that same order.
 */
package com.velrivik.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class QRShareBean implements Parcelable {

    private QRShareCommon common;

    private QRSharePayload payload;

    public QRShareCommon getCommon() {
        return common;
    }

    public void setCommon(QRShareCommon common) {
        this.common = common;
    }

    public QRSharePayload getPayload() {
        return payload;
    }

    public void setPayload(QRSharePayload payload) {
        this.payload = payload;
    }

    public QRShareBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the constructor below; writeParcelable records each object's class,
        // so null fields round-trip as null.
        dest.writeParcelable(this.common, flags);
        dest.writeParcelable(this.payload, flags);
    }

    protected QRShareBean(Parcel in) {
        // Each nested type's class loader is needed to recreate it from its recorded class.
        this.common = in.readParcelable(QRShareCommon.class.getClassLoader());
        this.payload = in.readParcelable(QRSharePayload.class.getClassLoader());
    }

    public static final Parcelable.Creator<QRShareBean> CREATOR = new Parcelable.Creator<QRShareBean>() {
        @Override
        public QRShareBean createFromParcel(Parcel source) {
            return new QRShareBean(source);
        }

        @Override
        public QRShareBean[] newArray(int size) {
            return new QRShareBean[size];
        }
    };
}
