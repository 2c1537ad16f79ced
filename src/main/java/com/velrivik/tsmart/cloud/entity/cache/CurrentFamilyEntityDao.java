/*
 * Maps CurrentFamilyEntity to the CURRENT_FAMILY_ENTITY table for greenDAO, with userId as the
 * text primary key, so each user has at most one row. Writes go through bindValues, which binds
 * columns by position, and reads go through readKey and the two readEntity methods, which take
 * columns from a cursor offset. All of them rely on the column order userId, familyId fixed by
 * Properties and createTable. Because the key is the user id rather than a row id,
 * updateKeyAfterInsert and getKey both hand back userId.
 */
package com.velrivik.tsmart.cloud.entity.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.velrivik.tsmart.cloud.entity.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "CURRENT_FAMILY_ENTITY".
*/
public class CurrentFamilyEntityDao extends AbstractDao<CurrentFamilyEntity, String> {

    public static final String TABLENAME = "CURRENT_FAMILY_ENTITY";

    /**
     * Properties of entity CurrentFamilyEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column position used when reading, and true marks USER_ID as the
         * primary key.
         */
        public final static Property UserId = new Property(0, String.class, "userId", true, "USER_ID");
        public final static Property FamilyId = new Property(1, String.class, "familyId", false, "FAMILY_ID");
    }


    public CurrentFamilyEntityDao(DaoConfig config) {
        super(config);
    }
    
    public CurrentFamilyEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CURRENT_FAMILY_ENTITY\" (" + //
                "\"USER_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: userId
                "\"FAMILY_ID\" TEXT);"); // 1: familyId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CURRENT_FAMILY_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CurrentFamilyEntity entity) {
        // clearBindings resets every slot, so a null field leaves its slot unbound and SQLite
        // stores NULL; without it a reused statement would keep the previous entity's value. Bind
        // slots are one-based, so property 0 goes to slot 1.
        stmt.clearBindings();
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(1, userId);
        }
 
        String familyId = entity.getFamilyId();
        if (familyId != null) {
            stmt.bindString(2, familyId);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload for the SQLiteStatement path; the two must
     * stay in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CurrentFamilyEntity entity) {
        stmt.clearBindings();
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(1, userId);
        }
 
        String familyId = entity.getFamilyId();
        if (familyId != null) {
            stmt.bindString(2, familyId);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column after offset, matching ordinal 0 of UserId.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CurrentFamilyEntity readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row; with an offset of 0,
        // userId is column 0 and familyId column 1.
        CurrentFamilyEntity entity = new CurrentFamilyEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // userId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // familyId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CurrentFamilyEntity entity, int offset) {
        entity.setUserId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setFamilyId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(CurrentFamilyEntity entity, long rowId) {
        // The SQLite row id is ignored because the key is the user id already on the entity.
        return entity.getUserId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(CurrentFamilyEntity entity) {
        if(entity != null) {
            return entity.getUserId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(CurrentFamilyEntity entity) {
        // An entity with a null userId has no key; the column is NOT NULL, so such an entity
        // cannot be inserted.
        return entity.getUserId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO update an existing row found by its userId key.
        return true;
    }
    
}
