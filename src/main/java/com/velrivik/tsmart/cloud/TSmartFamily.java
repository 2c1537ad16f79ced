/*
 * Wraps the family endpoints of the user and device services and keeps a cached family list and a
 * current family. Each request builds a parameter map and posts it through doJsonPostWithObject.
 * Most callbacks pass straight through. A few wrap the caller's callback so the cache is updated
 * first and the caller is notified afterwards. getFamilyList has to succeed before
 * setCurrentFamilyId or setCurrentFamily can match anything, because both search mFamilyList. The
 * chosen family is saved per logged-in user, and the next list refresh restores it.
 */
package com.velrivik.tsmart.cloud;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.velrivik.lib.httplib.http.IHttpBaseTask;
import com.velrivik.lib.httplib.http.impl.HttpTask;
import com.velrivik.tsmart.cloud.db.DaoManager;
import com.velrivik.tsmart.cloud.entity.FamilyEntity;
import com.velrivik.tsmart.cloud.entity.FamilyLocation;
import com.velrivik.tsmart.cloud.entity.FamilyMemberEntity;
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity;
import com.velrivik.tsmart.cloud.entity.Room;
import com.velrivik.tsmart.cloud.entity.WeatherEntity;
import com.velrivik.tsmart.cloud.entity.cache.CurrentFamilyEntity;
import com.velrivik.tsmart.interfaces.HttpFormatCallback;
import com.velrivik.tsmart.interfaces.ITSmartFamily;
import com.velrivik.tsmart.interfaces.TSmartApi;
import com.velrivik.tsmart.interfaces.TSmartEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TSmartFamily extends BaseApi implements ITSmartFamily {
    /**
     * Filled only by a successful getFamilyList, which replaces it entirely, and emptied by
     * release. While it is empty, setCurrentFamilyId, setCurrentFamily and getLocalCurrentFamily
     * find nothing and change nothing.
     */
    private List<FamilyEntity> mFamilyList = new ArrayList<>();
    /**
     * Stays null until a family is chosen or getCurrentFamily creates a placeholder. It can be a
     * list entry or a separate object given to setCurrentFamily, so updates below write to it and
     * to the list.
     */
    private FamilyEntity mCurrentFamily;


    /**
     * 释放资源
     */
    @Override
    public void release() {
        // Only the list is cleared. mCurrentFamily keeps its value, so getCurrentFamily still
        // returns the last choice after release.
        mFamilyList.clear();
    }

    /**
     * 设置当前家庭
     *
     * @param familyId 家庭Id
     */
    @Override
    public void setCurrentFamilyId(String familyId) {
        // A null or empty id is ignored. An id that is not in the list, or whose entry has flag 2,
        // leaves the current family unchanged and writes nothing to the database.
        if (!TextUtils.isEmpty(familyId)) {
            for (FamilyEntity family : mFamilyList) {
                if (family.getId().equals(familyId) && family.getFlag() != 2) {
                    // The list entry itself becomes current, so later edits to that entry in the
                    // list are also visible through getCurrentFamily.
                    mCurrentFamily = family;
                    saveLocalFamily(mCurrentFamily.getId());
                    break;
                }
            }
        }
    }

    /**
     * 设置当前家庭
     *
     * @param family 家庭
     */
    @Override
    public void setCurrentFamily(FamilyEntity family) {
        // The flag check uses the passed object's own flag, before that flag is overwritten from
        // the cached entry. If no cached entry has the same id, nothing changes and nothing is
        // saved.
        if (family != null && family.getFlag() != 2) {
            for (FamilyEntity familyEntity : mFamilyList) {
                if (familyEntity.getId().equals(family.getId())) {
                    // Name, flag, invite id, room count, sender, user type and coordinates are
                    // copied from the cached entry onto the passed object. Its other fields keep
                    // their values, and the passed object, not the list entry, becomes current.
                    family.setFamilyName(familyEntity.getFamilyName());
                    family.setFlag(familyEntity.getFlag());
                    family.setInviteId(familyEntity.getInviteId());
                    family.setRoomNum(familyEntity.getRoomNum());
                    family.setSender(familyEntity.getSender());
                    family.setUserType(familyEntity.getUserType());
                    family.setLongitude(familyEntity.getLongitude());
                    family.setLatotide(familyEntity.getLatotide());
                    mCurrentFamily = family;
                    saveLocalFamily(mCurrentFamily.getId());
                    break;
                }
            }
        }
    }

    /**
     * 获取当前家庭
     *
     * @return 当前家庭
     */
    @Override
    public FamilyEntity getCurrentFamily() {
        // Never returns null. Before any family is chosen, a placeholder with the id
        // "DEFAULT_FAMILY_ID" is created and stored, so later calls return that same object until
        // a real family replaces it.
        if (null == mCurrentFamily) {
            mCurrentFamily = new FamilyEntity();
            mCurrentFamily.setId("DEFAULT_FAMILY_ID");
        }
        return mCurrentFamily;
    }

    /**
     * Returns the family saved for the logged-in user, but only if it is still in the current list
     * without flag 2; otherwise it returns null. When the list is empty, the database is not read
     * at all.
     */
    private FamilyEntity getLocalCurrentFamily() {
        if (mFamilyList.size() > 0) {
            List<CurrentFamilyEntity> list = DaoManager.getInstance().getDaoSession().getCurrentFamilyEntityDao().loadAll();
            if (!list.isEmpty()) {
                for (CurrentFamilyEntity entity : list) {
                    // Rows saved for other users are skipped. The first row for this user whose
                    // family is still valid in the list wins.
                    if (entity.getUserId().equals(TSmartApi.TSmartUser().loginUser().getUserId())) {
                        for (FamilyEntity family : mFamilyList) {
                            if (family.getId().equals(entity.getFamilyId()) && family.getFlag() != 2) {
                                return family;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Records the pair of logged-in user id and family id, so getLocalCurrentFamily can restore
     * the choice after the next list refresh. It runs each time a current family is successfully
     * set.
     */
    private void saveLocalFamily(String familyId) {
        CurrentFamilyEntity entity = new CurrentFamilyEntity();
        entity.setUserId(TSmartApi.TSmartUser().loginUser().getUserId());
        entity.setFamilyId(familyId);
        DaoManager.getInstance().getDaoSession().getCurrentFamilyEntityDao().insertOrReplace(entity);
    }

    /**
     * 获取家庭列表
     *
     * @param listCallback 回调函数
     * @return 任务实体
     */
    @Override
    public HttpTask getFamilyList(HttpFormatCallback<List<FamilyEntity>> listCallback) {
        // The list request sends an empty body and takes no parameters.
        HashMap<Object, Object> map = new HashMap<>(0);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/family/list", map, new HttpFormatCallback<List<FamilyEntity>>() {
            @Override
            public void onFailure(IHttpBaseTask task, int code, String message) {
                listCallback.onFailure(task, code, message);
            }

            @Override
            public void onSuccess(IHttpBaseTask task, List<FamilyEntity> result) {
                // The cache is replaced before the current family is chosen, because
                // getLocalCurrentFamily and setCurrentFamily both search the new list.
                mFamilyList.clear();
                mFamilyList.addAll(result);
                // Example: if the saved choice is B and the list is [A, B], B is restored. If
                // nothing valid is saved and the list is [A with flag 2, B], get(0) passes A,
                // setCurrentFamily rejects it, and the current family stays what it was.
                FamilyEntity localCurrentFamily = getLocalCurrentFamily();
                if (localCurrentFamily != null) {
                    setCurrentFamily(localCurrentFamily);
                } else if (localCurrentFamily == null && mFamilyList.size() > 0) {
                    setCurrentFamily(mFamilyList.get(0));
                }
                // The caller is notified only after the cache and the current family have been
                // updated, and it receives the same result list.
                listCallback.onSuccess(task, result);
            }
        });
    }

    /**
     * 获取家庭房间列表
     *
     * @param familyId     家庭Id
     * @param listCallback 回调函数
     * @return 任务实体
     */
    @Override
    public HttpTask getFamilyRoomList(String familyId, HttpFormatCallback<List<FamilyRoomEntity>> listCallback) {
        // A plain pass-through: the caller's callback receives the server result directly and no
        // cache is touched.
        Map<Object, Object> map = new HashMap<>(0);
        map.put("familyId", familyId);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/family/roomList", map, listCallback);
    }

    /**
     * 获取家庭成员列表
     *
     * @param familyId     家庭Id
     * @param listCallback 回调函数
     * @return 任务实体
     */
    @Override
    public HttpTask getFamilyMemberList(String familyId, HttpFormatCallback<List<FamilyMemberEntity>> listCallback) {
        Map<Object, Object> map = new HashMap<>(0);
        map.put("familyId", familyId);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/family/memberList", map, listCallback);
    }

    /**
     * 修改设备位置名称
     *
     * @param newRoomName  新的设备位置名称
     * @param roomId       位置ID
     * @param callback 返回
     * @return 任务实体
     */
    @Override
    public HttpTask editRoomName(String newRoomName, String roomId, HttpFormatCallback<JsonObject> callback) {
        Map<Object, Object> map = new HashMap<>(0);
        map.put("roomName", newRoomName);
        map.put("roomId", roomId);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/family/editRoomName", map, callback);
    }

    /**
     * 修改家庭成员名称
     *
     * @param nickName     昵称
     * @param familyId     家庭Id
     * @param userId       用户Id
     * @param memberType   成员类型
     * @param callback 返回
     * @return 任务实体
     */
    @Override
    public HttpTask editMemberName(String nickName, String familyId, String userId, int memberType, HttpFormatCallback<JsonObject> callback) {
        Map<Object, Object> map = new HashMap<>(0);
        map.put("memberName", nickName);
        map.put("familyId", familyId);
        map.put("userId", userId);
        // memberType is boxed as an Integer in the map and sent as a number.
        map.put("memberType", memberType);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/family/editMemberName", map, callback);
    }

    /**
     * 生成家庭信息二维码
     *
     * @param familyId     家庭Id
     * @param userType     邀请类型
     * @param callback 返回
     * @return 任务实体
     */
    @Override
    public HttpTask familyQrCodeGet(String familyId, int userType, HttpFormatCallback<String> callback) {
        Map<Object, Object> map = new HashMap<>(0);
        map.put("familyId", familyId);
        map.put("userType", userType);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/family/qrCode/content/get", map, callback);
    }

    /**
     * 通过二维码加入家庭
     *
     * @param qrcodeContent 二维码内容
     * @param userId        用户Id
     * @param callback      返回
     * @return 任务实体
     */
    @Override
    public HttpTask familyQrCodeAddMember(String qrcodeContent, String userId, HttpFormatCallback<JsonObject> callback) {
        Map<Object, Object> map = new HashMap<>(0);
        map.put("id", qrcodeContent);
        map.put("userId", userId);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/family/qr/member/add", map, callback);
    }

    /**
     * 获取家庭场景数量
     *
     * @param familyId     家庭Id
     * @param callback 返回
     * @return 任务实体
     */
    @Override
    public HttpTask getFamilySceneCount(String familyId, HttpFormatCallback<Integer> callback) {
        // This one and the other count requests use the device service base URL, while most family
        // calls use the user service URL.
        Map<Object, Object> map = new HashMap<>(0);
        map.put("familyId", familyId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/family/scene/count", map, callback);
    }

    /**
     * 获取家庭关联逻辑数量
     *
     * @param familyId     家庭Id
     * @param enable       开启状态
     * @param callback 返回
     * @return 任务实体
     */
    @Override
    public HttpTask getFamilyLinkageCount(String familyId, int enable, HttpFormatCallback<Integer> callback) {
        Map<Object, Object> map = new HashMap<>(0);
        map.put("familyId", familyId);
        // 仅在 enable 为 0 或 1 时按开启状态过滤
        if (enable == 0 || enable == 1) {
            map.put("enable", enable);
        }
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/family/linkage/count", map, callback);
    }

    /**
     * 获取房间设备数量
     *
     * @param familyId     家庭Id
     * @param roomId       房间Id
     * @param callback 返回
     * @return 任务实体
     */
    @Override
    public HttpTask getFamilyDeviceCount(String familyId, String roomId, HttpFormatCallback<Integer> callback) {
        // roomId is put in the map even when it is null; how a null value is serialized depends on
        // doJsonPostWithObject.
        Map<Object, Object> map = new HashMap<>(0);
        map.put("familyId", familyId);
        map.put("roomId", roomId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/family/device/count", map, callback);
    }

    /**
     * 接受或拒绝申请
     *
     * @param inviteId     申请Id
     * @param status       状态
     * @param callback 返回
     * @return 任务实体
     */
    @Override
    public HttpTask familyInviteAccept(String inviteId, int status, HttpFormatCallback<JsonObject> callback) {
        Map<Object, Object> map = new HashMap<>(0);
        // status is sent as a number. The cached list is not refreshed here, so accepting an
        // invite shows up in the cache only after a later getFamilyList.
        map.put("inviteId", inviteId);
        map.put("status", status);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/family/invite/accept", map, callback);
    }

    /**
     * 设置家庭所在地区
     *
     * @param id           家庭Id
     * @param locationId   区Id
     * @param callback 返回
     * @return 任务实体
     */
    @Override
    public HttpTask familySetLocationId(String id, String locationId, HttpFormatCallback<JsonObject> callback) {
        Map<Object, Object> map = new HashMap<>(0);
        map.put("id", id);
        // Only a location id is sent, and the cached coordinates are not changed by this call.
        map.put("locationId", locationId);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/family/set/locationId", map, callback);
    }

    /**
     * 设置家庭所在地区经纬度
     *
     * @param id         家庭Id
     * @param longitude  经度
     * @param latitude   纬度
     * @param country    国家
     * @param city       城市
     * @param callback 返回
     * @return 任务实体
     */
    @Override
    public HttpTask familySetLocation(String id, String longitude, String latitude, String country, String city, HttpFormatCallback<JsonObject> callback) {
        Map<Object, Object> map = new HashMap<>(0);
        map.put("id", id);
        map.put("longitude", longitude);
        map.put("latitude", latitude);
        map.put("country", country);
        map.put("city", city);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/family/set/location", map,
                new HttpFormatCallback<JsonObject>() {
                    @Override
                    public void onFailure(IHttpBaseTask task, int code, String message) {
                        callback.onFailure(task, code, message);
                    }

                    @Override
                    public void onSuccess(IHttpBaseTask task, JsonObject result) {
                        // Both the current family and the list entry are updated because they can
                        // be separate objects (see setCurrentFamily). mCurrentFamily may still be
                        // unset here, in which case only the list entry is updated.
                        if (mCurrentFamily != null && mCurrentFamily.getId().equals(id)) {
                            mCurrentFamily.setLongitude(longitude);
                            mCurrentFamily.setLatotide(latitude);
                        }
                        // There is no break, so every list entry with this id is updated. The
                        // strings are stored exactly as they were sent.
                        for (FamilyEntity familyEntity : mFamilyList) {
                            if (familyEntity.getId().equals(id)) {
                                familyEntity.setLongitude(longitude);
                                familyEntity.setLatotide(latitude);
                            }
                        }
                        callback.onSuccess(task, result);
                    }
                });
    }

    /**
     * 通家庭Id获取天气
     *
     * @param id         家庭Id
     * @param callback 返回
     * @return 任务实体
     */
    @Override
    public HttpTask getFamilyWeather(String id, HttpFormatCallback<WeatherEntity> callback) {
        Map<Object, Object> map = new HashMap<>(0);
        map.put("id", id);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/family/get/weather", map, callback);
    }

    /**
     * 获取家庭经纬度地址信息
     *
     * @param id         家庭Id
     * @param callback 返回
     * @return 任务实体
     */
    @Override
    public HttpTask getFamilyLocation(String id, HttpFormatCallback<FamilyLocation> callback) {
        Map<Object, Object> map = new HashMap<>(0);
        map.put("id", id);
        // Unlike familySetLocation, the coordinates come from the server response, and they
        // overwrite whatever is cached for this id.
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/family/get/location", map, new HttpFormatCallback<FamilyLocation>() {
            @Override
            public void onFailure(IHttpBaseTask task, int code, String message) {
                callback.onFailure(task, code, message);
            }

            @Override
            public void onSuccess(IHttpBaseTask task, FamilyLocation result) {
                // mCurrentFamily and the matching list entries are updated separately, because
                // setCurrentFamily can make mCurrentFamily a different object from the list entry.
                if (mCurrentFamily != null && mCurrentFamily.getId().equals(id)) {
                    mCurrentFamily.setLongitude(result.getLongitude());
                    mCurrentFamily.setLatotide(result.getLatitude());
                }
                for (FamilyEntity familyEntity : mFamilyList) {
                    if (familyEntity.getId().equals(id)) {
                        familyEntity.setLongitude(result.getLongitude());
                        familyEntity.setLatotide(result.getLatitude());
                    }
                }
                callback.onSuccess(task, result);
            }
        });
    }


    /**
     * 添加家庭
     *
     * @param familyName   家庭名称
     * @param Rooms        房间
     * @param callback 返回
     * @return 任务实体
     */
    @Override
    public HttpTask addFamily(String familyName, String[] Rooms, HttpFormatCallback<JsonObject> callback) {
        Map<Object, Object> map = new HashMap<>(0);
        map.put("familyName", familyName);
        // The room names array goes under the roomNames key, and the new family is not added to
        // the cache until the next getFamilyList.
        map.put("roomNames", Rooms);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/family/addFamily", map, callback);
    }

    /**
     * 添加家庭（房间以对象列表提交）
     *
     * @param familyName   家庭名称
     * @param Rooms        房间
     * @param callback 返回
     * @return 任务实体
     */
    @Override
    public HttpTask addFamily221(String familyName, List<Room> Rooms, HttpFormatCallback<JsonObject> callback) {
        Map<Object, Object> map = new HashMap<>(0);
        map.put("familyName", familyName);
        // The Room objects go under the rooms key to a separate endpoint, unlike addFamily, which
        // sends plain names under roomNames.
        map.put("rooms", Rooms);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/family/addFamily/2.2.1", map, callback);
    }

    /**
     * 添加房间
     *
     * @param roomName  房间名称
     * @param familyID  家庭Id
     * @param callback 返回
     * @return 任务实体
     */
    @Override
    public HttpTask addRoom(String[] roomName, String familyID, HttpFormatCallback<JsonObject> callback) {
        Map<Object, Object> map = new HashMap<>(0);
        map.put("roomNames", roomName);
        map.put("familyId", familyID);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/family/addRoom", map, callback);
    }

    /**
     * 添加房间
     *
     * @param roomName  房间名称
     * @param familyID  家庭Id
     * @param image     图片
     * @param callback 返回
     * @return 任务实体
     */
    @Override
    public HttpTask addRoom221(String roomName, String familyID, String image, HttpFormatCallback<JsonObject> callback) {
        Map<Object, Object> map = new HashMap<>(0);
        // The single name is wrapped in a one-element array, so the same addRoom endpoint and
        // roomNames key serve both methods; an image field is added alongside.
        map.put("roomNames", new String[]{roomName});
        map.put("familyId", familyID);
        map.put("image",image);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/family/addRoom", map, callback);
    }

    /**
     * 移除家庭成员
     *
     * @param familyID   家庭Id
     * @param userID     用户ID
     * @param memberType 成员类型
     * @param callback  返回
     * @return 任务实体
     */
    @Override
    public HttpTask removeMember(String familyID, String userID, int memberType, HttpFormatCallback<JsonObject> callback) {
        Map<Object, Object> map = new HashMap<>(0);
        map.put("familyId", familyID);
        map.put("userId", userID);
        // Neither removing a member nor changing a member's type touches the cached family data.
        map.put("memberType", memberType);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/family/removeMember", map, callback);
    }

    /**
     * 修改家庭成员身份
     *
     * @param userID     用户ID
     * @param familyId   家庭Id
     * @param userType   用户类型
     * @param memberType 成员类型
     * @param callback  返回
     * @return 任务实体
     */
    @Override
    public HttpTask setUserType(String userID, String familyId, int userType, int memberType, HttpFormatCallback<JsonObject> callback) {
        Map<Object, Object> map = new HashMap<>(0);
        map.put("userId", userID);
        map.put("familyId", familyId);
        map.put("userType", userType);
        map.put("memberType", memberType);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/family/setUserType", map, callback);
    }

    /**
     * 修改家庭名称
     *
     * @param newFamilyName 新的家庭名称
     * @param familyID      家庭Id
     * @param callback       返回
     * @return 任务实体
     */
    @Override
    public HttpTask editFamilyName(String newFamilyName, String familyID, HttpFormatCallback<JsonObject> callback) {
        Map<Object, Object> map = new HashMap<>(0);
        map.put("familyName", newFamilyName);
        map.put("familyId", familyID);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/family/editFamilyName", map,
                new HttpFormatCallback<JsonObject>() {
                    @Override
                    public void onFailure(IHttpBaseTask task, int code, String message) {
                        callback.onFailure(task, code, message);
                    }

                    @Override
                    public void onSuccess(IHttpBaseTask task, JsonObject result) {
                        // The name is changed locally only after the server succeeds.
                        // mCurrentFamily and each matching list entry are both updated, since they
                        // can be separate objects.
                        if (mCurrentFamily != null && mCurrentFamily.getId().equals(familyID)){
                            mCurrentFamily.setFamilyName(newFamilyName);
                        }
                        for (FamilyEntity familyEntity : mFamilyList) {
                            if (familyEntity.getId().equals(familyID)) {
                                familyEntity.setFamilyName(newFamilyName);
                            }
                        }
                        callback.onSuccess(task, result);
                    }
                });
    }


    /**
     * 删除房间
     *
     * @param roomID    房间ID
     * @param callback 返回
     * @return 任务实体
     */
    @Override
    public HttpTask deleteRoom(String roomID, HttpFormatCallback<JsonObject> callback) {
        Map<Object, Object> map = new HashMap<>(0);
        map.put("roomId", roomID);
        // Deleting a room does not change the cached room count in the family entries.
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/family/deleteRoom", map, callback);
    }

    @Override
    public HttpTask getFamilyRoomSetting(String id, String familyId, String roomName, String image, HttpFormatCallback<JsonObject> callback) {
        // Posts the room's id, family, name and image to the room setting endpoint and passes the
        // result straight back.
        Map<Object, Object> map = new HashMap<>(0);
        map.put("id", id);
        map.put("familyId", familyId);
        map.put("roomName", roomName);
        map.put("image", image);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/family/room/setting", map, callback);
    }

    @Override
    public HttpTask leaveFamily(String familyId, HttpFormatCallback<JsonObject> callback) {
        // Leaving does not remove the family from the cache or reset the current family; the next
        // getFamilyList refreshes both.
        Map<Object, Object> map = new HashMap<>(0);
        map.put("familyId", familyId);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/family/leave", map, callback);
    }

    @Override
    public HttpTask accountAddMember(String familyId, String accNumber, String nickName, int userType, HttpFormatCallback<JsonObject> callback) {
        // Posts to the addv2 path with the account number, nickname and user type; userType is
        // sent as a number.
        Map<Object, Object> map = new HashMap<>(0);
        map.put("familyId", familyId);
        map.put("accNumber", accNumber);
        map.put("nickName", nickName);
        map.put("userType", userType);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/family/acc/member/addv2", map, callback);
    }

    @Override
    public HttpTask recentMember(HttpFormatCallback<List<FamilyMemberEntity>> callback) {
        // Like the family list request, this sends an empty body, and the result is passed back
        // without caching.
        HashMap<Object, Object> map = new HashMap<>(0);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/family/recentMember", map, callback);
    }
}
