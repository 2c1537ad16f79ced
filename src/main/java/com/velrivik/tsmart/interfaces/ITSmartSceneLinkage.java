package com.velrivik.tsmart.interfaces;

import com.google.gson.JsonObject;
import com.velrivik.lib.httplib.http.impl.HttpTask;
import com.velrivik.tsmart.cloud.entity.LinkageEntity;
import com.velrivik.tsmart.cloud.entity.SceneEntity;

/**
 * 场景与联动：列表、详情、增删改、执行，以及场景动作、联动动作和联动条件
 */
public interface ITSmartSceneLinkage {
    /**
     * Pages by pageNum and pageSize; results come through HttpPageDataCallback, not
     * HttpFormatCallback like the other calls.
     */
    HttpTask sceneList(String familyId, int pageNum, int pageSize, HttpPageDataCallback<SceneEntity> callback);

    /**
     * Unlike the other scene calls, this takes only the scene id and no familyId.
     */
    HttpTask sceneExecute(String id, HttpFormatCallback<JsonObject> callback);

    HttpTask sceneDetail(String familyId, String id, HttpFormatCallback<SceneEntity> callback);

    /**
     * isLink is an Integer, so null may be passed here, unlike the int conditionType of
     * addLinkage.
     */
    HttpTask addScene(String familyId, String sceneName, String pic, Integer isLink, String actionIds, HttpFormatCallback<JsonObject> callback);

    HttpTask editScene(String familyId, String id, String sceneName, String pic, Integer isLink, String actionIds, HttpFormatCallback<JsonObject> callback);

    HttpTask deleteScene(String familyId, String id, HttpFormatCallback<JsonObject> callback);

    /**
     * The add calls for scene actions, linkage actions and linkage conditions answer with a
     * String; the others answer with a JsonObject.
     */
    HttpTask addSceneAction(String familyId, String uid, String sceneId, String command, Integer delay, HttpFormatCallback<String> callback);

    HttpTask editSceneAction(String familyId, String actionId, String command, Integer delay, HttpFormatCallback<JsonObject> callback);

    /**
     * Takes ids, plural, where deleteLinkageAction takes a single id.
     */
    HttpTask deleteSceneAction(String familyId, String ids, HttpFormatCallback<JsonObject> callback);

    HttpTask linkageList(String familyId, int pageNum, int pageSize, HttpPageDataCallback<LinkageEntity> callback);

    HttpTask linkageDetail(String familyId, String id, HttpFormatCallback<LinkageEntity> callback);

    /**
     * enable is an int flag, not a boolean.
     */
    HttpTask linkageExecute(String familyId, String id, int enable, HttpFormatCallback<JsonObject> callback);

    HttpTask addLinkage(String familyId, String linkName, String pic, int conditionType, String conditionIds, String actionIds, HttpFormatCallback<JsonObject> callback);

    HttpTask editLinkage(String familyId, String id, String linkName, String pic, int conditionType, String conditionIds, String actionIds, HttpFormatCallback<JsonObject> callback);

    HttpTask deleteLinkage(String familyId, String id, HttpFormatCallback<JsonObject> callback);

    HttpTask addLinkageAction(String familyId, int actionType, String uid, String sceneId, String command, Integer delay, String linkageId, HttpFormatCallback<String> callback);

    HttpTask editLinkageAction(String familyId, int actionType, String actionId, String command, Integer delay, String sceneId, HttpFormatCallback<JsonObject> callback);

    HttpTask deleteLinkageAction(String familyId, String id, HttpFormatCallback<JsonObject> callback);

    /**
     * inputIndex is an Integer and may be null; inputType and compareType are always given.
     */
    HttpTask addLinkageCondition(String familyId, String uid, String linkageId, int inputType, int compareType, Integer inputIndex, String inputValue, String indexInfo, HttpFormatCallback<String> callback);

    HttpTask editLinkageCondition(String familyId, String id, int inputType, int compareType, Integer inputIndex, String inputValue, String indexInfo, HttpFormatCallback<JsonObject> callback);

    HttpTask deleteLinkageCondition(String familyId, String id, HttpFormatCallback<JsonObject> callback);
}
