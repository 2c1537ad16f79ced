package com.velrivik.tsmart.interfaces;

/**
 * Header and body field names shared by the cloud requests.
 */
public interface HttpBaseParam {
    String PARAM_AUTHORIZATION = "Authorization";
    String PARAM_USER_NAME = "userName";
    String PARAM_PASSWORD = "password";
    String PARAM_COMPANY_ID = "companyId";
    String PARAM_USER_ID = "userId";
    String PARAM_DEVICE_ID = "deviceId";
    /**
     * The constant says DEVICE_UID, but the field name sent is just "uid".
     */
    String PARAM_DEVICE_UID = "uid";
    String PARAM_DEVICE_NAME = "deviceName";
    String PARAM_FAMILY_ID = "familyId";
    String PARAM_PRODUCT_ID = "productId";
    String PARAM_PRODUCT_TYPE = "productTypeId";
    String PARAM_PAGE_NUMBER = "pageNum";
    String PARAM_PAGE_SIZE = "pageSize";
    /** Value of the "os" field sent at registration and token report. */
    String OS = "android";
}
