package com.velrivik.tsmart.cloud.entity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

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
 * One session over cloud.db: a DAO per table, each with its own copy of the DaoConfig the
 * DaoMaster registered, so identity scopes are per session.
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * These configs are this session's clones; clear() empties the identity scopes held in them,
     * never the configs in the DaoMaster's map.
     */
    private final DaoConfig tBUserDaoConfig;
    private final DaoConfig domainListCacheDaoConfig;
    private final DaoConfig deviceListCacheDaoConfig;
    private final DaoConfig currentFamilyEntityDaoConfig;
    private final DaoConfig selectRegionEntityDaoConfig;
    private final DaoConfig countryEntityDaoConfig;
    private final DaoConfig adEntityDaoConfig;
    private final DaoConfig rnVersionEntityDaoConfig;
    private final DaoConfig sceneListCacheDaoConfig;
    private final DaoConfig linkageListCacheDaoConfig;

    private final TBUserDao tBUserDao;
    private final DomainListCacheDao domainListCacheDao;
    private final DeviceListCacheDao deviceListCacheDao;
    private final CurrentFamilyEntityDao currentFamilyEntityDao;
    private final SelectRegionEntityDao selectRegionEntityDao;
    private final CountryEntityDao countryEntityDao;
    private final AdEntityDao adEntityDao;
    private final RnVersionEntityDao rnVersionEntityDao;
    private final SceneListCacheDao sceneListCacheDao;
    private final LinkageListCacheDao linkageListCacheDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope set up below private to this session, so two sessions
        // never share cached entities. A DAO class absent from the map makes get return null and
        // this line throw.
        tBUserDaoConfig = daoConfigMap.get(TBUserDao.class).clone();
        // The scope must be set before the DAO is built, because each DAO takes its config when it
        // is constructed.
        tBUserDaoConfig.initIdentityScope(type);

        domainListCacheDaoConfig = daoConfigMap.get(DomainListCacheDao.class).clone();
        domainListCacheDaoConfig.initIdentityScope(type);

        deviceListCacheDaoConfig = daoConfigMap.get(DeviceListCacheDao.class).clone();
        deviceListCacheDaoConfig.initIdentityScope(type);

        currentFamilyEntityDaoConfig = daoConfigMap.get(CurrentFamilyEntityDao.class).clone();
        currentFamilyEntityDaoConfig.initIdentityScope(type);

        selectRegionEntityDaoConfig = daoConfigMap.get(SelectRegionEntityDao.class).clone();
        selectRegionEntityDaoConfig.initIdentityScope(type);

        countryEntityDaoConfig = daoConfigMap.get(CountryEntityDao.class).clone();
        countryEntityDaoConfig.initIdentityScope(type);

        adEntityDaoConfig = daoConfigMap.get(AdEntityDao.class).clone();
        adEntityDaoConfig.initIdentityScope(type);

        rnVersionEntityDaoConfig = daoConfigMap.get(RnVersionEntityDao.class).clone();
        rnVersionEntityDaoConfig.initIdentityScope(type);

        sceneListCacheDaoConfig = daoConfigMap.get(SceneListCacheDao.class).clone();
        sceneListCacheDaoConfig.initIdentityScope(type);

        linkageListCacheDaoConfig = daoConfigMap.get(LinkageListCacheDao.class).clone();
        linkageListCacheDaoConfig.initIdentityScope(type);

        // DAOs are created only after all ten configs have their scopes, and each holds this
        // session for relation lookups.
        tBUserDao = new TBUserDao(tBUserDaoConfig, this);
        domainListCacheDao = new DomainListCacheDao(domainListCacheDaoConfig, this);
        deviceListCacheDao = new DeviceListCacheDao(deviceListCacheDaoConfig, this);
        currentFamilyEntityDao = new CurrentFamilyEntityDao(currentFamilyEntityDaoConfig, this);
        selectRegionEntityDao = new SelectRegionEntityDao(selectRegionEntityDaoConfig, this);
        countryEntityDao = new CountryEntityDao(countryEntityDaoConfig, this);
        adEntityDao = new AdEntityDao(adEntityDaoConfig, this);
        rnVersionEntityDao = new RnVersionEntityDao(rnVersionEntityDaoConfig, this);
        sceneListCacheDao = new SceneListCacheDao(sceneListCacheDaoConfig, this);
        linkageListCacheDao = new LinkageListCacheDao(linkageListCacheDaoConfig, this);

        // This registration lets the generic AbstractDaoSession methods (insert, load, delete and
        // the like) find the DAO from the entity class. A new DAO needs a line here, a config
        // clone above and a clear below.
        registerDao(TBUser.class, tBUserDao);
        registerDao(DomainListCache.class, domainListCacheDao);
        registerDao(DeviceListCache.class, deviceListCacheDao);
        registerDao(CurrentFamilyEntity.class, currentFamilyEntityDao);
        registerDao(SelectRegionEntity.class, selectRegionEntityDao);
        registerDao(CountryEntity.class, countryEntityDao);
        registerDao(AdEntity.class, adEntityDao);
        registerDao(RnVersionEntity.class, rnVersionEntityDao);
        registerDao(SceneListCache.class, sceneListCacheDao);
        registerDao(LinkageListCache.class, linkageListCacheDao);
    }

    /**
     * Empties the identity scope of every DAO, so the next queries read fresh objects.
     */
    public void clear() {
        // Only the in-memory caches are dropped; rows in the database stay as they are. Any entity
        // objects already handed out keep their values but are no longer the cached instance.
        tBUserDaoConfig.clearIdentityScope();
        domainListCacheDaoConfig.clearIdentityScope();
        deviceListCacheDaoConfig.clearIdentityScope();
        currentFamilyEntityDaoConfig.clearIdentityScope();
        selectRegionEntityDaoConfig.clearIdentityScope();
        countryEntityDaoConfig.clearIdentityScope();
        adEntityDaoConfig.clearIdentityScope();
        rnVersionEntityDaoConfig.clearIdentityScope();
        sceneListCacheDaoConfig.clearIdentityScope();
        linkageListCacheDaoConfig.clearIdentityScope();
    }

    public TBUserDao getTBUserDao() {
        return tBUserDao;
    }

    public DomainListCacheDao getDomainListCacheDao() {
        return domainListCacheDao;
    }

    public DeviceListCacheDao getDeviceListCacheDao() {
        return deviceListCacheDao;
    }

    public CurrentFamilyEntityDao getCurrentFamilyEntityDao() {
        return currentFamilyEntityDao;
    }

    public SelectRegionEntityDao getSelectRegionEntityDao() {
        return selectRegionEntityDao;
    }

    public CountryEntityDao getCountryEntityDao() {
        return countryEntityDao;
    }

    public AdEntityDao getAdEntityDao() {
        return adEntityDao;
    }

    public RnVersionEntityDao getRnVersionEntityDao() {
        return rnVersionEntityDao;
    }

    public SceneListCacheDao getSceneListCacheDao() {
        return sceneListCacheDao;
    }

    public LinkageListCacheDao getLinkageListCacheDao() {
        return linkageListCacheDao;
    }
}
