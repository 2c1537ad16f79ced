/*
 * Holds two public string constants: an action name for RN page messages and a router path.
 */
package com.velrivik.lib.rn.constant;

public class RnConstant{
    /**
     * RN页面通信Action
     */
    public static final String RN_PAGE_ACTION = "com.velrivik.tsmart.RN_PAGE_ACTION";

    /**
     * 路由跳转地址
     */
    public static final String ROUTER_PATH_DEVICE_DETAIL_ACTIVITY = "/rn/RNPageActivity";

}
