package com.velrivik.tsmart.cloud.entity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

import com.velrivik.tsmart.cloud.entity.cache.CurrentFamilyEntity;
import com.velrivik.tsmart.cloud.entity.cache.CurrentFamilyEntityDao;
import com.velrivik.tsmart.cloud.entity.cache.DeviceListCache;
import com.velrivik.tsmart.cloud.entity.cache.DeviceListCacheDao;
import com.velrivik.tsmart.cloud.entity.cache.DomainListCache;
import com.velrivik.tsmart.cloud.entity.cache.DomainListCacheDao;
import com.velrivik.tsmart.cloud.entity.cache.LinkageListCache;
import com.velrivik.tsmart.cloud.entity.cache.LinkageListCacheDao;
import com.velrivik.tsmart.cloud.entity.cache.SceneListCache;
import com.velrivik.tsmart.cloud.entity.cache.SceneListCacheDao;

/**
 * Master of cloud.db (schema version 1): knows every table of the SDK's cache, creates and drops
 * them, and opens DaoSessions.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Raising this makes DevOpenHelper.onUpgrade run on the next open. That drops and recreates
     * every table, so all cached rows are lost.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // A new table needs an entry in all three lists: createAllTables, dropAllTables and the
        // constructor's registerDaoClass calls.
        TBUserDao.createTable(db, ifNotExists);
        DomainListCacheDao.createTable(db, ifNotExists);
        DeviceListCacheDao.createTable(db, ifNotExists);
        CurrentFamilyEntityDao.createTable(db, ifNotExists);
        SelectRegionEntityDao.createTable(db, ifNotExists);
        CountryEntityDao.createTable(db, ifNotExists);
        AdEntityDao.createTable(db, ifNotExists);
        RnVersionEntityDao.createTable(db, ifNotExists);
        SceneListCacheDao.createTable(db, ifNotExists);
        LinkageListCacheDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        TBUserDao.dropTable(db, ifExists);
        DomainListCacheDao.dropTable(db, ifExists);
        DeviceListCacheDao.dropTable(db, ifExists);
        CurrentFamilyEntityDao.dropTable(db, ifExists);
        SelectRegionEntityDao.dropTable(db, ifExists);
        CountryEntityDao.dropTable(db, ifExists);
        AdEntityDao.dropTable(db, ifExists);
        RnVersionEntityDao.dropTable(db, ifExists);
        SceneListCacheDao.dropTable(db, ifExists);
        LinkageListCacheDao.dropTable(db, ifExists);
    }

    /**
     * WARNING: Drops all table on Upgrade! Use only during development.
     * Convenience method using a {@link DevOpenHelper}.
     */
    public static DaoSession newDevSession(Context context, String name) {
        // The open helper made here is not kept, so the caller cannot close it later.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the platform database in greenDAO's Database interface.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        // Each registerDaoClass call adds a DaoConfig to daoConfigMap. A DaoSession has a DAO only
        // for classes registered here.
        super(db, SCHEMA_VERSION);
        registerDaoClass(TBUserDao.class);
        registerDaoClass(DomainListCacheDao.class);
        registerDaoClass(DeviceListCacheDao.class);
        registerDaoClass(CurrentFamilyEntityDao.class);
        registerDaoClass(SelectRegionEntityDao.class);
        registerDaoClass(CountryEntityDao.class);
        registerDaoClass(AdEntityDao.class);
        registerDaoClass(RnVersionEntityDao.class);
        registerDaoClass(SceneListCacheDao.class);
        registerDaoClass(LinkageListCacheDao.class);
    }

    @Override
    public DaoSession newSession() {
        // With the Session identity scope, loading the same key twice in one session returns the
        // same object. DaoManager keeps one session, so those objects are shared until release
        // clears it.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is used because onCreate runs only for a database file that has no tables yet.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // true is needed because an older schema may lack some of these tables. onCreate then
            // rebuilds them empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
