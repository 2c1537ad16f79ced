package com.velrivik.tsmart.cloud.entity.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.velrivik.tsmart.cloud.entity.DaoSession;
import com.velrivik.tsmart.cloud.entity.LinkageEntity;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "LINKAGE_LIST_CACHE": the linkage list of a user and family. The table has
 * no primary key; the unique index on USER_ID and FAMILY_ID makes insertOrReplace replace the
 * row of the same user and family.
 */
public class LinkageListCacheDao extends AbstractDao<LinkageListCache, Void> {

    public static final String TABLENAME = "LINKAGE_LIST_CACHE";

    /**
     * Properties of entity LinkageListCache.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinals must match the column order in createTable and the offsets in readEntity.
         */
        public final static Property UserId = new Property(0, String.class, "userId", false, "USER_ID");
        public final static Property FamilyId = new Property(1, String.class, "familyId", false, "FAMILY_ID");
        /**
         * Typed as String because the column holds the converter's JSON text, not a list.
         */
        public final static Property List = new Property(2, String.class, "list", false, "LIST");
    }

    private final LinkageListCache.LinkageListCacheConverter listConverter = new LinkageListCache.LinkageListCacheConverter();

    public LinkageListCacheDao(DaoConfig config) {
        super(config);
    }

    public LinkageListCacheDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // USER_ID and FAMILY_ID may both be NULL. SQLite treats NULLs as distinct in a unique
        // index, so a row with either key null is never replaced by insertOrReplace and duplicates
        // can build up.
        db.execSQL("CREATE TABLE " + constraint + "\"LINKAGE_LIST_CACHE\" (" + //
                "\"USER_ID\" TEXT," + // 0: userId
                "\"FAMILY_ID\" TEXT," + // 1: familyId
                "\"LIST\" TEXT);"); // 2: list
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_LINKAGE_LIST_CACHE_USER_ID_DESC_FAMILY_ID_DESC ON \"LINKAGE_LIST_CACHE\"" +
                " (\"USER_ID\" DESC,\"FAMILY_ID\" DESC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LINKAGE_LIST_CACHE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LinkageListCache entity) {
        // The statement is reused. Clearing first makes a skipped bind leave NULL instead of the
        // last entity's value.
        stmt.clearBindings();
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(1, userId);
        }
        String familyId = entity.getFamilyId();
        if (familyId != null) {
            stmt.bindString(2, familyId);
        }
        List<LinkageEntity> list = entity.getList();
        if (list != null) {
            // Slot 3 holds the JSON text; a null list leaves the column NULL, which reads back as
            // null.
            stmt.bindString(3, listConverter.convertToDatabaseValue(list));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LinkageListCache entity) {
        // Must bind the same slots in the same order as the DatabaseStatement overload above.
        stmt.clearBindings();
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(1, userId);
        }
        String familyId = entity.getFamilyId();
        if (familyId != null) {
            stmt.bindString(2, familyId);
        }
        List<LinkageEntity> list = entity.getList();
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
    public LinkageListCache readEntity(Cursor cursor, int offset) {
        LinkageListCache entity = new LinkageListCache();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LinkageListCache entity, int offset) {
        // Column i sits at offset + i; a nonzero offset shifts all three reads together.
        entity.setUserId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setFamilyId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setList(cursor.isNull(offset + 2) ? null : listConverter.convertToEntityProperty(cursor.getString(offset + 2)));
    }

    @Override
    protected final Void updateKeyAfterInsert(LinkageListCache entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    @Override
    public Void getKey(LinkageListCache entity) {
        // There is no key; rows are found by querying USER_ID and FAMILY_ID through Properties.
        return null;
    }

    @Override
    public boolean hasKey(LinkageListCache entity) {
        // The table has no primary key.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
