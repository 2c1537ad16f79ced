/*
 * Declares group operations for a family: creating or updating, listing, renaming, dissolving,
 * toggling the shortcut and controlling the grouped devices. Each request method returns an
 * HttpTask with a typed callback. getGroupByGroupId and getGroupList return TBGroup objects
 * directly, and release returns nothing.
 */
package com.velrivik.tsmart.interfaces;

import com.google.gson.JsonObject;
import com.velrivik.lib.httplib.http.impl.HttpTask;
import com.velrivik.tsmart.cloud.entity.TBDevice;
import com.velrivik.tsmart.cloud.entity.TBGroup;

import java.util.List;
import java.util.Map;

public interface ITSmartGroup {

      void release();

      /**
       * Takes both familyId and id, plus lstDid as a list of Strings, so one call serves both
       * create and update.
       */
      HttpTask groupCreateOrUpdate(String familyId, String id, String name, List<String> lstDid,
                                   String groupIco, HttpFormatCallback<JsonObject> callback);

      /**
       * Takes no group id, only a type string and an attribute map of String to Object.
       */
      HttpTask groupDeviceControl(String type, Map<String, Object> attributeData,
                                  HttpFormatCallback<JsonObject> callback);

      HttpTask groupDetail(String groupId, HttpFormatCallback<TBGroup> callback);

      HttpTask groupDissolve(String groupId, HttpFormatCallback<JsonObject> callback);

      HttpTask groupList(String familyId, HttpFormatCallback<List<TBGroup>> callback);

      HttpTask groupNameEdit(String groupId, String groupName, HttpFormatCallback<JsonObject> callback);

      /**
       * onoffFlag is a Boolean, so null is accepted.
       */
      HttpTask groupShortcutOnoff(String groupId, Boolean onoffFlag, HttpFormatCallback<JsonObject> callback);

      /**
       * Paged by pageNum and pageSize, and filtered by productCode and groupId.
       */
      HttpTask groupAbleDeviceList(String familyId, int pageNum, int pageSize, String productCode,
                                   String groupId, HttpPageDataCallback<TBDevice> callback);

      TBGroup getGroupByGroupId(String groupId);

      List<TBGroup> getGroupList();
}
