package com.velrivik.tsmart.cloud;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.velrivik.lib.httplib.http.impl.HttpTask;
import com.velrivik.tsmart.cloud.entity.DistrictWeatherEntity;
import com.velrivik.tsmart.cloud.entity.RepairBillEntity;
import com.velrivik.tsmart.interfaces.HttpBaseParam;
import com.velrivik.tsmart.interfaces.HttpFormatCallback;
import com.velrivik.tsmart.interfaces.HttpPageDataCallback;
import com.velrivik.tsmart.interfaces.ITSmartOther;
import com.velrivik.tsmart.interfaces.TSmartEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 意见反馈、区域天气与售后维修单
 */
public class TSmartOther extends BaseApi implements ITSmartOther {

    /**
     * All four fields go out as given, on the user service.
     */
    @Override
    public HttpTask appUserFeedback(int problemType, String deviceId, String contact, String content,
                                    HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> map = new HashMap<>(4);
        map.put("problemType", problemType);
        map.put(HttpBaseParam.PARAM_DEVICE_ID, deviceId);
        map.put("contact", contact);
        map.put("content", content);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + HttpUrl.APP_USER_FEEDBACK, map, callback);
    }

    @Override
    public HttpTask districtWeatherList(String cityCode, HttpFormatCallback<List<DistrictWeatherEntity>> callback) {
        Map<String, Object> map = new HashMap<>(1);
        map.put("cityCode", cityCode);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + HttpUrl.DISTRICT_WEATHER_LIST, map, callback);
    }

    /**
     * Multipart, because files may be attached; the fields come from repairParts.
     */
    @Override
    public HttpTask repairBillCreate(String linkman, String phone, String addr, String addrDetail, String deviceId,
                                     String faultDesc, String notes, List<File> files,
                                     HttpFormatCallback<JsonObject> callback) {
        return doMultipartPostWithObject(TSmartEnvironment.getDeviceURL() + HttpUrl.REPAIR_BILL_CREATE,
                repairParts(linkman, phone, addr, addrDetail, deviceId, faultDesc, notes, files), callback);
    }

    @Override
    public HttpTask repairBillDetail(String id, HttpFormatCallback<RepairBillEntity> callback) {
        Map<String, Object> map = new HashMap<>(1);
        map.put("id", id);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + HttpUrl.REPAIR_BILL_DETAIL, map, callback);
    }

    /**
     * Plain paging, with no filter.
     */
    @Override
    public HttpTask repairBillList(int pageNum, int pageSize, HttpPageDataCallback<RepairBillEntity> callback) {
        Map<String, Object> map = new HashMap<>(2);
        map.put(HttpBaseParam.PARAM_PAGE_NUMBER, pageNum);
        map.put(HttpBaseParam.PARAM_PAGE_SIZE, pageSize);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + HttpUrl.REPAIR_BILL_LIST, map, callback);
    }

    /**
     * Sends the create fields plus the bill id, and delImgUrls when given.
     */
    @Override
    public HttpTask repairBillModify(String id, String linkman, String phone, String addr, String addrDetail,
                                     String deviceId, String faultDesc, String notes, List<File> files,
                                     List<String> delImgUrls, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> parts = repairParts(linkman, phone, addr, addrDetail, deviceId, faultDesc, notes, files);
        parts.put("id", id);
        if (delImgUrls != null && !delImgUrls.isEmpty()) {
            // The URLs go out as one comma-joined field: ["a", "b"] becomes "a,b". The field is
            // left out when the list is null or empty.
            parts.put("delImgUrls", TextUtils.join(",", delImgUrls));
        }
        return doMultipartPostWithObject(TSmartEnvironment.getDeviceURL() + HttpUrl.REPAIR_BILL_MODIFY, parts, callback);
    }

    /**
     * Empty body; the result is a single Boolean.
     */
    @Override
    public HttpTask repairRedPoint(HttpFormatCallback<Boolean> callback) {
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + HttpUrl.REPAIR_RED_POINT, new HashMap<>(0), callback);
    }

    /**
     * Shared by create and modify; the string fields are put in even when null.
     */
    private Map<String, Object> repairParts(String linkman, String phone, String addr, String addrDetail,
                                            String deviceId, String faultDesc, String notes, List<File> files) {
        Map<String, Object> parts = new HashMap<>(8);
        parts.put("linkman", linkman);
        parts.put("phone", phone);
        parts.put("addr", addr);
        parts.put("addrDetail", addrDetail);
        parts.put(HttpBaseParam.PARAM_DEVICE_ID, deviceId);
        parts.put("faultDesc", faultDesc);
        parts.put("notes", notes);
        // The files part is left out when there are no files.
        if (files != null && !files.isEmpty()) {
            parts.put("files", files);
        }
        return parts;
    }
}
