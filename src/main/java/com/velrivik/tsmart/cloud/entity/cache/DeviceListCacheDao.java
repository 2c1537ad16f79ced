/*
 * Maps DeviceListCache to the DEVICE_LIST_CACHE table for greenDAO, keeping the device list in one
 * TEXT column as JSON made by DeviceListCacheConverter. The table has no primary key, so the key
 * type is Void and readKey, getKey and updateKeyAfterInsert all return null; rows are kept apart
 * only by a unique index on the user id and family id pair. Writing goes through bindValues and
 * reading through readEntity, and both rely on the column order userId, familyId, list.
 */
package com.velrivik.tsmart.cloud.entity.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.velrivik.tsmart.cloud.entity.DaoSession;
import com.velrivik.tsmart.cloud.entity.TBDevice;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "DEVICE_LIST_CACHE".
*/
public class DeviceListCacheDao extends AbstractDao<DeviceListCache, Void> {

    public static final String TABLENAME = "DEVICE_LIST_CACHE";

    /**
     * Properties of entity DeviceListCache.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property UserId = new Property(0, String.class, "userId", false, "USER_ID");
        public final static Property FamilyId = new Property(1, String.class, "familyId", false, "FAMILY_ID");
        /**
         * Declared as String because the column holds the converter's JSON text, not the list
         * itself.
         */
        public final static Property List = new Property(2, String.class, "list", false, "LIST");
    }

    /**
     * One converter instance per DAO, used by every bind and read.
     */
    private final DeviceListCache.DeviceListCacheConverter listConverter = new DeviceListCache.DeviceListCacheConverter();

    public DeviceListCacheDao(DaoConfig config) {
        super(config);
    }
    
    public DeviceListCacheDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The unique index makes a second insert for the same user and family fail; SQLite treats
        // NULLs as distinct in a unique index, so rows with a null user or family id are not held
        // to it. DESC only sets the index's sort order.
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE_LIST_CACHE\" (" + //
                "\"USER_ID\" TEXT," + // 0: userId
                "\"FAMILY_ID\" TEXT," + // 1: familyId
                "\"LIST\" TEXT);"); // 2: list
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_DEVICE_LIST_CACHE_USER_ID_DESC_FAMILY_ID_DESC ON \"DEVICE_LIST_CACHE\"" +
                " (\"USER_ID\" DESC,\"FAMILY_ID\" DESC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE_LIST_CACHE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DeviceListCache entity) {
        // Slots left unbound after clearBindings are stored as NULL, so a null list writes a NULL
        // LIST column while an empty list is bound as the text [].
        stmt.clearBindings();
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(1, userId);
        }
 
        String familyId = entity.getFamilyId();
        if (familyId != null) {
            stmt.bindString(2, familyId);
        }
 
        List<TBDevice> list = entity.getList();
        if (list != null) {
            stmt.bindString(3, listConverter.convertToDatabaseValue(list));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DeviceListCache entity) {
        // Same binding as the DatabaseStatement overload for the SQLiteStatement path; the two
        // must stay in step.
        stmt.clearBindings();
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(1, userId);
        }
 
        String familyId = entity.getFamilyId();
        if (familyId != null) {
            stmt.bindString(2, familyId);
        }
 
        List<TBDevice> list = entity.getList();
        if (list != null) {
            stmt.bindString(3, listConverter.convertToDatabaseValue(list));
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so nothing is read.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public DeviceListCache readEntity(Cursor cursor, int offset) {
        // A NULL LIST column gives a null list without calling the converter; any other text is
        // parsed by Gson, which throws here if the text is not valid JSON for a list of devices.
        DeviceListCache entity = new DeviceListCache( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // userId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // familyId
            cursor.isNull(offset + 2) ? null : listConverter.convertToEntityProperty(cursor.getString(offset + 2)) // list
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DeviceListCache entity, int offset) {
        entity.setUserId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setFamilyId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setList(cursor.isNull(offset + 2) ? null : listConverter.convertToEntityProperty(cursor.getString(offset + 2)));
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(DeviceListCache entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(DeviceListCache entity) {
        // Every entity yields a null key, so queries on this table go through the UserId and
        // FamilyId properties rather than a key lookup.
        return null;
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(DeviceListCache entity) {
        // The table has no primary key.
        return false;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
