/*
 * Static helpers over one private SharedPreferences file: a generic put that picks the typed
 * setter from the value's runtime class, typed getters with caller defaults, and fixed-key
 * accessors for launch, login, device uid and app-kit values. Every call reopens the file through
 * BaseApplication.baseApp, so that field must be set before first use, and every write goes
 * through apply.
 */
package com.velrivik.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrivik.base.BaseApplication;

import java.util.Map;

/**
 * 本地存储辅助类
 */
public class SPHelper {
    
    private final static String SP_NAME = "shared_data";
    
    /**
     * Fetched on each call rather than cached; the platform returns the same instance for the same
     * name, so a write from one call is visible to the next.
     */
    private static SharedPreferences getSp() {
        return BaseApplication.baseApp.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
    }
    
    public static void put(String key, Object object) {
        SharedPreferences.Editor editor = getSp().edit();
        // Dispatch on runtime type: put("n", 5) autoboxes to Integer and is stored with putInt,
        // while a Double 2.5 falls to the last branch and is stored as the string "2.5", so it
        // must be read back with getString; getFloat on that key would throw ClassCastException.
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // A null object matches no instanceof test and reaches toString, throwing
            // NullPointerException; use remove to delete a key.
            editor.putString(key, object.toString());
        }
        // apply updates the in-memory map at once and writes to disk in the background, so a
        // following get sees the value even before the write finishes.
        editor.apply();
    }
    
    public static int getInt(String key, int defaultObject) {
        return getSp().getInt(key, defaultObject);
    }
    
    /**
     * The int default is widened to long before the lookup.
     */
    public static long getLong(String key, int defaultObject) {
        return getSp().getLong(key, defaultObject);
    }
    
    public static String getString(String key, String defaultObject) {
        return getSp().getString(key, defaultObject);
    }
    
    public static boolean getBoolean(String key, boolean defaultObject) {
        return getSp().getBoolean(key, defaultObject);
    }
    
    public static float getFloat(String key, float defaultObject) {
        return getSp().getFloat(key, defaultObject);
    }
    
    /**
     * 移除某个key值已经对应的值
     */
    public static void remove(String key) {
        getSp().edit().remove(key).apply();
    }

    /**
     * 清除所有数据
     */
    public static void clear() {
        // Clears every key in the file, including the first-launch flag, so isFirstLaunch returns
        // true again afterwards.
        getSp().edit().clear().apply();
    }
    
    /**
     * 查询某个key是否存在
     */
    public static boolean contains(String key) {
        return getSp().contains(key);
    }
    
    /**
     * 返回所有的键值对
     */
    public static Map<String, ?> getAll() {
        return getSp().getAll();
    }
    
    private static final String SP_KEY_FOR_FIRST_LAUNCH = "com.velrivik.tsmart.app.SP_KEY_FOR_FIRST_LAUNCH";
    
    private static final String SP_KEY_FOR_ACCOUNT = "com.velrivik.tsmart.app.SP_KEY_FOR_ACCOUNT";
    
    private static final String SP_KEY_FOR_PASSWORD = "com.velrivik.tsmart.app.SP_KEY_FOR_PASSWORD";
    
    private static final String SP_KEY_FOR_NEW_DEVICE_UID = "com.velrivik.tsmart.app.SP_KEY_FOR_NEW_DEVICE_UID";
    
    private static final String SP_KEY_FOR_APP_KIT_STATE = "com.velrivik.tsmart.app.SP_KEY_FOR_APP_KIT_STATE";
    
    public static boolean isFirstLaunch() {
        // An absent key counts as a first launch, so this reads true until setFirstLaunch(false)
        // is stored.
        return getSp().getBoolean(SP_KEY_FOR_FIRST_LAUNCH, true);
    }
    
    public static void setFirstLaunch(boolean firstLaunch) {
        getSp().edit().putBoolean(SP_KEY_FOR_FIRST_LAUNCH, firstLaunch).apply();
    }
    
    public static String getAccount() {
        return getSp().getString(SP_KEY_FOR_ACCOUNT, "");
    }
    
    public static void setAccount(String account) {
        getSp().edit().putString(SP_KEY_FOR_ACCOUNT, account).apply();
    }
    
    public static String getPassword() {
        return getSp().getString(SP_KEY_FOR_PASSWORD, "");
    }
    
    public static void setPassword(String password) {
        getSp().edit().putString(SP_KEY_FOR_PASSWORD, password).apply();
    }
    
    public static String getDeviceUid() {
        return getSp().getString(SP_KEY_FOR_NEW_DEVICE_UID, "");
    }
    
    public static void setDeviceUid(String uid) {
        getSp().edit().putString(SP_KEY_FOR_NEW_DEVICE_UID, uid).apply();
    }
    
    /**
     * Reads false when never set; setAppKikState writes the same key.
     */
    public static boolean getAppKitState() {
        return getSp().getBoolean(SP_KEY_FOR_APP_KIT_STATE, false);
    }
    
    public static void setAppKikState(boolean state) {
        getSp().edit().putBoolean(SP_KEY_FOR_APP_KIT_STATE, state).apply();
    }
}
