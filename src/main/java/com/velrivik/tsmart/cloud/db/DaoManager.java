package com.velrivik.tsmart.cloud.db;

import android.content.Context;

import com.velrivik.tsmart.cloud.entity.DaoMaster;
import com.velrivik.tsmart.cloud.entity.DaoSession;

/**
 * Holds the SDK's one greenDAO database (DATABASE_NAME) and its session. TSmartApi.init and
 * GreenDaoHelper.init both call init; only the first call opens the database.
 */
public final class DaoManager {
    /**
     * File name of the SDK's cache database.
     */
    public static final String DATABASE_NAME = "tsmart_cloud.db";

    /**
     * volatile is required for the double-checked locking in getInstance; without it another
     * thread could see a reference to a DaoManager that is not fully built.
     */
    private static volatile DaoManager instance;

    private DaoMaster.DevOpenHelper helper;
    private DaoMaster daoMaster;
    private DaoSession daoSession;

    private DaoManager() {
    }

    public static DaoManager getInstance() {
        if (instance == null) {
            synchronized (DaoManager.class) {
                // Checked again under the lock so two threads racing on the first call still
                // create only one instance.
                if (instance == null) {
                    instance = new DaoManager();
                }
            }
        }
        return instance;
    }

    /**
     * Opens the database and a session; does nothing when already open.
     *
     * @param context any context; its application context is kept by the open helper
     */
    public synchronized void init(Context context) {
        if (daoSession != null) {
            return;
        }
        // Falls back to the given context when getApplicationContext returns null, as some test
        // contexts do.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        helper = new DaoMaster.DevOpenHelper(appContext, DATABASE_NAME);
        daoMaster = new DaoMaster(helper.getWritableDb());
        daoSession = daoMaster.newSession();
    }

    /**
     * The session opened by init.
     *
     * @throws IllegalStateException if init has not been called
     */
    public DaoSession getDaoSession() {
        // Read once into a local so a release running between the check and the return cannot turn
        // the result into null; this method is not synchronized.
        DaoSession session = daoSession;
        if (session == null) {
            throw new IllegalStateException("DaoManager.init(Context) has not been called");
        }
        return session;
    }

    /**
     * Closes the database; a later init opens it again (for tests that start from a new
     * application).
     */
    public synchronized void release() {
        if (daoSession != null) {
            // Empties the session's identity scope so entities cached there do not outlive the
            // closed database.
            daoSession.clear();
        }
        if (helper != null) {
            helper.close();
        }
        // Nulling daoSession is what lets a later init pass its check and reopen.
        helper = null;
        daoMaster = null;
        daoSession = null;
    }
}
