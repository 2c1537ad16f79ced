package com.velrivik.tsmart.cloud;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random id for this installation, made once and kept in SharedPreferences (used as the MQTT
 * client id when one account may be logged in on several phones).
 */
public class PhoneUuidUtil {
    private static final String PREFS_NAME = "tsmart_phone_uuid";
    private static final String KEY_UUID = "device_uuid";
    private static volatile PhoneUuidUtil sInstance;

    private final SharedPreferences preferences;
    private String uuid;

    private PhoneUuidUtil(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Double-checked locking; sInstance is volatile so other threads see a fully built instance.
     */
    public static PhoneUuidUtil getInstance(Context context) {
        if (sInstance == null) {
            synchronized (PhoneUuidUtil.class) {
                if (sInstance == null) {
                    Context app = context.getApplicationContext();
                    // Uses the application context where there is one, so the singleton holds no
                    // Activity.
                    sInstance = new PhoneUuidUtil(app != null ? app : context);
                }
            }
        }
        return sInstance;
    }

    /**
     * 32 lowercase hex characters, the same on every call and after restarts.
     */
    public synchronized String getDeviceUuid() {
        if (uuid == null) {
            uuid = preferences.getString(KEY_UUID, null);
        }
        // A stored empty string counts as no id.
        if (uuid == null || uuid.isEmpty()) {
            // A UUID string has 36 characters; removing the 4 hyphens leaves 32. UUID.toString is
            // lowercase.
            uuid = UUID.randomUUID().toString().replace("-", "");
            // apply writes in the background; meanwhile the field keeps the id for this process.
            preferences.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }
}
