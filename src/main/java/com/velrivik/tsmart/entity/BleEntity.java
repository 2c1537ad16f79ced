/*
 * Holds one Bluetooth device's name, head, product code, MAC, verison, bind flag and type as a
 * mutable bean that Android can pass through a Parcel. writeToParcel, the Parcel constructor used
 * by CREATOR, and readFromParcel all walk the fields in the same fixed order: four strings, then
 * an int, a byte for the boolean and another int. Because of this shared order, a parcel written
 * by one side is read back field for field by the other.
 */
package com.velrivik.tsmart.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class BleEntity implements Parcelable {

    // 蓝牙名称
    private String bluetoothName;
    private String head;
    private String productCode;
    // 地址
    private String mac;
    private int verison;
    private boolean isBind;
    private int type;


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

    public int getVerison() {
        return verison;
    }

    public void setVerison(int verison) {
        this.verison = verison;
    }

    public boolean isBind() {
        return isBind;
    }

    public void setBind(boolean bind) {
        isBind = bind;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel carries no special objects such as file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout. Any added or reordered field must be mirrored in both
        // readFromParcel and the Parcel constructor, or every later field is read from the wrong
        // position.
        dest.writeString(this.bluetoothName);
        dest.writeString(this.head);
        dest.writeString(this.productCode);
        dest.writeString(this.mac);
        dest.writeInt(this.verison);
        // The boolean is stored as one byte, 1 for true and 0 for false, and readers treat any
        // nonzero byte as true.
        dest.writeByte(this.isBind ? (byte) 1 : (byte) 0);
        dest.writeInt(this.type);
    }

    /**
     * Refills an existing instance in place rather than creating one. It repeats the constructor's
     * reads and must stay in the same order as writeToParcel.
     */
    public void readFromParcel(Parcel source) {
        this.bluetoothName = source.readString();
        this.head = source.readString();
        this.productCode = source.readString();
        this.mac = source.readString();
        this.verison = source.readInt();
        this.isBind = source.readByte() != 0;
        this.type = source.readInt();
    }

    /**
     * Leaves the strings null, the ints 0 and isBind false until the setters are called.
     */
    public BleEntity() {
    }

    protected BleEntity(Parcel in) {
        this.bluetoothName = in.readString();
        this.head = in.readString();
        this.productCode = in.readString();
        this.mac = in.readString();
        this.verison = in.readInt();
        this.isBind = in.readByte() != 0;
        this.type = in.readInt();
    }

    /**
     * Android uses this to rebuild instances from a Parcel through the protected constructor, and
     * to allocate typed arrays of BleEntity.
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
