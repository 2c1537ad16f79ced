package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A product that can be added. title and titleName are local: the product list inserts
 * title rows between categories.
 */
public class TBProduct implements Parcelable {
    private String id;
    private String name;
    private String image;
    private String productCode;
    private String productTypeId;
    private int lineType;
    /**
     * A title row is a header between categories, not a real product. It carries titleName and
     * still travels through the parcel.
     */
    private boolean title;
    private String titleName;
    private String tag;

    public TBProduct() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getProductTypeId() {
        return productTypeId;
    }

    public void setProductTypeId(String productTypeId) {
        this.productTypeId = productTypeId;
    }

    public int getLineType() {
        return lineType;
    }

    public void setLineType(int lineType) {
        this.lineType = lineType;
    }

    public boolean isTitle() {
        return title;
    }

    public void setTitle(boolean title) {
        this.title = title;
    }

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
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
        // writeString takes null, so unset fields come back null.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.image);
        dest.writeString(this.productCode);
        dest.writeString(this.productTypeId);
        dest.writeInt(this.lineType);
        // Written as one byte, 1 or 0, and read back as true for any non-zero byte.
        dest.writeByte(this.title ? (byte) 1 : (byte) 0);
        dest.writeString(this.titleName);
        dest.writeString(this.tag);
    }

    /**
     * Reads in exactly the order of writeToParcel. A field added in one place but not the other
     * shifts every later read.
     */
    protected TBProduct(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.image = in.readString();
        this.productCode = in.readString();
        this.productTypeId = in.readString();
        this.lineType = in.readInt();
        this.title = in.readByte() != 0;
        this.titleName = in.readString();
        this.tag = in.readString();
    }

    /**
     * TBProductCategory rebuilds its product list with this CREATOR, so it must stay public and
     * static.
     */
    public static final Creator<TBProduct> CREATOR = new Creator<TBProduct>() {
        @Override
        public TBProduct createFromParcel(Parcel source) {
            return new TBProduct(source);
        }

        @Override
        public TBProduct[] newArray(int size) {
            return new TBProduct[size];
        }
    };
}
