package com.velrivik.tsmart.cloud.entity.cache;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velrivik.tsmart.cloud.entity.SceneEntity;

import java.lang.reflect.Type;
import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * Cached scene list of one user and family, shown before the network reply.
 */
public class SceneListCache {
    /**
     * User id.
     */
    private String userId;
    /**
     * Family id.
     */
    private String familyId;
    /**
     * The list as the cloud returned it.
     */
    private List<SceneEntity> list;

    public SceneListCache() {
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show up here.
     */
    public SceneListCache(String userId, String familyId, List<SceneEntity> list) {
        this.userId = userId;
        this.familyId = familyId;
        this.list = list;
    }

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

    public List<SceneEntity> getList() {
        return list;
    }

    public void setList(List<SceneEntity> list) {
        this.list = list;
    }

    /**
     * Stores the list as one JSON text column and reads it back with Gson; null maps to null in
     * both directions.
     */
    public static class SceneListCacheConverter implements PropertyConverter<List<SceneEntity>, String> {

        @Override
        public List<SceneEntity> convertToEntityProperty(String databaseValue) {
            // A NULL column means nothing was cached. Returning null rather than an empty list
            // keeps "not cached" apart from "no scenes".
            if (null == databaseValue) {
                return null;
            }
            // The TypeToken keeps the element type, so Gson builds SceneEntity objects, not maps.
            Type listType = new TypeToken<List<SceneEntity>>() {
            }.getType();
            // Malformed text makes Gson throw, and nothing here catches it, so a corrupt row fails
            // the read.
            return new Gson().fromJson(databaseValue, listType);
        }

        @Override
        public String convertToDatabaseValue(List<SceneEntity> entityProperty) {
            if (null == entityProperty) {
                return null;
            }
            // An empty list becomes "[]" and reads back as an empty list, not null.
            return new Gson().toJson(entityProperty);
        }
    }
}
