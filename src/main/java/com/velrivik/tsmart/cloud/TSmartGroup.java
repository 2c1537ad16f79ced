/*
 * Keeps a cache of groups keyed by id, in the order they arrive, and posts group requests to the
 * device service. groupList replaces the cache with the server's list, and groupDetail merges
 * selected fields into an already cached group. The other calls pass the server result straight
 * back and leave the cache unchanged, so groupList must run again for creates, renames or
 * dissolves to show locally.
 */
package com.velrivik.tsmart.cloud;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.velrivik.lib.httplib.http.IHttpBaseTask;
import com.velrivik.lib.httplib.http.impl.HttpTask;
import com.velrivik.tsmart.cloud.entity.TBDevice;
import com.velrivik.tsmart.cloud.entity.TBGroup;
import com.velrivik.tsmart.interfaces.HttpFormatCallback;
import com.velrivik.tsmart.interfaces.HttpPageDataCallback;
import com.velrivik.tsmart.interfaces.ITSmartGroup;
import com.velrivik.tsmart.interfaces.TSmartEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TSmartGroup extends BaseApi implements ITSmartGroup {
    /**
     * The LinkedHashMap keeps the server's order. If an id appears twice, as in [g1, g2, g1'], the
     * map keeps g1' in the first slot, giving [g1', g2].
     */
    private Map<String, TBGroup> mGroups = new LinkedHashMap<>();


    /**
     * 释放资源
     */
    @Override
    public void release() {
        mGroups.clear();
    }

    /**
     * 获取分组列表
     *
     * @return 分组列表
     */
    @Override
    public List<TBGroup> getGroupList() {
        // Returns a new list on each call, so callers can change it without affecting the cache,
        // though the group objects inside are shared.
        List<TBGroup> groups = new ArrayList<>();
        groups.addAll(mGroups.values());
        return groups;
    }

    /**
     * 通过分组ID获取分组
     *
     * @param groupId 分组ID
     * @return 分组
     */
    @Override
    public TBGroup getGroupByGroupId(String groupId) {
        TBGroup group = null;
        // A null or empty id returns null. The lookup scans the values and compares getId, instead
        // of looking up the key.
        if (!TextUtils.isEmpty(groupId)) {
            for (TBGroup tbgroup : mGroups.values()) {
                if (groupId.equals(tbgroup.getId())) {
                    group = tbgroup;
                    break;
                }
            }
        }
        return group;
    }

    /**
     * 创建或修改分组
     *
     * @param groupId     分组ID
     * @param groupName   分组名
     * @param familyId    家庭ID
     * @param deviceIds   设备ID集合
     * @param abstractId  分组抽象ID
     * @param addGroupCbk 返回
     * @return 任务实体
     */
    @Override
    public HttpTask groupCreateOrUpdate(String groupId, String groupName, String familyId, List<String> deviceIds, String abstractId, HttpFormatCallback<JsonObject> addGroupCbk) {
        Map<Object, Object> map = new HashMap<>(0);
        map.put("id", groupId);
        map.put("groupName", groupName);
        map.put("familyId", familyId);
        // The device id list is put in as given and serialized as a JSON array.
        map.put("deviceIds", deviceIds);
        map.put("abstractId", abstractId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/group/createOrUpdate", map, addGroupCbk);
    }

    /**
     * 分组请求
     *
     * @param familyId     家庭ID
     * @param listCallback 列表返回
     * @return 任务实体
     */
    @Override
    public HttpTask groupList(String familyId, HttpFormatCallback<List<TBGroup>> listCallback) {
        Map<Object, Object> map = new HashMap<>(0);
        map.put("familyId", familyId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/group/list", map, new HttpFormatCallback<List<TBGroup>>() {
            @Override
            public void onFailure(IHttpBaseTask task, int code, String message) {
                listCallback.onFailure(task, code, message);
            }

            @Override
            public void onSuccess(IHttpBaseTask task, List<TBGroup> result) {
                // Cleared only on success, so a failed request keeps the previous groups in place.
                mGroups.clear();
                for (TBGroup group : result) {
                    mGroups.put(group.getId(), group);
                }
                listCallback.onSuccess(task, result);
            }
        });
    }

    /**
     * 开启列表中的快捷方式
     *
     * @param groupId      分组ID
     * @param onoff        开启/关闭
     * @param setNameCalls 返回
     * @return 任务实体
     */
    @Override
    public HttpTask groupShortcutOnoff(String groupId, Boolean onoff, HttpFormatCallback<JsonObject> setNameCalls) {
        Map<Object, Object> map = new HashMap<>(0);
        map.put("id", groupId);
        // The boxed Boolean goes in the map as is, so a null value is passed on to serialization.
        map.put("onoff", onoff);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/group/shortcut/onoff", map, setNameCalls);
    }

    /**
     * 获取分组详情
     *
     * @param groupId      分组ID
     * @param setNameCalls 返回
     * @return 任务实体
     */
    @Override
    public HttpTask groupDetail(String groupId, HttpFormatCallback<TBGroup> setNameCalls) {
        Map<Object, Object> map = new HashMap<>(0);
        map.put("id", groupId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/group/detail", map,
                new HttpFormatCallback<TBGroup>() {
                    @Override
                    public void onFailure(IHttpBaseTask task, int code, String message) {
                        setNameCalls.onFailure(task, code, message);
                    }

                    @Override
                    public void onSuccess(IHttpBaseTask task, TBGroup result) {
                        // Only non-null name, abstract id and category map values in the response
                        // overwrite the cached group. A group that is not in the cache is not
                        // added, and the caller receives the response object.
                        for (Map.Entry<String, TBGroup> entry : mGroups.entrySet()) {
                            if (entry.getKey().equals(result.getId())) {
                                if (result.getGroupName() != null) {
                                    entry.getValue().setGroupName(result.getGroupName());
                                }
                                if (result.getAbstractId() != null) {
                                    entry.getValue().setAbstractId(result.getAbstractId());
                                }
                                if (result.getAbstractCategoriesMap() != null) {
                                    entry.getValue().setAbstractCategoriesMap(result.getAbstractCategoriesMap());
                                }
                                break;
                            }
                        }
                        setNameCalls.onSuccess(task, result);
                    }
                });
    }

    /**
     * 分组属性操作
     *
     * @param groupId        分组ID
     * @param attribute      属性项
     * @param controlCallbck 返回
     * @return 任务实体
     */
    @Override
    public HttpTask groupDeviceControl(String groupId, Map<String, Object> attribute, HttpFormatCallback<JsonObject> controlCallbck) {
        Map<Object, Object> map = new HashMap<>(0);
        map.put("id", groupId);
        // The attribute map is nested under the "attributes" key instead of being merged into the
        // top level.
        map.put("attributes", attribute);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/group/device/control", map, controlCallbck);
    }

    /**
     * 解散分组
     *
     * @param groupId      分组ID
     * @param setNameCalls 返回
     * @return 任务实体
     */
    @Override
    public HttpTask groupDissolve(String groupId, HttpFormatCallback<JsonObject> setNameCalls) {
        Map<Object, Object> map = new HashMap<>(0);
        map.put("id", groupId);
        // Dissolving a group does not remove it from mGroups; the next groupList refreshes the
        // cache.
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/group/dissolve", map, setNameCalls);
    }

    /**
     * 获取待添加的设备列表
     *
     * @param familyId     家庭ID
     * @param pageNum      页数
     * @param pageSize     每页个数
     * @param groupId      分组ID
     * @param abstrictId   分组抽象ID
     * @param listCallback 结果返回
     * @return 任务实体
     */
    @Override
    public HttpTask groupAbleDeviceList(String familyId, int pageNum, int pageSize, String groupId, String abstrictId, HttpPageDataCallback<TBDevice> listCallback) {
        Map<Object, Object> map = new HashMap<>(0);
        map.put("familyId", familyId);
        map.put("pageNum", pageNum);
        map.put("pageSize", pageSize);
        map.put("groupId", groupId);
        // The abstrictId parameter is sent under the key "abstractId", and the result goes to a
        // paged callback.
        map.put("abstractId", abstrictId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/group/groupAbleDevice/list", map, listCallback);
    }

    /**
     * 修改分组
     *
     * @param groupId      分组ID
     * @param groupName    分组名称
     * @param setNameCalls 返回
     * @return 任务实体
     */
    @Override
    public HttpTask groupNameEdit(String groupId, String groupName, HttpFormatCallback<JsonObject> setNameCalls) {
        Map<Object, Object> map = new HashMap<>(0);
        map.put("id", groupId);
        map.put("groupName", groupName);
        // Renaming does not update the cached group; groupDetail or groupList must run afterwards
        // to bring the cache up to date.
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/group/name/edit", map, setNameCalls);
    }
}
