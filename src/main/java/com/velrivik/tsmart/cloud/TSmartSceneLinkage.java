package com.velrivik.tsmart.cloud;

import com.google.gson.JsonObject;
import com.velrivik.lib.httplib.http.impl.HttpTask;
import com.velrivik.tsmart.cloud.entity.LinkageEntity;
import com.velrivik.tsmart.cloud.entity.SceneEntity;
import com.velrivik.tsmart.interfaces.HttpBaseParam;
import com.velrivik.tsmart.interfaces.HttpFormatCallback;
import com.velrivik.tsmart.interfaces.HttpPageDataCallback;
import com.velrivik.tsmart.interfaces.ITSmartSceneLinkage;
import com.velrivik.tsmart.interfaces.TSmartEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * 场景与联动，均在设备服务上；空参数不发送。
 */
public class TSmartSceneLinkage extends BaseApi implements ITSmartSceneLinkage {

    /**
     * Paged scenes of one family; AddSceneActionVM asks for page 1 with a page size of 100.
     */
    @Override
    public HttpTask sceneList(String familyId, int pageNum, int pageSize, HttpPageDataCallback<SceneEntity> callback) {
        Map<String, Object> map = new HashMap<>(3);
        map.put(HttpBaseParam.PARAM_FAMILY_ID, familyId);
        map.put(HttpBaseParam.PARAM_PAGE_NUMBER, pageNum);
        map.put(HttpBaseParam.PARAM_PAGE_SIZE, pageSize);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + HttpUrl.SCENE_LINKAGE_SCENE_LIST, map, callback);
    }

    /**
     * Runs a scene by id alone; unlike the other calls here, no family id is sent.
     */
    @Override
    public HttpTask sceneExecute(String id, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> map = new HashMap<>(1);
        map.put("id", id);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + HttpUrl.SCENE_LINKAGE_SCENE_EXECUTE, map, callback);
    }

    @Override
    public HttpTask sceneDetail(String familyId, String id, HttpFormatCallback<SceneEntity> callback) {
        Map<String, Object> map = new HashMap<>(2);
        map.put(HttpBaseParam.PARAM_FAMILY_ID, familyId);
        map.put("id", id);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + HttpUrl.SCENE_LINKAGE_SCENE_DETAIL, map, callback);
    }

    /**
     * isLink may be null. actionIds is one string, sent unchanged.
     */
    @Override
    public HttpTask addScene(String familyId, String sceneName, String pic, Integer isLink, String actionIds, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> map = new HashMap<>(5);
        map.put(HttpBaseParam.PARAM_FAMILY_ID, familyId);
        map.put("sceneName", sceneName);
        map.put("pic", pic);
        map.put("isLink", isLink);
        map.put("actionIds", actionIds);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + HttpUrl.SCENE_LINKAGE_ADD_SCENE, map, callback);
    }

    /**
     * Takes every field again, not only the ones that change.
     */
    @Override
    public HttpTask editScene(String familyId, String id, String sceneName, String pic, Integer isLink, String actionIds, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> map = new HashMap<>(6);
        map.put(HttpBaseParam.PARAM_FAMILY_ID, familyId);
        map.put("id", id);
        map.put("sceneName", sceneName);
        map.put("pic", pic);
        map.put("isLink", isLink);
        map.put("actionIds", actionIds);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + HttpUrl.SCENE_LINKAGE_EDIT_SCENE, map, callback);
    }

    @Override
    public HttpTask deleteScene(String familyId, String id, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> map = new HashMap<>(2);
        map.put(HttpBaseParam.PARAM_FAMILY_ID, familyId);
        map.put("id", id);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + HttpUrl.SCENE_LINKAGE_DELETE_SCENE, map, callback);
    }

    /**
     * The callback gets the response body as a String. delay may be null.
     */
    @Override
    public HttpTask addSceneAction(String familyId, String uid, String sceneId, String command, Integer delay, HttpFormatCallback<String> callback) {
        Map<String, Object> map = new HashMap<>(5);
        map.put(HttpBaseParam.PARAM_FAMILY_ID, familyId);
        map.put(HttpBaseParam.PARAM_DEVICE_UID, uid);
        map.put("sceneId", sceneId);
        map.put("command", command);
        map.put("delay", delay);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + HttpUrl.SCENE_LINKAGE_ADD_SCENE_ACTION, map, callback);
    }

    /**
     * The action id goes out under "id". Unlike addSceneAction, no device uid or scene id is sent.
     */
    @Override
    public HttpTask editSceneAction(String familyId, String actionId, String command, Integer delay, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> map = new HashMap<>(4);
        map.put(HttpBaseParam.PARAM_FAMILY_ID, familyId);
        map.put("id", actionId);
        map.put("command", command);
        map.put("delay", delay);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + HttpUrl.SCENE_LINKAGE_EDIT_SCENE_ACTION, map, callback);
    }

    /**
     * Takes "ids", while deleteLinkageAction and deleteLinkageCondition take a single "id".
     */
    @Override
    public HttpTask deleteSceneAction(String familyId, String ids, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> map = new HashMap<>(2);
        map.put(HttpBaseParam.PARAM_FAMILY_ID, familyId);
        map.put("ids", ids);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + HttpUrl.SCENE_LINKAGE_DELETE_SCENE_ACTION, map, callback);
    }

    @Override
    public HttpTask linkageList(String familyId, int pageNum, int pageSize, HttpPageDataCallback<LinkageEntity> callback) {
        Map<String, Object> map = new HashMap<>(3);
        map.put(HttpBaseParam.PARAM_FAMILY_ID, familyId);
        map.put(HttpBaseParam.PARAM_PAGE_NUMBER, pageNum);
        map.put(HttpBaseParam.PARAM_PAGE_SIZE, pageSize);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + HttpUrl.SCENE_LINKAGE_LINKAGE_LIST, map, callback);
    }

    @Override
    public HttpTask linkageDetail(String familyId, String id, HttpFormatCallback<LinkageEntity> callback) {
        Map<String, Object> map = new HashMap<>(2);
        map.put(HttpBaseParam.PARAM_FAMILY_ID, familyId);
        map.put("id", id);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + HttpUrl.SCENE_LINKAGE_LINKAGE_DETAIL, map, callback);
    }

    /**
     * enable is always sent, as a number.
     */
    @Override
    public HttpTask linkageExecute(String familyId, String id, int enable, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> map = new HashMap<>(3);
        map.put(HttpBaseParam.PARAM_FAMILY_ID, familyId);
        map.put("id", id);
        map.put("enable", enable);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + HttpUrl.SCENE_LINKAGE_LINKAGE_EXECUTE, map, callback);
    }

    /**
     * conditionType is a primitive and is always sent; conditionIds and actionIds are strings
     * passed unchanged.
     */
    @Override
    public HttpTask addLinkage(String familyId, String linkName, String pic, int conditionType, String conditionIds, String actionIds, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> map = new HashMap<>(6);
        map.put(HttpBaseParam.PARAM_FAMILY_ID, familyId);
        map.put("linkName", linkName);
        map.put("pic", pic);
        map.put("conditionType", conditionType);
        map.put("conditionIds", conditionIds);
        map.put("actionIds", actionIds);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + HttpUrl.SCENE_LINKAGE_ADD_LINKAGE, map, callback);
    }

    /**
     * Like addLinkage plus the linkage id; every field is sent again.
     */
    @Override
    public HttpTask editLinkage(String familyId, String id, String linkName, String pic, int conditionType, String conditionIds, String actionIds, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> map = new HashMap<>(7);
        map.put(HttpBaseParam.PARAM_FAMILY_ID, familyId);
        map.put("id", id);
        map.put("linkName", linkName);
        map.put("pic", pic);
        map.put("conditionType", conditionType);
        map.put("conditionIds", conditionIds);
        map.put("actionIds", actionIds);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + HttpUrl.SCENE_LINKAGE_EDIT_LINKAGE, map, callback);
    }

    @Override
    public HttpTask deleteLinkage(String familyId, String id, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> map = new HashMap<>(2);
        map.put(HttpBaseParam.PARAM_FAMILY_ID, familyId);
        map.put("id", id);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + HttpUrl.SCENE_LINKAGE_DELETE_LINKAGE, map, callback);
    }

    /**
     * Returns the body as a String, and AddSceneActionVM reads the new action's id from its "id"
     * field. For a scene action that caller passes actionType 1 with only sceneId set.
     */
    @Override
    public HttpTask addLinkageAction(String familyId, int actionType, String uid, String sceneId, String command, Integer delay, String linkageId, HttpFormatCallback<String> callback) {
        Map<String, Object> map = new HashMap<>(7);
        map.put(HttpBaseParam.PARAM_FAMILY_ID, familyId);
        map.put("actionType", actionType);
        map.put(HttpBaseParam.PARAM_DEVICE_UID, uid);
        map.put("sceneId", sceneId);
        map.put("command", command);
        map.put("delay", delay);
        map.put("linkageId", linkageId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + HttpUrl.SCENE_LINKAGE_ADD_LINKAGE_ACTION, map, callback);
    }

    /**
     * The parameter order differs from addLinkageAction: there is no uid, and sceneId comes last,
     * after command and delay. Arguments are passed by position, so swapping them sends the scene
     * id as the command.
     */
    @Override
    public HttpTask editLinkageAction(String familyId, int actionType, String actionId, String command, Integer delay, String sceneId, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> map = new HashMap<>(6);
        map.put(HttpBaseParam.PARAM_FAMILY_ID, familyId);
        map.put("actionType", actionType);
        map.put("id", actionId);
        map.put("command", command);
        map.put("delay", delay);
        map.put("sceneId", sceneId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + HttpUrl.SCENE_LINKAGE_EDIT_LINKAGE_ACTION, map, callback);
    }

    /**
     * Deletes one action, by its id under "id".
     */
    @Override
    public HttpTask deleteLinkageAction(String familyId, String id, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> map = new HashMap<>(2);
        map.put(HttpBaseParam.PARAM_FAMILY_ID, familyId);
        map.put("id", id);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + HttpUrl.SCENE_LINKAGE_DELETE_LINKAGE_ACTION, map, callback);
    }

    /**
     * inputType and compareType are always sent; inputIndex may be null. As with addSceneAction
     * and addLinkageAction, the body comes back as a String.
     */
    @Override
    public HttpTask addLinkageCondition(String familyId, String uid, String linkageId, int inputType, int compareType, Integer inputIndex, String inputValue, String indexInfo, HttpFormatCallback<String> callback) {
        Map<String, Object> map = new HashMap<>(8);
        map.put(HttpBaseParam.PARAM_FAMILY_ID, familyId);
        map.put(HttpBaseParam.PARAM_DEVICE_UID, uid);
        map.put("linkageId", linkageId);
        map.put("inputType", inputType);
        map.put("compareType", compareType);
        map.put("inputIndex", inputIndex);
        map.put("inputValue", inputValue);
        map.put("indexInfo", indexInfo);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + HttpUrl.SCENE_LINKAGE_ADD_LINKAGE_CONDITION, map, callback);
    }

    /**
     * Sends no uid or linkage id, only the condition id and the comparison fields.
     */
    @Override
    public HttpTask editLinkageCondition(String familyId, String id, int inputType, int compareType, Integer inputIndex, String inputValue, String indexInfo, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> map = new HashMap<>(7);
        map.put(HttpBaseParam.PARAM_FAMILY_ID, familyId);
        map.put("id", id);
        map.put("inputType", inputType);
        map.put("compareType", compareType);
        map.put("inputIndex", inputIndex);
        map.put("inputValue", inputValue);
        map.put("indexInfo", indexInfo);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + HttpUrl.SCENE_LINKAGE_EDIT_LINKAGE_CONDITION, map, callback);
    }

    @Override
    public HttpTask deleteLinkageCondition(String familyId, String id, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> map = new HashMap<>(2);
        map.put(HttpBaseParam.PARAM_FAMILY_ID, familyId);
        map.put("id", id);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + HttpUrl.SCENE_LINKAGE_DELETE_LINKAGE_CONDITION, map, callback);
    }
}
