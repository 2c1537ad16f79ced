package com.velrivik.tsmart.cloud.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.google.gson.Gson;
import org.greenrobot.greendao.converter.PropertyConverter;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TBUSER": the logged-in user, keyed by userId. appUserInfo and
 * registryAreaInfo are kept as JSON text.
 */
public class TBUserDao extends AbstractDao<TBUser, String> {

    public static final String TABLENAME = "TBUSER";

    /**
     * Properties of entity TBUser.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 21 follow the column order of createTable and the cursor offsets of
         * readEntity. The bind index in bindValues is the ordinal plus one. All three change
         * together.
         */
        public final static Property UserId = new Property(0, String.class, "userId", true, "USER_ID");
        /**
         * Declared as String because the column holds the JSON text made by AppUserInfoConverter,
         * not the object.
         */
        public final static Property AppUserInfo = new Property(1, String.class, "appUserInfo", false, "APP_USER_INFO");
        public final static Property Brand = new Property(2, String.class, "brand", false, "BRAND");
        public final static Property CompanyId = new Property(3, String.class, "companyId", false, "COMPANY_ID");
        public final static Property Country = new Property(4, String.class, "country", false, "COUNTRY");
        public final static Property CreateTime = new Property(5, String.class, "createTime", false, "CREATE_TIME");
        public final static Property Email = new Property(6, String.class, "email", false, "EMAIL");
        /**
         * The int properties (idc, province, city, prefecture, registerType, userType,
         * loginAccountType) are primitives. Their columns are NOT NULL and they are always bound,
         * so an unset value is stored as 0.
         */
        public final static Property Idc = new Property(7, int.class, "idc", false, "IDC");
        public final static Property Ip = new Property(8, String.class, "ip", false, "IP");
        public final static Property Os = new Property(9, String.class, "os", false, "OS");
        public final static Property Phone = new Property(10, String.class, "phone", false, "PHONE");
        public final static Property Province = new Property(11, int.class, "province", false, "PROVINCE");
        public final static Property City = new Property(12, int.class, "city", false, "CITY");
        public final static Property Prefecture = new Property(13, int.class, "prefecture", false, "PREFECTURE");
        public final static Property RegisterType = new Property(14, int.class, "registerType", false, "REGISTER_TYPE");
        public final static Property UpdateTime = new Property(15, String.class, "updateTime", false, "UPDATE_TIME");
        public final static Property UserName = new Property(16, String.class, "userName", false, "USER_NAME");
        public final static Property RefreshToken = new Property(17, String.class, "refreshToken", false, "REFRESH_TOKEN");
        public final static Property Token = new Property(18, String.class, "token", false, "TOKEN");
        public final static Property UserType = new Property(19, int.class, "userType", false, "USER_TYPE");
        public final static Property LoginAccountType = new Property(20, int.class, "loginAccountType", false, "LOGIN_ACCOUNT_TYPE");
        public final static Property RegistryAreaInfo = new Property(21, String.class, "registryAreaInfo", false, "REGISTRY_AREA_INFO");
    }

    /**
     * One converter of each kind per DAO, shared by both bindValues variants and readEntity.
     */
    private final AppUserInfoConverter appUserInfoConverter = new AppUserInfoConverter();
    private final RegistryAreaInfoConverter registryAreaInfoConverter = new RegistryAreaInfoConverter();

    public TBUserDao(DaoConfig config) {
        super(config);
    }

    public TBUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // USER_ID is the primary key and NOT NULL. An entity with a null userId leaves binding 1
        // as NULL, which SQLite rejects. A plain insert of a userId already stored fails on the
        // key.
        db.execSQL("CREATE TABLE " + constraint + "\"TBUSER\" (" + //
                "\"USER_ID\" TEXT PRIMARY KEY NOT NULL," + // 0: userId
                "\"APP_USER_INFO\" TEXT," + // 1: appUserInfo
                "\"BRAND\" TEXT," + // 2: brand
                "\"COMPANY_ID\" TEXT," + // 3: companyId
                "\"COUNTRY\" TEXT," + // 4: country
                "\"CREATE_TIME\" TEXT," + // 5: createTime
                "\"EMAIL\" TEXT," + // 6: email
                "\"IDC\" INTEGER NOT NULL," + // 7: idc
                "\"IP\" TEXT," + // 8: ip
                "\"OS\" TEXT," + // 9: os
                "\"PHONE\" TEXT," + // 10: phone
                "\"PROVINCE\" INTEGER NOT NULL," + // 11: province
                "\"CITY\" INTEGER NOT NULL," + // 12: city
                "\"PREFECTURE\" INTEGER NOT NULL," + // 13: prefecture
                "\"REGISTER_TYPE\" INTEGER NOT NULL," + // 14: registerType
                "\"UPDATE_TIME\" TEXT," + // 15: updateTime
                "\"USER_NAME\" TEXT," + // 16: userName
                "\"REFRESH_TOKEN\" TEXT," + // 17: refreshToken
                "\"TOKEN\" TEXT," + // 18: token
                "\"USER_TYPE\" INTEGER NOT NULL," + // 19: userType
                "\"LOGIN_ACCOUNT_TYPE\" INTEGER NOT NULL," + // 20: loginAccountType
                "\"REGISTRY_AREA_INFO\" TEXT);"); // 21: registryAreaInfo
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TBUSER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TBUser entity) {
        // The statement is reused across entities. Clearing first makes each skipped null field
        // bind as NULL instead of the previous entity's value.
        stmt.clearBindings();
        String userId = entity.userId;
        if (userId != null) {
            stmt.bindString(1, userId);
        }
        AppUserInfo appUserInfo = entity.appUserInfo;
        if (appUserInfo != null) {
            // The JSON text is bound, not the object; index 2 is APP_USER_INFO.
            stmt.bindString(2, appUserInfoConverter.convertToDatabaseValue(appUserInfo));
        }
        String brand = entity.brand;
        if (brand != null) {
            stmt.bindString(3, brand);
        }
        String companyId = entity.companyId;
        if (companyId != null) {
            stmt.bindString(4, companyId);
        }
        String country = entity.country;
        if (country != null) {
            stmt.bindString(5, country);
        }
        String createTime = entity.createTime;
        if (createTime != null) {
            stmt.bindString(6, createTime);
        }
        String email = entity.email;
        if (email != null) {
            stmt.bindString(7, email);
        }
        // Primitive int fields need no null check; bindLong widens them, so idc 3 is stored as
        // INTEGER 3.
        stmt.bindLong(8, entity.idc);
        String ip = entity.ip;
        if (ip != null) {
            stmt.bindString(9, ip);
        }
        String os = entity.os;
        if (os != null) {
            stmt.bindString(10, os);
        }
        String phone = entity.phone;
        if (phone != null) {
            stmt.bindString(11, phone);
        }
        stmt.bindLong(12, entity.province);
        stmt.bindLong(13, entity.city);
        stmt.bindLong(14, entity.prefecture);
        stmt.bindLong(15, entity.registerType);
        String updateTime = entity.updateTime;
        if (updateTime != null) {
            stmt.bindString(16, updateTime);
        }
        String userName = entity.userName;
        if (userName != null) {
            stmt.bindString(17, userName);
        }
        String refreshToken = entity.refreshToken;
        if (refreshToken != null) {
            stmt.bindString(18, refreshToken);
        }
        String token = entity.token;
        if (token != null) {
            stmt.bindString(19, token);
        }
        stmt.bindLong(20, entity.userType);
        stmt.bindLong(21, entity.loginAccountType);
        RegistryAreaInfo registryAreaInfo = entity.registryAreaInfo;
        if (registryAreaInfo != null) {
            // Last column, index 22. A new column goes after it here, in createTable, in
            // Properties and in readEntity.
            stmt.bindString(22, registryAreaInfoConverter.convertToDatabaseValue(registryAreaInfo));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TBUser entity) {
        // Same binding as the DatabaseStatement variant, for the platform statement type. A column
        // added to one must be added to the other.
        stmt.clearBindings();
        String userId = entity.userId;
        if (userId != null) {
            stmt.bindString(1, userId);
        }
        AppUserInfo appUserInfo = entity.appUserInfo;
        if (appUserInfo != null) {
            stmt.bindString(2, appUserInfoConverter.convertToDatabaseValue(appUserInfo));
        }
        String brand = entity.brand;
        if (brand != null) {
            stmt.bindString(3, brand);
        }
        String companyId = entity.companyId;
        if (companyId != null) {
            stmt.bindString(4, companyId);
        }
        String country = entity.country;
        if (country != null) {
            stmt.bindString(5, country);
        }
        String createTime = entity.createTime;
        if (createTime != null) {
            stmt.bindString(6, createTime);
        }
        String email = entity.email;
        if (email != null) {
            stmt.bindString(7, email);
        }
        stmt.bindLong(8, entity.idc);
        String ip = entity.ip;
        if (ip != null) {
            stmt.bindString(9, ip);
        }
        String os = entity.os;
        if (os != null) {
            stmt.bindString(10, os);
        }
        String phone = entity.phone;
        if (phone != null) {
            stmt.bindString(11, phone);
        }
        stmt.bindLong(12, entity.province);
        stmt.bindLong(13, entity.city);
        stmt.bindLong(14, entity.prefecture);
        stmt.bindLong(15, entity.registerType);
        String updateTime = entity.updateTime;
        if (updateTime != null) {
            stmt.bindString(16, updateTime);
        }
        String userName = entity.userName;
        if (userName != null) {
            stmt.bindString(17, userName);
        }
        String refreshToken = entity.refreshToken;
        if (refreshToken != null) {
            stmt.bindString(18, refreshToken);
        }
        String token = entity.token;
        if (token != null) {
            stmt.bindString(19, token);
        }
        stmt.bindLong(20, entity.userType);
        stmt.bindLong(21, entity.loginAccountType);
        RegistryAreaInfo registryAreaInfo = entity.registryAreaInfo;
        if (registryAreaInfo != null) {
            stmt.bindString(22, registryAreaInfoConverter.convertToDatabaseValue(registryAreaInfo));
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is the first column of this entity in the cursor row; the key is column offset +
        // 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public TBUser readEntity(Cursor cursor, int offset) {
        TBUser entity = new TBUser();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TBUser entity, int offset) {
        entity.userId = cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
        // Gson ignores unknown keys and leaves missing fields at their defaults. Malformed JSON
        // text throws JsonSyntaxException here, and the whole read fails.
        entity.appUserInfo = cursor.isNull(offset + 1) ? null : appUserInfoConverter.convertToEntityProperty(cursor.getString(offset + 1));
        entity.brand = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.companyId = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.country = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.createTime = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.email = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
        // No isNull check, because the column is declared NOT NULL.
        entity.idc = cursor.getInt(offset + 7);
        entity.ip = cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8);
        entity.os = cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9);
        entity.phone = cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10);
        entity.province = cursor.getInt(offset + 11);
        entity.city = cursor.getInt(offset + 12);
        entity.prefecture = cursor.getInt(offset + 13);
        entity.registerType = cursor.getInt(offset + 14);
        entity.updateTime = cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15);
        entity.userName = cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16);
        entity.refreshToken = cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17);
        entity.token = cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18);
        entity.userType = cursor.getInt(offset + 19);
        entity.loginAccountType = cursor.getInt(offset + 20);
        // Read through the converter like appUserInfo; a NULL column stays null without reaching
        // Gson.
        entity.registryAreaInfo = cursor.isNull(offset + 21) ? null : registryAreaInfoConverter.convertToEntityProperty(cursor.getString(offset + 21));
    }

    @Override
    protected final String updateKeyAfterInsert(TBUser entity, long rowId) {
        // The key is the userId text, not the SQLite rowId.
        return entity.userId;
    }

    @Override
    public String getKey(TBUser entity) {
        if (entity != null) {
            return entity.userId;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TBUser entity) {
        // A null userId means no key yet. Unlike getKey, a null entity is not accepted here.
        return entity.userId != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Stores the appUserInfo object as one JSON text column; null maps to null both ways.
     */
    public static class AppUserInfoConverter implements PropertyConverter<AppUserInfo, String> {
        @Override
        public AppUserInfo convertToEntityProperty(String databaseValue) {
            // A new Gson per call keeps the converter stateless. The text "{}" yields an
            // AppUserInfo with every field at its default.
            return databaseValue == null ? null : new Gson().fromJson(databaseValue, AppUserInfo.class);
        }

        @Override
        public String convertToDatabaseValue(AppUserInfo entityProperty) {
            // Gson leaves out null fields by default, so an AppUserInfo whose fields are all null
            // is stored as "{}", not as NULL.
            return entityProperty == null ? null : new Gson().toJson(entityProperty);
        }
    }

    /**
     * Stores the registryAreaInfo object as one JSON text column; null maps to null both ways.
     */
    public static class RegistryAreaInfoConverter implements PropertyConverter<RegistryAreaInfo, String> {
        @Override
        public RegistryAreaInfo convertToEntityProperty(String databaseValue) {
            // Same rules as AppUserInfoConverter: "{}" gives an object with default fields, and
            // malformed text throws JsonSyntaxException.
            return databaseValue == null ? null : new Gson().fromJson(databaseValue, RegistryAreaInfo.class);
        }

        @Override
        public String convertToDatabaseValue(RegistryAreaInfo entityProperty) {
            // Null fields are left out of the JSON, so an object with none set is stored as "{}".
            return entityProperty == null ? null : new Gson().toJson(entityProperty);
        }
    }
}
