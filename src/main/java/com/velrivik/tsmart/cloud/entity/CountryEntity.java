package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A country or region the user can register in (/country/list); cached in CountryEntityDao
 * keyed by id. word is the index letter the selection list fills in locally.
 */
public class CountryEntity implements Parcelable {
    /**
     * Primary key of COUNTRY_ENTITY; the column is NOT NULL, so an entity with a null id cannot be
     * inserted.
     */
    private String id;
    private String nameEn;
    private String nameZh;
    private String word;
    private String countryCode;

    /**
     * CountryEntityDao.readEntity uses this constructor and then fills every field through the
     * setters.
     */
    public CountryEntity() {
    }

    public CountryEntity(String id, String nameEn, String nameZh, String word, String countryCode) {
        this.id = id;
        this.nameEn = nameEn;
        this.nameZh = nameZh;
        this.word = word;
        this.countryCode = countryCode;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getNameZh() {
        return nameZh;
    }

    public void setNameZh(String nameZh) {
        this.nameZh = nameZh;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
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
        dest.writeString(this.nameEn);
        dest.writeString(this.nameZh);
        dest.writeString(this.word);
        dest.writeString(this.countryCode);
    }

    /**
     * Reads in exactly the order writeToParcel writes. A new field must go into both methods at
     * the same position, or every later field is read from the wrong slot.
     */
    protected CountryEntity(Parcel in) {
        this.id = in.readString();
        this.nameEn = in.readString();
        this.nameZh = in.readString();
        this.word = in.readString();
        this.countryCode = in.readString();
    }

    /**
     * Android looks up this field by name when it rebuilds a CountryEntity from a Parcel.
     */
    public static final Creator<CountryEntity> CREATOR = new Creator<CountryEntity>() {
        @Override
        public CountryEntity createFromParcel(Parcel source) {
            return new CountryEntity(source);
        }

        @Override
        public CountryEntity[] newArray(int size) {
            return new CountryEntity[size];
        }
    };
}
