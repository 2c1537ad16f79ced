package com.velrivik.tsmart.cloud.db;

import android.app.Application;

/**
 * Entry the app calls from Application.onCreate to open the SDK's database early; the work is
 * DaoManager's.
 */
public final class GreenDaoHelper {

    private GreenDaoHelper() {
    }

    /**
     * Repeat calls do nothing once the database is open.
     */
    public static void init(Application application) {
        DaoManager.getInstance().init(application);
    }
}
