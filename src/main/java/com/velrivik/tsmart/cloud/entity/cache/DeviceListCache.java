/*
 * Caches the device list returned for one user and family: greenDAO stores it through
 * DeviceListCacheDao, with the list turned into JSON text by the nested converter, and the whole
 * object can also be passed through a Parcel. The two paths treat a null list differently: the
 * converter keeps null as null, while a list parcelled as null comes back as an empty ArrayList.
 */
package com.velrivik.tsmart.cloud.entity.cache;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velrivik.tsmart.cloud.entity.TBDevice;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * Device list cache, currently using greenDao caching.
 * T-Smart
 */
public class DeviceListCache implements Parcelable {
    /**
     * User id.
     */
    private String userId;
    /**
     * Current T-Smart family id.
     */
    private String familyId;
    /**
     * The cloud end returns the device list object.
     */
    private List<TBDevice> list;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public List<TBDevice> getList() {
        return list;
    }

    public void setList(List<TBDevice> list) {
        this.list = list;
    }

    /**
     * Turns the device list into a JSON text column and back with Gson, building a new Gson
     * instance on each call.
     */
    public static class DeviceListCacheConverter implements PropertyConverter<List<TBDevice>, String> {

        @Override
        public List<TBDevice> convertToEntityProperty(String databaseValue) {
            if (null == databaseValue) {
                return null;
            }
            // The TypeToken keeps the element type List<TBDevice>, which List.class alone would
            // lose, so Gson builds TBDevice objects rather than generic maps.
            Type listType = new TypeToken<List<TBDevice>>() {
            }.getType();
            return new Gson().fromJson(databaseValue, listType);
        }

        @Override
        public String convertToDatabaseValue(List<TBDevice> entityProperty) {
            // Null maps to a NULL column, while an empty list becomes the JSON text [].
            if (null == entityProperty) {
                return null;
            }
            return new Gson().toJson(entityProperty);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        dest.writeString(this.familyId);
        // writeList writes each element with its type tag, so every TBDevice must be a type
        // Parcel.writeValue can write.
        dest.writeList(this.list);
    }

    public DeviceListCache() {
    }

    protected DeviceListCache(Parcel in) {
        this.userId = in.readString();
        this.familyId = in.readString();
        // readList appends into an existing list, so one is created first; as a result a list
        // written as null reads back empty, not null.
        this.list = new ArrayList<TBDevice>();
        in.readList(this.list, TBDevice.class.getClassLoader());
    }

    /**
     * Used by DeviceListCacheDao.readEntity to build an instance from one cursor row.
     */
    public DeviceListCache(String userId, String familyId, List<TBDevice> list) {
        this.userId = userId;
        this.familyId = familyId;
        this.list = list;
    }

    public static final Parcelable.Creator<DeviceListCache> CREATOR = new Parcelable.Creator<DeviceListCache>() {
        @Override
        public DeviceListCache createFromParcel(Parcel source) {
            return new DeviceListCache(source);
        }

        @Override
        public DeviceListCache[] newArray(int size) {
            return new DeviceListCache[size];
        }
    };
}
