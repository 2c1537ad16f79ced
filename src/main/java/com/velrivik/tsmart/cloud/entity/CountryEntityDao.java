package com.velrivik.tsmart.cloud.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "COUNTRY_ENTITY": the cached country list, keyed by id.
 */
public class CountryEntityDao extends AbstractDao<CountryEntity, String> {

    public static final String TABLENAME = "COUNTRY_ENTITY";

    /**
     * Properties of entity CountryEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal 0 to 4 must equal the column's position in createTable and its cursor
         * offset in readEntity.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property NameEn = new Property(1, String.class, "nameEn", false, "NAME_EN");
        public final static Property NameZh = new Property(2, String.class, "nameZh", false, "NAME_ZH");
        public final static Property Word = new Property(3, String.class, "word", false, "WORD");
        public final static Property CountryCode = new Property(4, String.class, "countryCode", false, "COUNTRY_CODE");
    }

    public CountryEntityDao(DaoConfig config) {
        super(config);
    }

    public CountryEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With false, CREATE fails if the table already exists; DaoMaster.OpenHelper.onCreate
        // passes false because it runs only on a new file.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"COUNTRY_ENTITY\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL," + // 0: id
                "\"NAME_EN\" TEXT," + // 1: nameEn
                "\"NAME_ZH\" TEXT," + // 2: nameZh
                "\"WORD\" TEXT," + // 3: word
                "\"COUNTRY_CODE\" TEXT);"); // 4: countryCode
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COUNTRY_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CountryEntity entity) {
        // greenDAO reuses statements, so this step is needed. Clearing first leaves a null field
        // bound as NULL instead of the previous entity's value.
        stmt.clearBindings();
        String id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, so the column with Property ordinal n binds at n + 1.
            stmt.bindString(1, id);
        }
        String nameEn = entity.getNameEn();
        if (nameEn != null) {
            stmt.bindString(2, nameEn);
        }
        String nameZh = entity.getNameZh();
        if (nameZh != null) {
            stmt.bindString(3, nameZh);
        }
        String word = entity.getWord();
        if (word != null) {
            stmt.bindString(4, word);
        }
        String countryCode = entity.getCountryCode();
        if (countryCode != null) {
            stmt.bindString(5, countryCode);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CountryEntity entity) {
        // Same binding as the DatabaseStatement overload; the two must change together.
        stmt.clearBindings();
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        String nameEn = entity.getNameEn();
        if (nameEn != null) {
            stmt.bindString(2, nameEn);
        }
        String nameZh = entity.getNameZh();
        if (nameZh != null) {
            stmt.bindString(3, nameZh);
        }
        String word = entity.getWord();
        if (word != null) {
            stmt.bindString(4, word);
        }
        String countryCode = entity.getCountryCode();
        if (countryCode != null) {
            stmt.bindString(5, countryCode);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is column offset + 0. The offset lets greenDAO read this entity from a row where
        // its columns start later.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public CountryEntity readEntity(Cursor cursor, int offset) {
        CountryEntity entity = new CountryEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CountryEntity entity, int offset) {
        // Each field is read from offset plus its Property ordinal; a NULL column gives a null
        // field.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setNameEn(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNameZh(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setWord(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCountryCode(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final String updateKeyAfterInsert(CountryEntity entity, long rowId) {
        // The key is the id text, not the SQLite rowId.
        return entity.getId();
    }

    @Override
    public String getKey(CountryEntity entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CountryEntity entity) {
        // Unlike getKey, this dereferences entity, so a null entity throws NullPointerException.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
