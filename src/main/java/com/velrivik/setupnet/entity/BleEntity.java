/*
 * Carries one Bluetooth device's name, protocol head, product code, Wi-Fi MAC and Bluetooth MAC as
 * a Parcelable, so it can travel in an Intent or Bundle. writeToParcel, the Parcel constructor and
 * readFromParcel must all handle the five strings in the same order.
 */
package com.velrivik.setupnet.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class BleEntity implements Parcelable {

    private String bluetoothName;   //蓝牙名字
    private String head;            //协议头
    private String productCode;     //产品码
    private String mac;             //wifi的mac地址
    private String bleMac;          //蓝牙的mac地址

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

    public String getBleMac() {
        return bleMac;
    }

    public void setBleMac(String bleMac) {
        this.bleMac = bleMac;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.bluetoothName);
        dest.writeString(this.head);
        dest.writeString(this.productCode);
        dest.writeString(this.mac);
        dest.writeString(this.bleMac);
    }

    /**
     * Refills an existing instance from a parcel laid out by writeToParcel and overwrites all five
     * fields.
     */
    public void readFromParcel(Parcel in) {
        this.bluetoothName = in.readString();
        this.head = in.readString();
        this.productCode = in.readString();
        this.mac = in.readString();
        this.bleMac = in.readString();
    }

    public BleEntity() {
    }

    protected BleEntity(Parcel in) {
        this.bluetoothName = in.readString();
        this.head = in.readString();
        this.productCode = in.readString();
        this.mac = in.readString();
        this.bleMac = in.readString();
    }

    /**
     * Android uses this to rebuild single instances and arrays when it unparcels them.
     */
    public static final Creator<BleEntity> CREATOR = new Creator<BleEntity>() {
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
