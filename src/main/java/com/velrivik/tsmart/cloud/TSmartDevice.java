/*
 * Keeps an in-memory map of devices keyed by device id, plus a per-user, per-family device list
 * cache in the local database, and sends JSON POST requests to the device cloud through
 * doJsonPostWithObject from BaseApi. Device list fetches go through wrapping callbacks that pass
 * the data to the caller first and then refill or merge the map. Detail fetches copy fresh fields
 * into the device already held and notify its observers. Lookups by id, uid or MAC read only the
 * map, so they return null until a device list fetch has succeeded. Most other methods build a
 * parameter map and hand the caller's callback through unchanged.
 */
package com.velrivik.tsmart.cloud;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.velrivik.lib.httplib.base.HttpCallback;
import com.velrivik.lib.httplib.http.IHttpBaseTask;
import com.velrivik.lib.httplib.http.impl.HttpTask;
import com.velrivik.lib.itv.TBAttribute;
import com.velrivik.tsmart.cloud.db.DaoManager;
import com.velrivik.tsmart.cloud.entity.DataPointDetailEntity;
import com.velrivik.tsmart.cloud.entity.DataPointEntity;
import com.velrivik.tsmart.cloud.entity.FirmwareUpdatePackage;
import com.velrivik.tsmart.cloud.entity.FirmwareUpdateVersion;
import com.velrivik.tsmart.cloud.entity.PanelInfoEntity;
import com.velrivik.tsmart.cloud.entity.RnVersionEntity;
import com.velrivik.tsmart.cloud.entity.SceneEntityForDeviceList;
import com.velrivik.tsmart.cloud.entity.TBAttributeRec;
import com.velrivik.tsmart.cloud.entity.TBDevice;
import com.velrivik.tsmart.cloud.entity.TBProductCategory;
import com.velrivik.tsmart.cloud.entity.TaskEntity;
import com.velrivik.tsmart.cloud.entity.UploadVersionEntity;
import com.velrivik.tsmart.cloud.entity.cache.DeviceListCache;
import com.velrivik.tsmart.cloud.entity.cache.DeviceListCacheDao;
import com.velrivik.tsmart.interfaces.HttpBaseParam;
import com.velrivik.tsmart.interfaces.HttpFormatCallback;
import com.velrivik.tsmart.interfaces.HttpPageDataCallback;
import com.velrivik.tsmart.interfaces.ICloudMqttManager;
import com.velrivik.tsmart.interfaces.ITBDevice;
import com.velrivik.tsmart.interfaces.ITSmartDevice;
import com.velrivik.tsmart.interfaces.TSmartApi;
import com.velrivik.tsmart.interfaces.TSmartEnvironment;
import com.velrivik.tsmart.utils.MyLogger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements ITSmartDevice on top of BaseApi's request helpers; one instance owns the device map
 * that every lookup and device callback shares.
 */
public class TSmartDevice extends BaseApi implements ITSmartDevice {

    /**
     * LinkedHashMap, so the list getters return devices in insertion order: the server's order
     * after a clearing fetch, with devices from later merges appended at the end.
     */
    private Map<String, TBDevice> mDevices;
    private ICloudMqttManager mMqttManager;

    public TSmartDevice() {
        mDevices = new LinkedHashMap<>();
    }

    @Override
    public void release() {
        // Clears only the in-memory map; rows written by setDeviceListCache stay in the database.
        mDevices.clear();
    }

    @Override
    public List<TBDevice> getDeviceList() {
        // Returns a new list, so callers may add or remove entries without touching mDevices, but
        // the TBDevice objects are the same instances held in the map.
        return new ArrayList<>(mDevices.values());
    }
    @Override
    public List<ITBDevice> getDevices() {
        // Same snapshot as getDeviceList, typed through the ITBDevice interface.
        return new ArrayList<>(mDevices.values());
    }

    @Override
    public ITBDevice findDeviceByDeviceUid(String deviceUid) {
        // The find methods delegate to the get methods and only widen the return type to
        // ITBDevice.
        return getDeviceByDeviceUid(deviceUid);
    }

    @Override
    public ITBDevice findDeviceByDeviceMac(String deviceUid, String mac) {
        return getDeviceByDeviceMac(deviceUid, mac);
    }

    @Override
    public ITBDevice findDeviceByDeviceId(String deviceId) {
        return getDeviceByDeviceId(deviceId);
    }
    /**
     * Get a device By device id
     *
     * @param deviceId To query the device id.
     * @return Returns a TBDevice object, or null
     */
    @Override
    public TBDevice getDeviceByDeviceId(String deviceId) {
        // TextUtils.isEmpty is true for both null and "", so neither reaches the map and both give
        // null.
        if (!TextUtils.isEmpty(deviceId)) {
            return mDevices.get(deviceId);
        }
        return null;
    }

    @Override
    public TBDevice getDeviceByDeviceUid(String deviceUid) {
        // Linear scan in insertion order; if two devices share a uid, the one inserted first is
        // returned.
        if (!TextUtils.isEmpty(deviceUid)) {
            Collection<TBDevice> collection = mDevices.values();
            Iterator<TBDevice> iterator = collection.iterator();
            while (iterator.hasNext()) {
                TBDevice tempDevice = iterator.next();
                String compareUid = tempDevice.getDeviceUid();
                if (deviceUid.equals(compareUid)) {
                    return tempDevice;
                }
            }
        }
        return null;
    }

    @Override
    public TBDevice getDeviceByDeviceMac(String deviceUid, String mac) {
        // A MAC is required in both branches; with no MAC the result is null even when a uid is
        // given.
        if (TextUtils.isEmpty(mac)) {
            return null;
        }
        // Without a uid, extAddr must equal the MAC exactly, case included. With a uid, both must
        // match and the MAC is compared in lower case, so "AA:BB" finds extAddr "aa:bb" only when
        // the uid also matches.
        if (TextUtils.isEmpty(deviceUid)) {
            Collection<TBDevice> collection = mDevices.values();
            Iterator<TBDevice> iterator = collection.iterator();
            while (iterator.hasNext()) {
                TBDevice tempDevice = iterator.next();
                String compareAddr = tempDevice.getExtAddr();
                if (mac.equals(compareAddr)) {
                    return tempDevice;
                }
            }
        } else {
            Collection<TBDevice> collection = mDevices.values();
            Iterator<TBDevice> iterator = collection.iterator();
            while (iterator.hasNext()) {
                TBDevice tempDevice = iterator.next();
                String compareUid = tempDevice.getDeviceUid();
                String compareAddr = tempDevice.getExtAddr();
                if (deviceUid.equals(compareUid)
                        && mac.toLowerCase().equals(compareAddr.toLowerCase())) {
                    return tempDevice;
                }
            }
        }
        return null;
    }


    @Override
    public void setDeviceListCache(String userId, String familyId, List<TBDevice> deviceList) {
        // Wraps the list in one DeviceListCache row for the user and family pair; insertOrReplace
        // overwrites a row with the same key instead of failing.
        final DeviceListCache deviceListCache = new DeviceListCache();
        deviceListCache.setUserId(userId);
        deviceListCache.setFamilyId(familyId);
        deviceListCache.setList(deviceList);
        DaoManager.getInstance().getDaoSession().getDeviceListCacheDao().insertOrReplace(deviceListCache);
    }

    @Override
    public List<TBDevice> getDeviceListCache(String userId, String familyId) {
        // Filters on both userId and familyId; if several rows match, only the first row's list is
        // returned.
        final List<DeviceListCache> list = DaoManager.getInstance().getDaoSession().getDeviceListCacheDao().queryBuilder()
                .where(DeviceListCacheDao.Properties.UserId.eq(userId), DeviceListCacheDao.Properties.FamilyId.eq(familyId))
                .list();
        if (list.size() > 0) {
            return list.get(0).getList();
        }
        // No cached row gives null, not an empty list, so callers must check for null.
        return null;
    }

    /**
     * Callback for an unpaged list: the caller is told first, then the whole map is replaced with
     * the returned devices.
     */
    private HttpCallback getDeviceCallback(final HttpFormatCallback<List<TBDevice>> callback) {

        return new HttpFormatCallback<List<TBDevice>>() {
            @Override
            public void onSuccess(IHttpBaseTask task, List<TBDevice> deviceList) {
                if (null != callback) {
                    // The caller runs before mDevices is rebuilt, so lookups made inside its
                    // onSuccess still see the previous devices.
                    callback.onSuccess(task, deviceList);
                }
                mDevices.clear();
                for (TBDevice device : deviceList) {
                    // If the list repeats a device id, the later entry's object wins but keeps the
                    // first one's position in the map.
                    mDevices.put(device.getDeviceId(), device);
                }

            }

            @Override
            public void onFailure(IHttpBaseTask task, int code, String msg) {
                if (null != callback) {
                    callback.onFailure(task, code, msg);
                }
            }
        };

    }

    /**
     * Parses the raw body itself in onFormatData instead of relying on a typed onSuccess, reading
     * status and data.list by hand.
     */
    private HttpCallback getProductCategoryCallback(final HttpFormatCallback<List<TBProductCategory>> callback) {

        return new HttpCallback() {
            @Override
            public void onFailure(IHttpBaseTask task, int code, String msg) {
                if (null != callback) {
                    callback.onFailure(task, code, msg);
                }
            }

            @Override
            public void onFormatData(IHttpBaseTask task, String body) {
                List<TBProductCategory> productCategoryList = new ArrayList<>();
                // Starts at -1 so that a body with no status field ends as a failure.
                int status = -1;
                try {
                    JSONObject respObj = new JSONObject(body);
                    status = respObj.optInt("status", -1);

                    if (respObj.has("data")) {
                        // If data is present but is not an object, optJSONObject returns null and
                        // the next call throws; the catch below turns that into status 1.
                        JSONObject arrayObject = respObj.optJSONObject("data");
                        String listString = arrayObject.optString("list");
                        // A missing list, or the literal text "null", leaves the empty list, so a
                        // status 0 response still succeeds with no categories.
                        if (!TextUtils.isEmpty(listString) && !"null".equals(listString)) {
                            Type type = new TypeToken<List<TBProductCategory>>() {
                            }.getType();
                            productCategoryList = new Gson().fromJson(listString, type);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse error is reported as failure code 1, whatever status had already
                    // been read.
                    status = 1;
                }
                // Only status 0 is success. For example, {"status":3} reaches the caller as
                // onFailure(task, 3, "") through this wrapper's own onFailure.
                if (status == 0) {
                    if (null != callback) {
                        callback.onSuccess(task, productCategoryList);
                    }
                } else {
                    onFailure(task, status, "");
                }
            }
        };

    }

    /**
     * Page callback: caches every page's list under the logged-in user and the given family, then
     * passes it on. isClear is true when roomId is empty (for paged loads, only on the first page),
     * so a whole-family fetch replaces the in-memory map and a room fetch only adds or overwrites
     * entries.
     */
    private HttpCallback getDeviceCallback(final HttpPageDataCallback<TBDevice> callback, boolean isClear, String familyId) {

        return new HttpPageDataCallback<TBDevice>() {
            @Override
            public void onSuccess(IHttpBaseTask task, int totalPage, List<TBDevice> deviceList) {
                // The cache is written before the caller is notified and before the map changes,
                // under the user currently returned by loginUser.
                setDeviceListCache(TSmartApi.TSmartUser().loginUser().getUserId(), familyId, deviceList);
                if (null != callback) {
                    callback.onSuccess(task, totalPage, deviceList);
                }
                // Clearing happens after the caller has already received the page, so the caller's
                // code still sees the old map contents.
                if (isClear) {
                    mDevices.clear();
                }
                for (TBDevice device : deviceList) {
                    mDevices.put(device.getDeviceId(), device);
                }

            }

            @Override
            public void onFailure(IHttpBaseTask task, int code, String msg) {
                if (null != callback) {
                    callback.onFailure(task, code, msg);
                }
            }
        };

    }

    /**
     * Merges a detail response into the device already held, so every holder of that instance sees
     * the new name, version, point data and fields.
     */
    private HttpFormatCallback<TBDevice> getDeviceInfoCallback(final HttpFormatCallback<TBDevice> callback) {

        return new HttpFormatCallback<TBDevice>() {
            @Override
            public void onFailure(IHttpBaseTask task, int code, String msg) {
                if (null != callback) {
                    callback.onFailure(task, code, msg);
                }
            }

            @Override
            public void onSuccess(IHttpBaseTask task, TBDevice device) {

                MyLogger.commLog().i("getDeviceInfoCallback:" + device);

                // Matched by device id only; a device not yet loaded by a list fetch falls into
                // the else branch.
                TBDevice deviceUpdate = getDeviceByDeviceId(device.getDeviceId());
                if (null != deviceUpdate) {
                    deviceUpdate.setDeviceName(device.getDeviceName());
                    deviceUpdate.setVersion(device.getVersion());
                    deviceUpdate.setPointDataMap(device.getPointDataMap());
                    deviceUpdate.setDeviceFields(device.getDeviceFields());
                    // Observers are notified only after all four fields are set, so they never see
                    // a half-updated device.
                    deviceUpdate.notifyObservers();
                } else {
                    // An unknown device is handed to the caller as received but is not added to
                    // mDevices.
                    deviceUpdate = device;
                }

                if (null != callback) {
                    // When a match exists, the caller gets the map's instance, not the freshly
                    // parsed object.
                    callback.onSuccess(task, deviceUpdate);
                }

            }
        };

    }

    @Override
    public HttpTask getProductList(HttpFormatCallback<List<TBProductCategory>> callback) {
        // Both product list requests send only the company id from TSmartEnvironment and share the
        // same status-checking parser; only the endpoint differs.
        Map<String, Object> params = new HashMap<>(0);
        params.put(HttpBaseParam.PARAM_COMPANY_ID, TSmartEnvironment.getCompanyId());
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/device/app_product_category/list",
                params,
                getProductCategoryCallback(callback));
    }

    @Override
    public HttpTask getOnlyProductList(HttpFormatCallback<List<TBProductCategory>> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put(HttpBaseParam.PARAM_COMPANY_ID, TSmartEnvironment.getCompanyId());
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/device/companyProduct/list",
                params,
                getProductCategoryCallback(callback));
    }

    @Override
    public HttpTask getSceneListForDeviceList(String familyId, int pageNumber, int pageSize, HttpPageDataCallback<SceneEntityForDeviceList> callback) {
        // Page number and size are passed straight through; scene data goes to the caller without
        // touching the device map.
        Map<String, Object> params = new HashMap<>(0);
        params.put("familyId", familyId);
        params.put(HttpBaseParam.PARAM_PAGE_NUMBER, pageNumber);
        params.put(HttpBaseParam.PARAM_PAGE_SIZE, pageSize);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/scene_linkage/scene/homeList",
                params,
                callback);
    }


    @Override
    public HttpTask getDeviceInfo(String deviceId, HttpFormatCallback<TBDevice> callback) {
        // The three detail requests differ only in endpoint; all three use the same merging
        // callback, so each updates the held device in place.
        Map<String, Object> params = new HashMap<>(0);
        params.put(HttpBaseParam.PARAM_DEVICE_ID, deviceId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/device/v2/detail",
                params,
                getDeviceInfoCallback(callback));
    }

    @Override
    public HttpTask getDeviceInfo_210(String deviceId, HttpFormatCallback<TBDevice> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put(HttpBaseParam.PARAM_DEVICE_ID, deviceId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/device/v2/detail/2.1.0",
                params,
                getDeviceInfoCallback(callback));
    }

    /**
     * 通过设备id 获取设备基本信息
     * @param deviceId 设备ID
     * @param callback 回调
     */
    @Override
    public HttpTask getDeviceInfoHasService(String deviceId, HttpFormatCallback<TBDevice> callback) {
        // Uses the same merge as getDeviceInfo, so a device that is already loaded is updated and
        // its observers are notified.
        Map<String, Object> params = new HashMap<>(0);
        params.put(HttpBaseParam.PARAM_DEVICE_ID, deviceId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/device/hasMarketService/detail",
                params,
                getDeviceInfoCallback(callback));
    }

    @Override
    public HttpTask modifyDeviceName(String familyId, final String deviceId, final String deviceName, final HttpFormatCallback<JsonObject> callback) {

        Map<String, Object> params = new HashMap<>(0);
        params.put(HttpBaseParam.PARAM_FAMILY_ID, familyId);
        params.put(HttpBaseParam.PARAM_DEVICE_ID, deviceId);
        params.put(HttpBaseParam.PARAM_DEVICE_NAME, deviceName);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/device/name/modify",
                params,
                new HttpFormatCallback<JsonObject>() {
                    @Override
                    public void onFailure(IHttpBaseTask task, int code, String msg) {
                        if (null != callback) {
                            callback.onFailure(task, code, msg);
                        }
                    }

                    @Override
                    public void onSuccess(IHttpBaseTask task, JsonObject jsonObject) {
                        // The local name changes only after the server accepts the rename; if the
                        // device is not in the map, only the caller is told.
                        TBDevice device = getDeviceByDeviceId(deviceId);
                        if (null != device) {
                            device.setDeviceName(deviceName);
                        }
                        if (null != callback) {
                            callback.onSuccess(task, jsonObject);
                        }
                    }
                });

    }

    @Override
    public HttpTask deviceUnbind(String familyId, String deviceId, String uid, HttpFormatCallback<JsonObject> callback) {

        // Unbinding does not remove the device from mDevices; it stays there until a later fetch
        // clears the map.
        Map<String, Object> params = new HashMap<>(0);
        params.put(HttpBaseParam.PARAM_FAMILY_ID, familyId);
        params.put(HttpBaseParam.PARAM_DEVICE_ID, deviceId);
        params.put(HttpBaseParam.PARAM_DEVICE_UID, uid);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/family/device/unbind/v2",
                params,
                callback);
    }

    @Override
    public HttpTask checkFirmwareVersion(String deviceId, HttpFormatCallback<List<FirmwareUpdateVersion>> callback) {
        // Firmware check and upgrade requests pass the caller's callback through, so no local
        // device state changes.
        Map<String, Object> params = new HashMap<>(0);
        params.put(HttpBaseParam.PARAM_DEVICE_ID, deviceId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/firmware/upgradePackage/get",
                params,
                callback);
    }

    @Override
    public HttpTask firmwareUpdate(String deviceId, String taskId, HttpFormatCallback<JsonObject> callback) {

        Map<String, Object> params = new HashMap<>(0);
        params.put(HttpBaseParam.PARAM_DEVICE_ID, deviceId);
        params.put("taskId", taskId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/firmware/upgrade",
                params,
                callback);
    }

    @Override
    public HttpTask getFamilyDeviceList(String familyId, String roomId, Boolean flag, HttpPageDataCallback<TBDevice> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put("familyId", familyId);
        params.put("roomId", roomId);
        // A HashMap accepts null values, so a null roomId or flag is still put into the
        // parameters.
        params.put("flag", flag);

        // The map is cleared only when roomId is empty, meaning a whole-family list; a room list
        // merges into what is already held.
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/family/v2/device/list",
                params,
                getDeviceCallback(callback,
                        TextUtils.isEmpty(roomId),
                        familyId));
    }

    @Override
    public HttpTask getFamilyDeviceList210(String familyId, String roomId, Boolean flag, int pageNum, int pageSize, HttpPageDataCallback<TBDevice> callback) {
        // The short overload sends a null groupId.
        return getFamilyDeviceList210(familyId, roomId, flag, null, pageNum, pageSize, callback);
    }

    @Override
    public HttpTask getFamilyDeviceList210(String familyId, String roomId, Boolean flag, String groupId, int pageNum, int pageSize, HttpPageDataCallback<TBDevice> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put("familyId", familyId);
        params.put("roomId", roomId);
        params.put("flag", flag);
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        params.put("groupId", groupId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/family/device/list/2.1.0",
                params,
                getDeviceCallback(callback,
                        TextUtils.isEmpty(roomId) && pageNum <= 1,
                        familyId));
    }

    @Override
    public HttpTask familyDeviceBind(String familyId, String roomId, String deviceId, String uid,
                                     Double longitude, Double latitude, Integer checkOnlineInt,
                                     HttpFormatCallback<JsonObject> callback) {

        // Longitude, latitude and checkOnline are boxed, so null values are passed into the
        // parameters unchanged.
        Map<String, Object> params = new HashMap<>(0);
        params.put("familyId", familyId);
        params.put("roomId", roomId);
        params.put("deviceId", deviceId);
        params.put("uid", uid);
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        params.put("checkOnline", checkOnlineInt);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/family/device/bind/v2",
                params,
                callback);
    }

    @Override
    public HttpTask familyRoomDeviceRemove(String familyId, String roomId, String deviceIds, HttpFormatCallback<JsonObject> callback) {
        // deviceIds is a single string; removal and addition differ only in endpoint, and neither
        // changes mDevices.
        Map<String, Object> params = new HashMap<>(0);
        params.put("familyId", familyId);
        params.put("roomId", roomId);
        params.put("deviceIds", deviceIds);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/family/room/device/remove",
                params,
                callback);
    }

    @Override
    public HttpTask familyRoomDeviceAdd(String familyId, String roomId, String deviceIds, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put("familyId", familyId);
        params.put("roomId", roomId);
        params.put("deviceIds", deviceIds);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/family/room/device/add",
                params,
                callback);
    }

    @Override
    public HttpTask deviceDataPointDetail(String deviceId, HttpFormatCallback<DataPointDetailEntity> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put("deviceId", deviceId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/device/v2/data_point/detail",
                params,
                callback);
    }

    @Override
    public HttpTask deviceTaskSave(String uid, String cron, String command, Integer enable, HttpFormatCallback<JsonObject> callback) {
        // Saving a task is keyed by device uid, while edit and delete take the task's own id.
        Map<String, Object> params = new HashMap<>(0);
        params.put("uid", uid);
        params.put("cron", cron);
        params.put("command", command);
        params.put("enable", enable);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/device/task/save",
                params,
                callback);
    }

    @Override
    public HttpTask deviceTaskEdit(String id, String cron, String command, Integer enable, HttpFormatCallback<JsonObject> callback) {
        // Editing sends the same cron, command and enable fields as saving, but addresses an
        // existing task by id.
        Map<String, Object> params = new HashMap<>(0);
        params.put("id", id);
        params.put("cron", cron);
        params.put("command", command);
        params.put("enable", enable);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/device/task/edit",
                params,
                callback);
    }

    @Override
    public HttpTask deviceTaskDelete(String id, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put("id", id);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/device/task/delete",
                params,
                callback);
    }

    @Override
    public HttpTask deviceTaskList(String uid, HttpFormatCallback<List<TaskEntity>> callback) {
        // The task list is looked up by device uid and returned through the caller's callback
        // unchanged.
        Map<String, Object> params = new HashMap<>(0);
        params.put("uid", uid);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/device/task/list",
                params,
                callback);
    }
    /**
     * 获取当前账号所有家庭下的所有设备
     */
    @Override
    public HttpTask deviceAll(HttpPageDataCallback<TBDevice> callback) {
        // Sends an empty body; the caller's callback is used directly, so these devices are never
        // added to mDevices.
        Map<String, Object> params = new HashMap<>(0);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/device/all",
                params,
                callback);
    }
    /**
     * 网关类型设备列表
     */
    @Override
    public HttpTask gatewayTypeDevicesList(HttpFormatCallback<TBDevice> callback) {
        // Gateway and sub-device lists also bypass the device map and go straight to the caller's
        // callback.
        Map<String, Object> params = new HashMap<>(0);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/device/v2/gatewayTypeDevices/list",
                params,
                callback);
    }

    /**
     * 查询子设备列表
     * @param uid 网关uid
     */
    @Override
    public HttpTask subDeviceList(String uid, HttpFormatCallback<TBDevice> callback) {

        Map<String, Object> params = new HashMap<>(0);
        params.put("uid", uid);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/device/v2/subDevice/list",
                params,
                callback);
    }

    @Override
    public HttpTask getUpgradePackageLink(String productId, String originalFileName, HttpFormatCallback<List<FirmwareUpdatePackage>> callback) {
        // Asks for a download link by product id and file name; nothing is stored locally.
        Map<String, Object> params = new HashMap<>(0);
        params.put("productId", productId);
        params.put("originalFileName", originalFileName);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/firmware/upgradePackage/downloadLink",
                params,
                callback);
    }

    @Override
    public HttpTask deviceMoveToNewRoom(String familyId, String roomName, String deviceIds, HttpFormatCallback<JsonObject> callback) {
        // Sends a room name rather than a room id; the local device map is not changed.
        Map<String, Object> params = new HashMap<>(0);
        params.put("familyId", familyId);
        params.put("roomName", roomName);
        params.put("deviceIds", deviceIds);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/family/device/moveToNewRoom",
                params,
                callback);
    }

    @Override
    public HttpTask bluetoothUploadPointData(String productId, String uid, String mac, String cmd, List<TBAttribute> command, HttpFormatCallback<JsonObject> callback) {
        // The attribute list is put into the parameters as a Java object and converted along with
        // the rest of the map when the request is built.
        Map<String, Object> params = new HashMap<>(0);
        params.put("productId", productId);
        params.put("uid", uid);
        params.put("mac", mac);
        params.put("cmd", cmd);
        params.put("command", command);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/bluetooth/common/upload/data",
                params,
                callback);
    }

    @Override
    public HttpTask bluetoothUploadVersion(String productId, String uid, String mac, String cmd, List<UploadVersionEntity> version, HttpFormatCallback<JsonObject> callback) {
        // Same parameters as the point data upload, but carrying version entries instead of
        // attributes.
        Map<String, Object> params = new HashMap<>(0);
        params.put("productId", productId);
        params.put("uid", uid);
        params.put("mac", mac);
        params.put("cmd", cmd);
        params.put("version", version);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/bluetooth/common/upload/version",
                params,
                callback);
    }

    @Override
    public HttpTask getPanelRnVersion(HttpFormatCallback<RnVersionEntity> callback) {
        Map<String, Object> params = new HashMap<>(0);
        // flag is fixed at 0; the 221 variant posts to the same endpoint and only adds productId.
        params.put("flag", 0);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/panel/rnVersion/get",
                params,
                callback);
    }

    @Override
    public HttpTask getPanelRnVersion221(String productId, HttpFormatCallback<RnVersionEntity> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put("flag", 0);
        params.put("productId", productId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/panel/rnVersion/get",
                params,
                callback);
    }

    @Override
    public HttpTask getPanelSelectedInfo(String productId, HttpFormatCallback<PanelInfoEntity> callback) {
        // The preview and non-preview panel info requests differ only in endpoint.
        Map<String, Object> params = new HashMap<>(0);
        params.put("productId", productId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/panel/selectedInfo/get",
                params,
                callback);
    }

    @Override
    public HttpTask getPanelSelectedInfoNonPreview(String productId, HttpFormatCallback<PanelInfoEntity> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put("productId", productId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/panel/selectedInfo/nonPreview/get",
                params,
                callback);
    }

    @Override
    public HttpTask deviceMessageHasUnread(HttpFormatCallback<Boolean> callback) {
        // Sends an empty body; the caller receives the Boolean result directly.
        Map<String, Object> params = new HashMap<>(0);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/device/message/hasUnRead",
                params,
                callback);
    }

    @Override
    public HttpTask deviceDataPointList(String id, HttpFormatCallback<Map<String, TBAttributeRec>> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put("id", id);
        // This one request is built on getUserURL instead of getDeviceURL.
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/device/dataPoint/list",
                params,
                callback);
    }

    @Override
    public HttpTask appAllPointList(String productId, HttpPageDataCallback<DataPointEntity> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put("productId", productId);
        // Point definitions go straight to the caller as paged data; nothing is cached.
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/product/appAllPointList",
                params,
                callback);
    }

    @Override
    public void setCloudMqtt(ICloudMqttManager mqttManager) {
        // Stores the reference, replacing any manager set by an earlier call.
        mMqttManager = mqttManager;
    }


}
