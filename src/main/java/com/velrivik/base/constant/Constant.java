/*
 * Central store of string keys and event tags shared across the app: SP_KEY keys for stored flags
 * and account values, names for events that signal data changes, delete-mode states, extras for a
 * web page screen, and a country code. The values matter only as identifiers compared by equality,
 * so no two entries may share a value.
 */
package com.velrivik.base.constant;

/**
 * 常量
 *
 */
public class Constant {
    /**
     * Each key carries a package-style prefix so it cannot clash with keys chosen elsewhere.
     */
    public static final String SP_KEY_FOR_APP_KIT_STATE = "com.velrivik.tsmart.app.SP_KEY_FOR_APP_KIT_STATE";// 是否有检测过工具隐藏状态
    public static final String SP_KEY_FOR_FIRST_LAUNCH = "com.velrivik.tsmart.app.SP_KEY_FOR_FIRST_LAUNCH";  //是否是第一次打开
    public static final String SP_KEY_FOR_ACCOUNT = "com.velrivik.tsmart.app.SP_KEY_FOR_ACCOUNT";  //账号key
    public static final String SP_KEY_FOR_PASSWORD = "com.velrivik.tsmart.app.SP_KEY_FOR_PASSWORD";  //密码key
    public static final String SP_KEY_FOR_NEW_DEVICE_UID = "com.velrivik.tsmart.app.SP_KEY_FOR_NEW_DEVICE_UID";  //新设备uid
    public static final String SP_KEY_FOR_DEFAULT_SELECT_COUNTRY = "com.velrivik.tsmart.app.SP_KEY_FOR_DEFAULT_SELECT_COUNTRY";//默认的国际区号
    public static final String SP_KEY_FOR_IS_APPLY_CAMERA_PERMISSION = "com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_CAMERA_PERMISSION"; //是否申请了相机权限
    public static final String SP_KEY_FOR_IS_APPLY_STORAGE_PERMISSION = "com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_STORAGE_PERMISSION";//是否申请了存储卡权限
    public static final String SP_KEY_FOR_IS_APPLY_LOCATION_PERMISSION = "com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_LOCATION_PERMISSION";//是否申请了定位权限
    public static final String KEY_FOR_DEVICE_LIST_NEW = "com.velrivik.tsmart.app.KEY_FOR_DEVICE_LIST_NEW";//更新设备列表
    public static final String SP_KEY_FOR_TEMPERATURE_TEMP_F = "com.velrivik.tsmart.app.SP_KEY_FOR_TEMPERATURE_TEMP_F";// 是否以华氏度显示温度

    // Event Action
    public static String EVENT_ACTION_FOR_TEMP_CHANGE = "com.velrivik.tsmart.base.EVENT_ACTION_FOR_TEMP_CHANGE"; // 温度值改变

    /**
     * The EVENT_ACTION fields are static but not final, so they are not compile-time constants:
     * they cannot be switch case labels and any code may reassign them at runtime.
     */
    public static String EVENT_ACTION_FOR_DEVICE_LOADING = "com.velrivik.tsmart.base.EVENT_ACTION_FOR_DEVICE_LOADING"; // 广播正在加载的设备

    /*删除设备操作 EventActionForDeleteOperation*/
    public static String EVENT_ACTION_FOR_DELETE_OPERATION_SELECT = "com.velrivik.tsmart.base.EVENT_ACTION_FOR_DELETE_OPERATION_SELECT"; //选中
    public static String EVENT_ACTION_FOR_DELETE_OPERATION_UNSELECT = "com.velrivik.tsmart.base.EVENT_ACTION_FOR_DELETE_OPERATION_UNSELECT"; //未选中（可删除）
    public static String EVENT_ACTION_FOR_DELETE_OPERATION_SHOW = "com.velrivik.tsmart.base.EVENT_ACTION_FOR_DELETE_OPERATION_SHOW"; //显示删除模式
    public static String EVENT_ACTION_FOR_DELETE_OPERATION_HIDE = "com.velrivik.tsmart.base.EVENT_ACTION_FOR_DELETE_OPERATION_HIDE"; //取消删除模式

    /**
     * The TAG_FOR values are final literals, so they are inlined wherever used and can be case
     * labels; changing one needs every user recompiled.
     */
    public static final String TAG_FOR_UPDATE_USER_INFO = "com.velrivik.tsmart.app.TAG_FOR_UPDATE_USER_INFO";// 更新账户信息
    public static final String TAG_FOR_NEW_MESSAGE = "com.velrivik.tsmart.base.TAG_FOR_NEW_MESSAGE";//有新消息
    public static final String TAG_FOR_UNREAD_MESSAGE = "com.velrivik.tsmart.base.TAG_FOR_UNREAD_MESSAGE";// 未读消息
    public static final String TAG_FOR_NEW_REPAIR = "com.velrivik.tsmart.base.TAG_FOR_NEW_REPAIR";// 有新的维修单
    public static final String TAG_FOR_FAMILY_LOCATION_CHANGE = "com.velrivik.tsmart.base.TAG_FOR_FAMILY_LOCATION_CHANGE";
    public static final String TAG_FOR_SCENE_LIST_CHANGE = "com.velrivik.tsmart.base.TAG_FOR_SCENE_LIST_CHANGE";

    public static final String TAG_FOR_DEVICE_LIST_CHANGE = "com.velrivik.tsmart.base.TAG_FOR_DEVICE_LIST_CHANGE";// 设备列表发生变化
    public static final String TAG_FOR_ROOM_LIST_CHANGE = "com.velrivik.tsmart.base.TAG_FOR_ROOM_LIST_CHANGE";//房间发生变化

    public static final String TAG_FOR_LINKAGE_LIST_CHANGE = "com.velrivik.tsmart.base.TAG_FOR_LINKAGE_LIST_CHANGE";
    public static final String TAG_FOR_SMART_LINKAGE_ADD = "com.velrivik.tsmart.base.TAG_FOR_SMART_LINKAGE_ADD";// 添加智能联动
    /**
     * Uses a different package prefix from the other tags; only its exact string matters for
     * matching.
     */
    public static final String TAG_FOR_SMART_SCENE_ADD = "com.velrivik.smartlib.TAG_FOR_SMART_SCENE_ADD";// 添加智能场景

    public static final String TAG_FOR_FAMILY_LIST_CHANGE = "com.velrivik.tsmart.base.TAG_FOR_FAMILY_LIST_CHANGE";// 家庭列表发生变化
    public static final String TAG_FOR_NOT_FAMILY_PERMISSIONS="com.velrivik.tsmart.base.TAG_FOR_NOT_FAMILY_PERMISSIONS";

    /**
     * Also non-final, so these keys share the event actions' limits on switch labels and
     * reassignment.
     */
    public static String KEY_FOR_WEB_PAGE_URL = "com.velrivik.tsmart.app.KEY_FOR_WEB_PAGE_URL";//网页地址
    public static String KEY_FOR_WEB_PAGE_TITLE = "com.velrivik.tsmart.app.KEY_FOR_WEB_PAGE_TITLE"; //网页标题
    public static String KEY_FOR_WEB_PAGE_TITLE_HINT = "com.velrivik.tsmart.app.KEY_FOR_WEB_PAGE_TITLE_HINT"; //网页标题提示语

    //国家码
    public static final String COUNTY_CODE_CHINA = "CHN";
}
