/*
 * Declares miscellaneous cloud requests: user feedback, district weather, repair bills and a
 * repair red-point flag. Each returns an HttpTask with a typed single-result or paged callback.
 */
package com.velrivik.tsmart.interfaces;

import com.google.gson.JsonObject;
import com.velrivik.lib.httplib.http.impl.HttpTask;
import com.velrivik.tsmart.cloud.entity.DistrictWeatherEntity;
import com.velrivik.tsmart.cloud.entity.RepairBillEntity;

import java.io.File;
import java.util.List;

public interface ITSmartOther {
    /**
     * The attachment is passed as a fileUrl String, while the repair-bill calls take File objects.
     */
    HttpTask appUserFeedback(int problemType, String problemDescribe, String phoneEmail, String fileUrl, HttpFormatCallback<JsonObject> callback);

    HttpTask districtWeatherList(String cityCode, HttpFormatCallback<List<DistrictWeatherEntity>> callback);

    HttpTask repairBillCreate(String familyId, String productCode, String mac, String userName, String phone, String address, String problem, List<File> imgList, HttpFormatCallback<JsonObject> callback);

    HttpTask repairBillDetail(String id, HttpFormatCallback<RepairBillEntity> callback);

    HttpTask repairBillList(int pageNum, int pageSize, HttpPageDataCallback<RepairBillEntity> callback);

    /**
     * Images are split into addImgList, new Files to attach, and delImgUrl, the URLs of existing
     * images to remove. Unchanged images appear in neither list.
     */
    HttpTask repairBillModify(String id, String familyId, String productCode, String mac, String userName, String phone, String address, String problem, List<File> addImgList, List<String> delImgUrl, HttpFormatCallback<JsonObject> callback);

    HttpTask repairRedPoint(HttpFormatCallback<Boolean> callback);
}
