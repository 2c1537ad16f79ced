package com.velrivik.tsmart.interfaces;

import com.google.gson.JsonObject;
import com.velrivik.lib.httplib.http.impl.HttpTask;
import com.velrivik.tsmart.cloud.entity.FamilyEntity;
import com.velrivik.tsmart.cloud.entity.FamilyLocation;
import com.velrivik.tsmart.cloud.entity.FamilyMemberEntity;
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity;
import com.velrivik.tsmart.cloud.entity.Room;
import com.velrivik.tsmart.cloud.entity.WeatherEntity;

import java.util.List;

/**
 * 家庭、房间与成员
 */
public interface ITSmartFamily {
    void release();

    void setCurrentFamilyId(String familyId);

    void setCurrentFamily(FamilyEntity family);

    FamilyEntity getCurrentFamily();

    /**
     * Parsed by HttpFormatCallback: a page object as data is unwrapped to its list, and a missing
     * data gives an empty list.
     */
    HttpTask getFamilyList(HttpFormatCallback<List<FamilyEntity>> listCallback);

    HttpTask getFamilyRoomList(String familyId, HttpFormatCallback<List<FamilyRoomEntity>> listCallback);

    HttpTask getFamilyMemberList(String familyId, HttpFormatCallback<List<FamilyMemberEntity>> listCallback);

    /**
     * A missing data, or data that is not an object, arrives as an empty JsonObject instead of a
     * failure.
     */
    HttpTask editRoomName(String newRoomName, String roomId, HttpFormatCallback<JsonObject> callback);

    HttpTask editMemberName(String nickName, String familyId, String userId, int memberType, HttpFormatCallback<JsonObject> callback);

    /**
     * A JSON string arrives as is; any other value arrives as its JSON text.
     */
    HttpTask familyQrCodeGet(String familyId, int userType, HttpFormatCallback<String> callback);

    HttpTask familyQrCodeAddMember(String qrcodeContent, String userId, HttpFormatCallback<JsonObject> callback);

    /**
     * A missing data arrives as 0, not as a failure; the same holds for the other count calls.
     */
    HttpTask getFamilySceneCount(String familyId, HttpFormatCallback<Integer> callback);

    HttpTask getFamilyLinkageCount(String familyId, int enable, HttpFormatCallback<Integer> callback);

    HttpTask getFamilyDeviceCount(String familyId, String roomId, HttpFormatCallback<Integer> callback);

    HttpTask familyInviteAccept(String inviteId, int status, HttpFormatCallback<JsonObject> callback);

    HttpTask familySetLocationId(String id, String locationId, HttpFormatCallback<JsonObject> callback);

    HttpTask familySetLocation(String id, String longitude, String latitude, String country, String city, HttpFormatCallback<JsonObject> callback);

    HttpTask getFamilyWeather(String id, HttpFormatCallback<WeatherEntity> callback);

    HttpTask getFamilyLocation(String id, HttpFormatCallback<FamilyLocation> callback);

    HttpTask addFamily(String familyName, String[] Rooms, HttpFormatCallback<JsonObject> callback);

    HttpTask addFamily221(String familyName, List<Room> Rooms, HttpFormatCallback<JsonObject> callback);

    HttpTask addRoom(String[] roomName, String familyID, HttpFormatCallback<JsonObject> callback);

    HttpTask addRoom221(String roomName, String familyID, String image, HttpFormatCallback<JsonObject> callback);

    HttpTask removeMember(String familyID, String userID, int memberType, HttpFormatCallback<JsonObject> callback);

    HttpTask setUserType(String userID, String familyId, int userType, int memberType, HttpFormatCallback<JsonObject> callback);

    HttpTask editFamilyName(String newFamilyName, String familyID, HttpFormatCallback<JsonObject> callback);

    HttpTask deleteRoom(String roomID, HttpFormatCallback<JsonObject> callback);

    HttpTask getFamilyRoomSetting(String id, String familyId, String roomName, String image, HttpFormatCallback<JsonObject> callback);

    HttpTask leaveFamily(String familyId, HttpFormatCallback<JsonObject> callback);

    HttpTask accountAddMember(String familyId, String accNumber, String nickName, int userType, HttpFormatCallback<JsonObject> callback);

    HttpTask recentMember(HttpFormatCallback<List<FamilyMemberEntity>> callback);
}
