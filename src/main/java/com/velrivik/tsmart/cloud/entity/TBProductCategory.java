package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * A product category with its products (/device/app_product_category/list).
 */
public class TBProductCategory implements Parcelable {
    private String id;
    private String typeName;
    /**
     * May be null. writeTypedList writes null as a marker, and createTypedArrayList reads it back
     * as null, not as an empty list.
     */
    private List<TBProduct> productList;

    public TBProductCategory() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public List<TBProduct> getProductList() {
        return productList;
    }

    public void setProductList(List<TBProduct> productList) {
        this.productList = productList;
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
        dest.writeString(this.typeName);
        dest.writeTypedList(this.productList);
    }

    protected TBProductCategory(Parcel in) {
        this.id = in.readString();
        this.typeName = in.readString();
        // Needs TBProduct.CREATOR because writeTypedList above wrote each product through its
        // writeToParcel.
        this.productList = in.createTypedArrayList(TBProduct.CREATOR);
    }

    public static final Creator<TBProductCategory> CREATOR = new Creator<TBProductCategory>() {
        @Override
        public TBProductCategory createFromParcel(Parcel source) {
            return new TBProductCategory(source);
        }

        @Override
        public TBProductCategory[] newArray(int size) {
            return new TBProductCategory[size];
        }
    };
}
