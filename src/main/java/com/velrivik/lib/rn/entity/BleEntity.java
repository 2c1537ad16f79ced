/*
 * Plain data holder for four string fields (Bluetooth name, head, product code and MAC), each left
 * null until its setter is called. It implements Parcelable so instances can travel inside Android
 * Intents or Bundles. writeToParcel and the Parcel constructor convert it to and from a Parcel,
 * and the framework rebuilds instances through CREATOR.
 */
package com.velrivik.lib.rn.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class BleEntity implements Parcelable {
    private String bluetoothName;

    public String getBluetoothName() {
        return bluetoothName;
    }

    public void setBluetoothName(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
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

    private String head;
    private String productCode;
    private String mac;

    public BleEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the Parcel layout: the Parcel constructor reads in exactly this
        // order, so adding or reordering a field means changing both places together.
        dest.writeString(this.bluetoothName);
        dest.writeString(this.head);
        dest.writeString(this.productCode);
        dest.writeString(this.mac);
    }

    /**
     * Reads the four strings in the order writeToParcel wrote them; any mismatch would silently
     * swap values, for example putting head into bluetoothName.
     */
    protected BleEntity(Parcel in) {
        this.bluetoothName = in.readString();
        this.head = in.readString();
        this.productCode = in.readString();
        this.mac = in.readString();
    }

    /**
     * Parcelable requires this static CREATOR field; the framework looks it up to rebuild
     * BleEntity objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<BleEntity> CREATOR = new Parcelable.Creator<BleEntity>() {
        @Override
        public BleEntity createFromParcel(Parcel source) {
            return new BleEntity(source);
        }

        @Override
        public BleEntity[] newArray(int size) {
            return new BleEntity[size];
        }
    };
}
