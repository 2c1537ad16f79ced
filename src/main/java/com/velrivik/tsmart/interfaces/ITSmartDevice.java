/*
 * Extends ICloudDeviceManager with the device-side cloud API. Most methods start a request, return
 * its HttpTask and take an HttpFormatCallback or HttpPageDataCallback typed to the expected
 * result. These cover device lists and details, binding, room membership, naming, data points,
 * panels, scheduled tasks and firmware. A smaller set returns TBDevice objects directly with no
 * callback: the getDeviceBy lookups, getDeviceList and the device-list cache getter. release and
 * setDeviceListCache return nothing.
 */
package com.velrivik.tsmart.interfaces;

import com.google.gson.JsonObject;
import com.velrivik.lib.httplib.http.impl.HttpTask;
import com.velrivik.lib.itv.TBAttribute;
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

import java.util.List;
import java.util.Map;

public interface ITSmartDevice extends ICloudDeviceManager {
    void release();

    HttpTask getPanelSelectedInfo(String deviceId, HttpFormatCallback<PanelInfoEntity> callback);

    HttpTask gatewayTypeDevicesList(HttpFormatCallback<TBDevice> callback);

    /**
     * Delivers data points through a paged callback. deviceDataPointList, by contrast, delivers
     * one Map keyed by String.
     */
    HttpTask appAllPointList(String category, HttpPageDataCallback<DataPointEntity> callback);

    HttpTask deviceDataPointDetail(String id, HttpFormatCallback<DataPointDetailEntity> callback);

    HttpTask deviceDataPointList(String deviceId, HttpFormatCallback<Map<String, TBAttributeRec>> callback);

    HttpTask getOnlyProductList(HttpFormatCallback<List<TBProductCategory>> callback);

    HttpTask getProductList(HttpFormatCallback<List<TBProductCategory>> callback);

    /**
     * Takes no filter, only a paged callback.
     */
    HttpTask deviceAll(HttpPageDataCallback<TBDevice> callback);

    HttpTask getUpgradePackageLink(String productCode, String imgVersion, HttpFormatCallback<List<FirmwareUpdatePackage>> callback);

    HttpTask getDeviceInfo(String deviceId, HttpFormatCallback<TBDevice> callback);

    HttpTask getDeviceInfoHasService(String deviceId, HttpFormatCallback<TBDevice> callback);

    /**
     * This has the same parameters and callback type as getDeviceInfo and getDeviceInfoHasService,
     * so the endpoint is chosen by the method name alone.
     */
    HttpTask getDeviceInfo_210(String deviceId, HttpFormatCallback<TBDevice> callback);

    /**
     * These three lookups return a TBDevice synchronously instead of through a callback. They
     * identify the device by id, by the productCode and mac pair, or by uid.
     */
    TBDevice getDeviceByDeviceId(String deviceId);

    TBDevice getDeviceByDeviceMac(String productCode, String mac);

    TBDevice getDeviceByDeviceUid(String uid);

    /**
     * x, y and gatewayRoomId are boxed types, so callers can pass null for them, which the
     * primitive double or int could not hold.
     */
    HttpTask familyDeviceBind(String code, String familyId, String productCode, String mac, Double x, Double y, Integer gatewayRoomId, HttpFormatCallback<JsonObject> callback);

    /**
     * The device is identified here by deviceId together with its productCode and mac.
     */
    HttpTask deviceUnbind(String deviceId, String productCode, String mac, HttpFormatCallback<JsonObject> callback);

    HttpTask familyRoomDeviceAdd(String familyId, String roomId, String deviceId, HttpFormatCallback<JsonObject> callback);

    HttpTask familyRoomDeviceRemove(String familyId, String roomId, String deviceId, HttpFormatCallback<JsonObject> callback);

    /**
     * familyId, name and deviceId are all Strings, so swapped arguments still compile. Keep this
     * order at call sites.
     */
    HttpTask modifyDeviceName(String familyId, String name, String deviceId, HttpFormatCallback<JsonObject> callback);

    /**
     * The order here is newRoomId, familyId, deviceId, whereas familyRoomDeviceAdd uses familyId,
     * roomId, deviceId. Because all of them are Strings, a swap still compiles.
     */
    HttpTask deviceMoveToNewRoom(String newRoomId, String familyId, String deviceId, HttpFormatCallback<JsonObject> callback);

    /**
     * Shares its first four String parameters with bluetoothUploadVersion. The two differ only in
     * the element type of the value list.
     */
    HttpTask bluetoothUploadPointData(String productCode, String causeCode, String fun, String deviceId, List<TBAttribute> value, HttpFormatCallback<JsonObject> callback);

    HttpTask bluetoothUploadVersion(String productCode, String causeCode, String fun, String deviceId, List<UploadVersionEntity> value, HttpFormatCallback<JsonObject> callback);

    /**
     * Takes no paging arguments. The two getFamilyDeviceList210 overloads add pageNum and
     * pageSize, and one of them also adds orderType. groupFlag is a Boolean, so null can be
     * passed.
     */
    HttpTask getFamilyDeviceList(String familyId, String userId, Boolean groupFlag, HttpPageDataCallback<TBDevice> callback);

    HttpTask getFamilyDeviceList210(String familyId, String userId, Boolean groupFlag, String orderType, int pageNum, int pageSize, HttpPageDataCallback<TBDevice> callback);

    HttpTask getFamilyDeviceList210(String familyId, String userId, Boolean groupFlag, int pageNum, int pageSize, HttpPageDataCallback<TBDevice> callback);

    HttpTask subDeviceList(String deviceId, HttpFormatCallback<TBDevice> callback);

    HttpTask getSceneListForDeviceList(String deviceId, int pageNum, int pageSize, HttpPageDataCallback<SceneEntityForDeviceList> callback);

    HttpTask getPanelSelectedInfoNonPreview(String deviceId, HttpFormatCallback<PanelInfoEntity> callback);

    HttpTask getPanelRnVersion(HttpFormatCallback<RnVersionEntity> callback);

    HttpTask getPanelRnVersion221(String panelApplyType, HttpFormatCallback<RnVersionEntity> callback);

    HttpTask deviceMessageHasUnread(HttpFormatCallback<Boolean> callback);

    /**
     * onoff is an Integer here and in deviceTaskSave, so null is allowed. Edit addresses an
     * existing task by taskId, while save takes none.
     */
    HttpTask deviceTaskEdit(String taskId, String deviceId, String type, Integer onoff, HttpFormatCallback<JsonObject> callback);

    HttpTask deviceTaskDelete(String taskId, HttpFormatCallback<JsonObject> callback);

    HttpTask deviceTaskList(String deviceId, HttpFormatCallback<List<TaskEntity>> callback);

    HttpTask deviceTaskSave(String deviceId, String type, String data, Integer onoff, HttpFormatCallback<JsonObject> callback);

    HttpTask firmwareUpdate(String deviceId, String currentVersion, HttpFormatCallback<JsonObject> callback);

    HttpTask checkFirmwareVersion(String familyId, HttpFormatCallback<List<FirmwareUpdateVersion>> callback);

    List<TBDevice> getDeviceList();

    /**
     * The setter and the getter take the same familyId and userId pair. A list stored under one
     * pair is looked up with that same pair.
     */
    void setDeviceListCache(String familyId, String userId, List<TBDevice> list);

    List<TBDevice> getDeviceListCache(String familyId, String userId);
}
