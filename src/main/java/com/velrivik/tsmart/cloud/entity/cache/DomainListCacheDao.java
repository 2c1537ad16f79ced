package com.velrivik.tsmart.cloud.entity.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.velrivik.tsmart.cloud.entity.DaoSession;
import com.velrivik.tsmart.cloud.entity.DomainEntity;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DOMAIN_LIST_CACHE": the service hosts of a user (id) per host type.
 * The table has no primary key; the unique index on ID and HOST_TYPE makes insertOrReplace
 * replace the row of the same user and host type.
 */
public class DomainListCacheDao extends AbstractDao<DomainListCache, Void> {

    public static final String TABLENAME = "DOMAIN_LIST_CACHE";

    /**
     * Properties of entity DomainListCache.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinals 0 to 2 match the column order in createTable and the cursor offsets in
         * readEntity; change all three together.
         */
        public final static Property Id = new Property(0, String.class, "id", false, "ID");
        public final static Property HostType = new Property(1, int.class, "hostType", false, "HOST_TYPE");
        /**
         * Typed as String because the converter stores the list as JSON text, so queries on it
         * compare the text.
         */
        public final static Property List = new Property(2, String.class, "list", false, "LIST");
    }

    private final DomainListCache.DomainListCacheConverter listConverter = new DomainListCache.DomainListCacheConverter();

    public DomainListCacheDao(DaoConfig config) {
        super(config);
    }

    public DomainListCacheDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ID may be NULL. SQLite treats NULLs as distinct in a unique index, so rows with a null
        // ID are never replaced and can pile up. DESC in the index does not change uniqueness.
        db.execSQL("CREATE TABLE " + constraint + "\"DOMAIN_LIST_CACHE\" (" + //
                "\"ID\" TEXT," + // 0: id
                "\"HOST_TYPE\" INTEGER NOT NULL," + // 1: hostType
                "\"LIST\" TEXT);"); // 2: list
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_DOMAIN_LIST_CACHE_ID_DESC_HOST_TYPE_DESC ON \"DOMAIN_LIST_CACHE\"" +
                " (\"ID\" DESC,\"HOST_TYPE\" DESC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOMAIN_LIST_CACHE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DomainListCache entity) {
        // The statement is reused. Clearing first makes a skipped bind leave NULL instead of the
        // previous entity's value.
        stmt.clearBindings();
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        // Always bound because the column is NOT NULL; an unset hostType is stored as 0.
        stmt.bindLong(2, entity.getHostType());
        List<DomainEntity> list = entity.getList();
        if (list != null) {
            // Slot 3 holds the JSON text; a null list leaves the column NULL.
            stmt.bindString(3, listConverter.convertToDatabaseValue(list));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DomainListCache entity) {
        // Mirrors the DatabaseStatement overload; both must bind the same slots in the same order.
        stmt.clearBindings();
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        stmt.bindLong(2, entity.getHostType());
        List<DomainEntity> list = entity.getList();
        if (list != null) {
            stmt.bindString(3, listConverter.convertToDatabaseValue(list));
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // Without a primary key there is no key to read.
        return null;
    }

    @Override
    public DomainListCache readEntity(Cursor cursor, int offset) {
        DomainListCache entity = new DomainListCache();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DomainListCache entity, int offset) {
        // Column i sits at offset + i, so a nonzero offset shifts all three reads together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        // No isNull check is needed because the column is NOT NULL.
        entity.setHostType(cursor.getInt(offset + 1));
        entity.setList(cursor.isNull(offset + 2) ? null : listConverter.convertToEntityProperty(cursor.getString(offset + 2)));
    }

    @Override
    protected final Void updateKeyAfterInsert(DomainListCache entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    @Override
    public Void getKey(DomainListCache entity) {
        // There is no key; rows are found by querying ID and HOST_TYPE through Properties.
        return null;
    }

    @Override
    public boolean hasKey(DomainListCache entity) {
        // The table has no primary key.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
