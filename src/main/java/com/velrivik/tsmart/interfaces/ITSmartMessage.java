/*
 * Declares message operations at three scopes, device, family and system, with list, delete and
 * mark-all-read calls at each scope, plus getting and setting message switches. Every method
 * returns an HttpTask and takes either a single-result or a paged callback. Note the spellings as
 * they stand: deviceMessageAllReaded and familyMessageAllReaded, but systemMessageAllRead.
 */
package com.velrivik.tsmart.interfaces;

import com.google.gson.JsonObject;
import com.velrivik.lib.httplib.http.impl.HttpTask;
import com.velrivik.tsmart.cloud.entity.MessageEntity;

import java.util.Map;

public interface ITSmartMessage {
      HttpTask deviceMessageAllReaded(String deviceId, HttpFormatCallback<JsonObject> callback);

      HttpTask deviceMessageDelete(String id, HttpFormatCallback<JsonObject> callback);

      /**
       * messageType is an Integer, so null can be passed. deviceMessageList221 keeps paging and
       * type but drops deviceId.
       */
      HttpTask deviceMessageList(String deviceId, int pageNum, int pageSize,
                                 Integer messageType, HttpPageDataCallback<MessageEntity> callback);

      HttpTask deviceMessageList221(int pageNum, int pageSize,
                                    Integer messageType, HttpPageDataCallback<MessageEntity> callback);

      HttpTask familyMessageAllReaded(String familyId, HttpFormatCallback<JsonObject> callback);

      HttpTask familyMessageDelete(String id, HttpFormatCallback<JsonObject> callback);

      HttpTask familyMessageList(String familyId, int pageNum, int pageSize,
                                 Integer messageType, HttpPageDataCallback<MessageEntity> callback);

      /**
       * The switch states come back as a map from String to Integer. setMessageSwitch writes one
       * entry at a time as a switchType and onoffsta pair.
       */
      HttpTask getMessageSwitch(HttpFormatCallback<Map<String, Integer>> callback);

      HttpTask setMessageSwitch(int switchType, int onoffsta, HttpFormatCallback<JsonObject> callback);

      HttpTask systemMessageAllRead(HttpFormatCallback<JsonObject> callback);

      /**
       * Takes an array of ids, so several messages can be deleted in one call. The device and
       * family deletes each take a single id.
       */
      HttpTask systemMessageDelete(String[] ids, HttpFormatCallback<JsonObject> httpFormatCallback);

      HttpTask systemMessageDetail(String id, HttpFormatCallback<MessageEntity> callback);

      HttpTask systemMessageList(int pageNum, int pageSize, HttpPageDataCallback<MessageEntity> callback);

      HttpTask systemMessageUnReadList(int pageNum, int pageSize, HttpPageDataCallback<MessageEntity> callback);

}
