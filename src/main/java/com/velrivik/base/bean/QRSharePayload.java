/*
 * Parcelable carrier for the invitation and device fields of a shared QR record: six strings and
 * one int, each with a plain getter and setter. writeToParcel and the Parcel constructor walk the
 * fields in the same fixed sequence, because a Parcel stores values by position rather than by
 * name.
 */
package com.velrivik.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class QRSharePayload implements Parcelable {
    /**
     * 邀请Id
     */
    private String inviteId;

    /**
     * 邀请人名称
     */
    private String inviteName;

    /**
     * 家庭名称
     */
    private String familyName;

    /**
     * 产品Id
     */
    private String productId;

    /**
     * 产品编号
     */
    private String productCode;
    /**
     * MAC地址
     */
    private String mac;

    /**
     * 连接类型
     */
    private int lineType;

    public String getInviteId() {
        return inviteId;
    }

    public void setInviteId(String inviteId) {
        this.inviteId = inviteId;
    }

    public String getInviteName() {
        return inviteName;
    }

    public void setInviteName(String inviteName) {
        this.inviteName = inviteName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getLineType() {
        return lineType;
    }

    public void setLineType(int lineType) {
        this.lineType = lineType;
    }

    /**
     * Leaves every string null and lineType 0 until the setters fill them.
     */
    public QRSharePayload() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adding, removing or reordering a field needs the same change in the constructor below,
        // otherwise every later value is read into the wrong field.
        dest.writeString(this.inviteId);
        dest.writeString(this.inviteName);
        dest.writeString(this.familyName);
        dest.writeString(this.productId);
        dest.writeString(this.productCode);
        dest.writeString(this.mac);
        // The int goes last, so readInt must stay last in the constructor too.
        dest.writeInt(this.lineType);
    }

    protected QRSharePayload(Parcel in) {
        this.inviteId = in.readString();
        this.inviteName = in.readString();
        this.familyName = in.readString();
        this.productId = in.readString();
        this.productCode = in.readString();
        this.mac = in.readString();
        this.lineType = in.readInt();
    }

    /**
     * Parcel readers, including QRShareBean's constructor through readParcelable, find this field
     * to rebuild instances.
     */
    public static final Parcelable.Creator<QRSharePayload> CREATOR = new Parcelable.Creator<QRSharePayload>() {
        @Override
        public QRSharePayload createFromParcel(Parcel source) {
            return new QRSharePayload(source);
        }

        @Override
        public QRSharePayload[] newArray(int size) {
            return new QRSharePayload[size];
        }
    };
}
