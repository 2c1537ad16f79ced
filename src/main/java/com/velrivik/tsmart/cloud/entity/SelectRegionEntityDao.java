/*
 * Maps SelectRegionEntity onto the SQLite table SELECT_REGION_ENTITY for greenDAO. It creates and
 * drops the table and its unique index, binds entity fields into insert and update statements, and
 * reads cursor rows back into new or existing entities. The Properties ordinals, the column order
 * in createTable, the statement parameter positions (one higher than each ordinal) and the cursor
 * offsets all follow the same order: userId, deviceId, province, city, area. The key type is Void,
 * so rows have no primary key the DAO can read or set.
 */
package com.velrivik.tsmart.cloud.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Void as the key type means no entity column acts as a primary key; the key methods below return
 * null or false.
 */
public class SelectRegionEntityDao extends AbstractDao<SelectRegionEntity, Void> {

    public static final String TABLENAME = "SELECT_REGION_ENTITY";

    /**
     * Properties of entity SelectRegionEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property ordinal matches its column position in the CREATE TABLE statement and its
         * offset in readEntity.
         */
        public final static Property UserId = new Property(0, String.class, "userId", false, "USER_ID");
        public final static Property DeviceId = new Property(1, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property Province = new Property(2, int.class, "province", false, "PROVINCE");
        public final static Property City = new Property(3, int.class, "city", false, "CITY");
        public final static Property Area = new Property(4, int.class, "area", false, "AREA");
    }


    public SelectRegionEntityDao(DaoConfig config) {
        super(config);
    }
    
    public SelectRegionEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is reused for the index statement, so ifNotExists makes both the table
        // and the index creation idempotent.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Province, city and area are NOT NULL because they map to primitive ints; the two TEXT
        // columns may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"SELECT_REGION_ENTITY\" (" + //
                "\"USER_ID\" TEXT," + // 0: userId
                "\"DEVICE_ID\" TEXT," + // 1: deviceId
                "\"PROVINCE\" INTEGER NOT NULL ," + // 2: province
                "\"CITY\" INTEGER NOT NULL ," + // 3: city
                "\"AREA\" INTEGER NOT NULL );"); // 4: area
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_SELECT_REGION_ENTITY_USER_ID_DESC_DEVICE_ID_DESC" +
                " ON \"SELECT_REGION_ENTITY\"" +
                " (\"USER_ID\" DESC,\"DEVICE_ID\" DESC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SELECT_REGION_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SelectRegionEntity entity) {
        // Clearing first matters because null strings are skipped below; without it a reused
        // statement would keep the previous entity's userId or deviceId instead of binding NULL.
        stmt.clearBindings();
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(1, userId);
        }
 
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(2, deviceId);
        }
        // SQLite parameters are 1-based, so province at ordinal 2 binds to index 3.
        stmt.bindLong(3, entity.getProvince());
        stmt.bindLong(4, entity.getCity());
        stmt.bindLong(5, entity.getArea());
    }

    /**
     * Same binding as the DatabaseStatement overload, for code paths that use a raw Android
     * SQLiteStatement.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SelectRegionEntity entity) {
        stmt.clearBindings();
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(1, userId);
        }
 
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(2, deviceId);
        }
        stmt.bindLong(3, entity.getProvince());
        stmt.bindLong(4, entity.getCity());
        stmt.bindLong(5, entity.getArea());
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    @Override
    public SelectRegionEntity readEntity(Cursor cursor, int offset) {
        // offset is where this entity's first column sits in the cursor; with offset 0 columns 0
        // to 4 are read, and in a wider row the columns shift by offset.
        SelectRegionEntity entity = new SelectRegionEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // userId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // deviceId
            cursor.getInt(offset + 2), // province
            cursor.getInt(offset + 3), // city
            cursor.getInt(offset + 4) // area
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, SelectRegionEntity entity, int offset) {
        entity.setUserId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDeviceId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setProvince(cursor.getInt(offset + 2));
        entity.setCity(cursor.getInt(offset + 3));
        entity.setArea(cursor.getInt(offset + 4));
     }
    
    @Override
    protected final Void updateKeyAfterInsert(SelectRegionEntity entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /**
     * With no key, getKey always returns null and hasKey always returns false, whatever the entity
     * holds.
     */
    @Override
    public Void getKey(SelectRegionEntity entity) {
        return null;
    }

    @Override
    public boolean hasKey(SelectRegionEntity entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
