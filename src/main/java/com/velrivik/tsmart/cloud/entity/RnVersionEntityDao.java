package com.velrivik.tsmart.cloud.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "RN_VERSION_ENTITY": the downloaded React Native bundle, keyed by name.
 * rnVersionDetail is not stored.
 */
public class RnVersionEntityDao extends AbstractDao<RnVersionEntity, String> {

    public static final String TABLENAME = "RN_VERSION_ENTITY";

    /**
     * Properties of entity RnVersionEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 2 follow the column order of createTable and the cursor offsets in
         * readEntity. The bind index is the ordinal plus one. Change all of them together.
         */
        public final static Property Name = new Property(0, String.class, "name", true, "NAME");
        public final static Property Version = new Property(1, String.class, "version", false, "VERSION");
        public final static Property FilePath = new Property(2, String.class, "filePath", false, "FILE_PATH");
    }

    public RnVersionEntityDao(DaoConfig config) {
        super(config);
    }

    public RnVersionEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // NAME is the primary key and NOT NULL. Saving an entity with a null name fails in SQLite,
        // and a plain insert of a name already stored fails on the key.
        db.execSQL("CREATE TABLE " + constraint + "\"RN_VERSION_ENTITY\" (" + //
                "\"NAME\" TEXT PRIMARY KEY NOT NULL," + // 0: name
                "\"VERSION\" TEXT," + // 1: version
                "\"FILE_PATH\" TEXT);"); // 2: filePath
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RN_VERSION_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RnVersionEntity entity) {
        // The statement is reused across entities. Clearing first makes a skipped null field bind
        // as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(1, name);
        }
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(2, version);
        }
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(3, filePath);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RnVersionEntity entity) {
        stmt.clearBindings();
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(1, name);
        }
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(2, version);
        }
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(3, filePath);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is the first column of this entity in the cursor row. It is not 0 when the row
        // carries columns of other entities first.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public RnVersionEntity readEntity(Cursor cursor, int offset) {
        RnVersionEntity entity = new RnVersionEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RnVersionEntity entity, int offset) {
        entity.setName(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setVersion(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFilePath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final String updateKeyAfterInsert(RnVersionEntity entity, long rowId) {
        // The key is the name text, not the SQLite rowId.
        return entity.getName();
    }

    @Override
    public String getKey(RnVersionEntity entity) {
        if (entity != null) {
            return entity.getName();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RnVersionEntity entity) {
        // A null name means no key yet. Unlike getKey, a null entity is not accepted here.
        return entity.getName() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
