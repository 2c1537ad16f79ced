package com.velrivik.tsmart.cloud;

import com.google.gson.JsonObject;
import com.velrivik.lib.httplib.http.impl.HttpTask;
import com.velrivik.tsmart.cloud.entity.MessageEntity;
import com.velrivik.tsmart.interfaces.HttpBaseParam;
import com.velrivik.tsmart.interfaces.HttpFormatCallback;
import com.velrivik.tsmart.interfaces.HttpPageDataCallback;
import com.velrivik.tsmart.interfaces.ITSmartMessage;
import com.velrivik.tsmart.interfaces.TSmartEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备、家庭与系统消息；设备消息在设备服务上，其余在用户服务上。
 */
public class TSmartMessage extends BaseApi implements ITSmartMessage {

    /**
     * Marks every message of one device as read, on the device service.
     */
    @Override
    public HttpTask deviceMessageAllReaded(String deviceId, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> map = new HashMap<>(1);
        map.put(HttpBaseParam.PARAM_DEVICE_ID, deviceId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + HttpUrl.DEVICE_MESSAGE_ALL_READED, map, callback);
    }

    /**
     * The id is sent as one string under "ids"; systemMessageDelete sends an array under the same
     * key.
     */
    @Override
    public HttpTask deviceMessageDelete(String id, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> map = new HashMap<>(1);
        map.put("ids", id);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + HttpUrl.DEVICE_MESSAGE_DELETE, map, callback);
    }

    /**
     * messageType may be null, and pageParam puts it in as given. The device id is added to the
     * same map.
     */
    @Override
    public HttpTask deviceMessageList(String deviceId, int pageNum, int pageSize, Integer messageType,
                                      HttpPageDataCallback<MessageEntity> callback) {
        Map<String, Object> map = pageParam(pageNum, pageSize, messageType);
        map.put(HttpBaseParam.PARAM_DEVICE_ID, deviceId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + HttpUrl.DEVICE_MESSAGE_LIST, map, callback);
    }

    /**
     * Uses the same paging as deviceMessageList on its own endpoint, with no device id in the
     * body.
     */
    @Override
    public HttpTask deviceMessageList221(int pageNum, int pageSize, Integer messageType,
                                         HttpPageDataCallback<MessageEntity> callback) {
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + HttpUrl.DEVICE_MESSAGE_LIST_2_2_1,
                pageParam(pageNum, pageSize, messageType), callback);
    }

    @Override
    public HttpTask familyMessageAllReaded(String familyId, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> map = new HashMap<>(1);
        map.put(HttpBaseParam.PARAM_FAMILY_ID, familyId);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + HttpUrl.FAMILY_MESSAGE_ALL_READED, map, callback);
    }

    /**
     * As with device messages, a single id string goes under "ids".
     */
    @Override
    public HttpTask familyMessageDelete(String id, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> map = new HashMap<>(1);
        map.put("ids", id);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + HttpUrl.FAMILY_MESSAGE_DELETE, map, callback);
    }

    @Override
    public HttpTask familyMessageList(String familyId, int pageNum, int pageSize, Integer messageType,
                                      HttpPageDataCallback<MessageEntity> callback) {
        Map<String, Object> map = pageParam(pageNum, pageSize, messageType);
        map.put(HttpBaseParam.PARAM_FAMILY_ID, familyId);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + HttpUrl.FAMILY_MESSAGE_LIST, map, callback);
    }

    /**
     * The body is an empty map; the result is a String-to-Integer map.
     */
    @Override
    public HttpTask getMessageSwitch(HttpFormatCallback<Map<String, Integer>> callback) {
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + HttpUrl.MESSAGE_SWITCH_GET, new HashMap<>(0), callback);
    }

    /**
     * onoffsta goes out under the key "onoff".
     */
    @Override
    public HttpTask setMessageSwitch(int switchType, int onoffsta, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> map = new HashMap<>(2);
        map.put("switchType", switchType);
        map.put("onoff", onoffsta);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + HttpUrl.MESSAGE_SWITCH_SET, map, callback);
    }

    /**
     * No parameters are sent: the body is an empty map.
     */
    @Override
    public HttpTask systemMessageAllRead(HttpFormatCallback<JsonObject> callback) {
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + HttpUrl.SYSTEM_MESSAGE_ALL_READ, new HashMap<>(0), callback);
    }

    /**
     * The only delete here that takes an array of ids.
     */
    @Override
    public HttpTask systemMessageDelete(String[] ids, HttpFormatCallback<JsonObject> httpFormatCallback) {
        Map<String, Object> map = new HashMap<>(1);
        map.put("ids", ids);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + HttpUrl.SYSTEM_MESSAGE_DELETE, map, httpFormatCallback);
    }

    @Override
    public HttpTask systemMessageDetail(String id, HttpFormatCallback<MessageEntity> callback) {
        Map<String, Object> map = new HashMap<>(1);
        map.put("id", id);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + HttpUrl.SYSTEM_MESSAGE_DETAIL, map, callback);
    }

    /**
     * There is no message type filter: pageParam gets null for it.
     */
    @Override
    public HttpTask systemMessageList(int pageNum, int pageSize, HttpPageDataCallback<MessageEntity> callback) {
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + HttpUrl.SYSTEM_MESSAGE_LIST,
                pageParam(pageNum, pageSize, null), callback);
    }

    @Override
    public HttpTask systemMessageUnReadList(int pageNum, int pageSize, HttpPageDataCallback<MessageEntity> callback) {
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + HttpUrl.SYSTEM_MESSAGE_UNREAD_LIST,
                pageParam(pageNum, pageSize, null), callback);
    }

    /**
     * Page number and size are always sent, and messageType is put in even when null. Callers add
     * their own id key.
     */
    private Map<String, Object> pageParam(int pageNum, int pageSize, Integer messageType) {
        Map<String, Object> map = new HashMap<>(4);
        map.put(HttpBaseParam.PARAM_PAGE_NUMBER, pageNum);
        map.put(HttpBaseParam.PARAM_PAGE_SIZE, pageSize);
        map.put("messageType", messageType);
        return map;
    }
}
