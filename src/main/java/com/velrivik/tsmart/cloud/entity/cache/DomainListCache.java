package com.velrivik.tsmart.cloud.entity.cache;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velrivik.tsmart.cloud.entity.DomainEntity;

import java.lang.reflect.Type;
import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * Service hosts (DomainEntity list) of one user, per host type; TSmartUser restores them at start.
 */
public class DomainListCache {
    /**
     * User id the hosts belong to.
     */
    private String id;
    /**
     * TSmartEnvironment host type (1/2 inner test hosts, 3 release) the hosts were fetched for.
     */
    private int hostType;
    /**
     * The list as the cloud returned it.
     */
    private List<DomainEntity> list;

    public DomainListCache() {
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show up here.
     */
    public DomainListCache(String id, int hostType, List<DomainEntity> list) {
        this.id = id;
        this.hostType = hostType;
        this.list = list;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getHostType() {
        return hostType;
    }

    public void setHostType(int hostType) {
        this.hostType = hostType;
    }

    public List<DomainEntity> getList() {
        return list;
    }

    public void setList(List<DomainEntity> list) {
        this.list = list;
    }

    /**
     * Stores the list as one JSON text column and reads it back with Gson; null maps to null in
     * both directions.
     */
    public static class DomainListCacheConverter implements PropertyConverter<List<DomainEntity>, String> {

        @Override
        public List<DomainEntity> convertToEntityProperty(String databaseValue) {
            // A NULL column means no list was stored. Returning null rather than an empty list
            // keeps that difference.
            if (null == databaseValue) {
                return null;
            }
            // The TypeToken keeps the element type, so Gson builds DomainEntity objects, not maps.
            Type listType = new TypeToken<List<DomainEntity>>() {
            }.getType();
            // Malformed text makes Gson throw, and nothing here catches it, so a corrupt row fails
            // the whole read.
            return new Gson().fromJson(databaseValue, listType);
        }

        @Override
        public String convertToDatabaseValue(List<DomainEntity> entityProperty) {
            if (null == entityProperty) {
                return null;
            }
            // An empty list is stored as "[]" and reads back empty, unlike null.
            return new Gson().toJson(entityProperty);
        }
    }
}
