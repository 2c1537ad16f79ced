/*
 * Wraps ARouter so screens are opened by path string. Each start method packs its arguments into a
 * Bundle under fixed keys and hands it to startActivity or startActivityForResult, which build a
 * Postcard for the path and navigate. init must run once with the Application before any
 * navigation or getFragmentByUrl call, since both go through ARouter.getInstance(). The finishSelf
 * flag closes the calling Activity from the navigation callback only when ARouter reports arrival,
 * so a lost or intercepted route leaves the caller open. The class keeps no navigation state; its
 * single instance just gives callers one shared entry point.
 */
package com.velrivik.base.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavigationCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivik.base.bean.QRShareBean;
import com.velrivik.tsmart.cloud.entity.FamilyEntity;
import com.velrivik.tsmart.cloud.entity.TBProduct;

/**
 * 路由
 */
public class RouterRuler {

    /**
     * Route paths. Each must equal the path registered for its target, and ARouter takes the first
     * segment as the group (for example "user" in "/user/ActivityForLogin"), so a typo in either
     * segment gives a lost route at runtime rather than a compile error.
     */
    public static final String ROUTER_PATH_WELCOME_ACTIVITY = "/app/WelcomeActivity";
    public static final String ROUTER_PATH_COUNTRY_REGION_ACTIVITY = "/user/SelectCountryRegionActivity";
    public static final String ROUTER_PATH_LOGIN_ACTIVITY = "/user/ActivityForLogin";
    public static final String ROUTER_PATH_HOME_ACTIVITY = "/main/HomePageActivity";
    public static final String ROUTER_PATH_REFRIGERATOR_ACTIVITY = "/refrigerator/RefrigeratorActivity";
    public static final String ROUTER_PATH_AIR_CONDITION_ACTIVITY = "/airCondition/AirConditionActivity";
    public static final String ROUTER_PATH_ADD_DEVICE_ACTIVITY = "/setupnet/ActivityAddDevice";
    public static final String ROUTER_PATH_HONEYCOMB_ACTIVITY = "/setupnet/HoneycombActivity";
    public static final String ROUTER_PATH_HONEYCOMB_BIND_ACTIVITY = "/setupnet/HoneycombBindActivity";
    public static final String ROUTER_PATH_NET_FIRST_ACTIVITY = "/setupnet/ActivityNetFirst";
    public static final String ROUTER_PATH_NET_BIND_FAIL_ACTIVITY = "/setupnet/ActivityNetBindFail";
    public static final String ROUTER_PATH_NET_BLE_FIRST_ACTIVITY = "/setupnet/BleFirstActivity";
    public static final String ROUTER_PATH_MORE_ACTIVITY = "/device_list/ActivityMore";
    public static final String ROUTER_PATH_FEEDBACK_ACTIVITY = "/user/ActivityFeedback";
    public static final String ROUTER_PATH_USER_GUIDE_ACTIVITY = "/user/ActivityUserGuide";
    public static final String ROUTER_PATH_SCAN_QR_ACTIVITY = "/device_list/ActivityScanQr";
    public static final String ROUTER_PATH_SCAN_FAIL_ACTIVITY = "/device_list/ActivityScanFail";
    public static final String ROUTER_PATH_ROOMBA_ACTIVITY = "/device/DeviceRoombaDetailActivity";
    public static final String ROUTER_PATH_COMMON_WEB_ACTIVITY = "/base/CommonWebPageActivity";
    public static final String ROUTER_PATH_MESSAGE_CENTER_ACTIVITY = "/message_center/MessageCenterActivity";
    public static final String ROUTER_PATH_DEVICE_DETAIL_ACTIVITY = "/rn/RNPageActivity";
    public static final String ROUTER_PATH_FAMILY_MANAGEMENT_ACTIVITY = "/user/FamilyManagementActivity";
    public static final String ROUTER_PATH_ROOM_MANAGEMENT_ACTIVITY = "/user/RoomManagementActivity";
    public static final String ROUTER_PATH_MOVE_TO_ROOM_ACTIVITY = "/user/MoveToRoomActivity";
    public static final String ROUTER_PATH_FAMILY_LOCATION_ACTIVITY = "/user/FamilyLocationActivity";
    public static final String ROUTER_PATH_TIMING_ACTIVITY = "/device_list/TimingActivity";
    public static final String ROUTER_PATH_TIMING_LIST_ACTIVITY = "/device_list/TimingListActivity";
    public static final String ROUTER_PATH_DYNAMIC_DEVICE_ACTIVITY = "/device_list/DynamicDeviceActivity";
    public static final String ROUTER_PATH_VIRTUAL_DEVICE_ACTIVITY = "/device_list/VirtualDeviceActivity";
    public static final String ROUTER_PATH_REPAIR_LIST_ACTIVITY = "/user/RepairListActivity";

    /**
     * Lazily created shared instance; it stays null until the first getInstance call.
     */
    private static RouterRuler sRouterRuler;

    private RouterRuler() {
    }

    /**
     * Double-checked creation: the outer null test skips locking once the instance exists, and the
     * inner test under the class lock stops two threads that both saw null from each creating one.
     */
    public static RouterRuler getInstance() {
        if (sRouterRuler == null) {
            synchronized (RouterRuler.class) {
                if (sRouterRuler == null) {
                    sRouterRuler = new RouterRuler();
                }
            }
        }
        return sRouterRuler;
    }

    /**
     * @param application 上下文
     * @param isDebug     是否开启debug日志
     */
    public void init(Application application, boolean isDebug) {
        // Debug mode and logging are switched on before ARouter.init so they apply from startup;
        // with isDebug false both are skipped and only routing is initialised.
        if (isDebug) {
            ARouter.openDebug();
            ARouter.openLog();
        }
        // Must run before any navigation through this class, because every other method calls
        // ARouter.getInstance().build(...).
        ARouter.init(application);
    }

    /**
     * 通过路由path获取fragment
     *
     * @param routerPath 路由path
     * @return Fragment
     */
    public Fragment getFragmentByUrl(String routerPath) {
        // navigation() without a context resolves the route and, for a fragment route, returns a
        // new instance of it. The cast requires routerPath to be registered to an androidx
        // Fragment; any other target type throws ClassCastException here.
        return (Fragment) ARouter.getInstance().build(routerPath).navigation();
    }

    /**
     * 跳到 启动页
     *
     * @param context 上下文
     */
    public void startWelcomeActivity(Context context) {
        // finishSelf is true here, as for the login and home routes, so the caller is closed once
        // the welcome screen arrives and is left out of the back stack; with an Application
        // context nothing is finished.
        startActivity(context, ROUTER_PATH_WELCOME_ACTIVITY, null, true);
    }
    
    /**
     * 跳到选择国家地区
     *
     * @param context     上下文
     * @param requestCode request code
     */
    public void startSelectCountryRegionActivity(Activity context, int requestCode, Bundle param) {
        // The result comes back to context's onActivityResult under requestCode, and the caller
        // stays open because finishSelf is false.
        startActivityForResult(context, requestCode, ROUTER_PATH_COUNTRY_REGION_ACTIVITY, param, false);
    }
    
    /**
     * 跳到登录页
     *
     * @param context 上下文
     * @param param   数据
     */
    public void startLoginActivity(Context context, Bundle param) {
        // The caller's Bundle is forwarded as given, and the caller is finished on arrival, so
        // pressing back from login does not return to it.
        startActivity(context, ROUTER_PATH_LOGIN_ACTIVITY, param, true);
    }
    
    /**
     * 跳到主页
     *
     * @param context 上下文
     */
    public void startHomeActivity(Context context) {
        startActivity(context, ROUTER_PATH_HOME_ACTIVITY, null, true);
    }
    
    /**
     * 跳到冰箱
     *
     * @param context  上下文
     * @param deviceId 设备id
     */
    public void startRefrigeratorActivity(Context context, String deviceId) {
        // The target reads the id from the "deviceId" extra; the air conditioner, more, feedback,
        // roomba, device detail and timing list routes use the same key.
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        startActivity(context, ROUTER_PATH_REFRIGERATOR_ACTIVITY, bundle, false);
    }
    
    /**
     * 跳到空调
     *
     * @param context  上下文
     * @param deviceId 设备id
     */
    public void startAirConditionActivity(Context context, String deviceId) {
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        startActivity(context, ROUTER_PATH_AIR_CONDITION_ACTIVITY, bundle, false);
    }
    
    /**
     * 跳到 添加设备页
     *
     * @param context 上下文
     */
    public void startAddDeviceActivity(Context context, boolean isUserGuide) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isUserGuide", isUserGuide);
        startActivity(context, ROUTER_PATH_ADD_DEVICE_ACTIVITY, bundle, false);
    }
    
    /**
     * 跳到 添加虚拟蜂窝设备页
     *
     * @param context 上下文
     */
    public void startHoneycombActivity(Context context, TBProduct product) {
        Bundle bundle = new Bundle();
        // putParcelable requires TBProduct to implement Parcelable, and the target must read it
        // back under "product", the same key the user guide and scan routes use.
        bundle.putParcelable("product", product);
        startActivity(context, ROUTER_PATH_HONEYCOMB_ACTIVITY, bundle, false);
    }
    
    /**
     * 跳到 虚拟蜂窝设备绑定平台页
     *
     * @param context 上下文
     */
    public void startHoneycombBindActivity(Context context, FamilyEntity family, QRShareBean qr) {
        // The family and the QR data go in as Parcelables under "family" and "qr"; the room
        // management, move-to-room and location routes reuse the "family" key.
        Bundle bundle = new Bundle();
        bundle.putParcelable("family", family);
        bundle.putParcelable("qr", qr);
        startActivity(context, ROUTER_PATH_HONEYCOMB_BIND_ACTIVITY, bundle, false);
    }
    
    /**
     * 跳到 连接网络页
     *
     * @param context 上下文
     * @param productId 产品id
     */
    public void startNetFirstActivity(Context context, String productId) {
        Bundle bundle = new Bundle();
        bundle.putString("productId", productId);
        startActivity(context, ROUTER_PATH_NET_FIRST_ACTIVITY, bundle, false);
    }
    
    /**
     * 跳到 网络绑定失败页
     *
     * @param context   上下文
     * @param productId 产品id
     * @param tip 提示
     */
    public void startNetBindFailActivity(Context context, String productId, String tip) {
        // Both extras are put even when null, so the target always finds the keys present,
        // possibly holding null.
        Bundle bundle = new Bundle();
        bundle.putString("productId", productId);
        bundle.putString("tip", tip);
        startActivity(context, ROUTER_PATH_NET_BIND_FAIL_ACTIVITY, bundle, false);
    }
    
    /**
     * 跳到 蓝牙配网页
     *
     * @param context     上下文
     * @param productId productId
     * @param productCode productCode
     * @param mac mac
     */
    public void startBleFirstActivity(Context context, String productId, String productCode, String mac) {
        // None of the three identifiers is checked here; a null value still arrives as a present
        // key holding null.
        Bundle bundle = new Bundle();
        bundle.putString("productId", productId);
        bundle.putString("productCode", productCode);
        bundle.putString("mac", mac);
        startActivity(context, ROUTER_PATH_NET_BLE_FIRST_ACTIVITY, bundle, false);
    }
    
    /**
     * 跳到 更多页
     *
     * @param context     上下文
     * @param deviceId deviceId
     */
    public void startMoreActivity(Context context, String deviceId) {
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        startActivity(context, ROUTER_PATH_MORE_ACTIVITY, bundle, false);
    }
    
    /**
     * 跳到 更多页
     *
     * @param context     上下文
     * @param deviceId deviceId
     * @param isDemo 是否是演示
     */
    public void startMoreActivity(Context context, String deviceId, Boolean isDemo) {
        // isDemo is a Boolean unboxed by putBoolean, so passing null throws NullPointerException
        // before navigation starts; the two-argument overload leaves "demo" out entirely.
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        bundle.putBoolean("demo", isDemo);
        startActivity(context, ROUTER_PATH_MORE_ACTIVITY, bundle, false);
    }
    
    /**
     * 跳到 反馈页
     *
     * @param context     上下文
     * @param isDevice 是否是设备
     * @param deviceId deviceId
     */
    public void startFeedbackActivity(Context context, boolean isDevice, String deviceId) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isDevice", isDevice);
        bundle.putString("deviceId", deviceId);
        startActivity(context, ROUTER_PATH_FEEDBACK_ACTIVITY, bundle, false);
    }
    
    /**
     * 跳到 用户指南页
     *
     * @param context     上下文
     * @param product     产品
     */
    public void startUserGuideActivity(Context context, TBProduct product) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("product", product);
        startActivity(context, ROUTER_PATH_USER_GUIDE_ACTIVITY, bundle, false);
    }
    
    /**
     * 跳到 扫描二维码页
     *
     * @param context     上下文
     */
    public void startScanQRActivity(Context context) {
        // Passes an empty Bundle, so the scan screen finds no "product" extra and must handle that
        // case; the overload below supplies one.
        startActivity(context, ROUTER_PATH_SCAN_QR_ACTIVITY, new Bundle(), false);
    }
    
    /**
     * 跳到 扫描二维码页
     *
     * @param context     上下文
     * @param product     产品
     */
    public void startScanQRActivity(Context context, TBProduct product) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("product", product);
        startActivity(context, ROUTER_PATH_SCAN_QR_ACTIVITY, bundle, false);
    }
    
    /**
     * 跳到 扫描失败页
     *
     * @param context     上下文
     * @param tips     tips
     * @param code     code
     */
    public void startScanFailActivity(Context context, String tips, Integer code, String title) {
        // Each extra is added only when non-null, so the target can fall back on its own defaults.
        // For example tips "x", code null and title null yield a Bundle holding only "tips". code
        // is unboxed only after its null check.
        Bundle bundle = new Bundle();
        if (tips != null) {
            bundle.putString("tips", tips);
        }
        if (code != null) {
            bundle.putInt("code", code);
        }
        if (title != null) {
            bundle.putString("title", title);
        }
        startActivity(context, ROUTER_PATH_SCAN_FAIL_ACTIVITY, bundle, false);
    }
    
    /**
     * 跳到 扫地机详情页
     *
     * @param context     上下文
     * @param deviceId     deviceId
     */
    public void startRoombaActivity(Context context, String deviceId) {
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        startActivity(context, ROUTER_PATH_ROOMBA_ACTIVITY, bundle, false);
    }
    
    /**
     * 跳到 通用的netWeb页
     *
     * @param context     上下文
     * @param requestCode request code
     * @param param       Bundle
     */
    public void startCommonWebPageActivity(Activity context, int requestCode, Bundle param) {
        // What param carries is up to the caller; the result returns to context under requestCode.
        startActivityForResult(context, requestCode, ROUTER_PATH_COMMON_WEB_ACTIVITY, param, false);
    }
    
    /**
     * 跳到 消息中心页
     *
     * @param context 上下文
     */
    public void startMessageCenterActivity(Context context) {
        startActivity(context, ROUTER_PATH_MESSAGE_CENTER_ACTIVITY, null, false);
    }

    /**
     * 跳到 通用设备详情
     *
     * @param context 上下文
     * @param productId 产品id
     * @param deviceId 设备id
     */
    public void startDeviceDetailActivity(Context context, String productId, String deviceId) {
        // Delegates with isDemo false, so the "demo" extra is present for this route whichever
        // overload is used.
        startDeviceDetailActivity(context, productId, deviceId, false);
    }

    /**
     * 跳到 通用设备详情
     *
     * @param context 上下文
     * @param productId 产品id
     * @param deviceId 设备id
     * @param isDemo 是否是演示
     */
    public void startDeviceDetailActivity(Context context, String productId, String deviceId, Boolean isDemo) {
        Bundle bundle = new Bundle();
        bundle.putString("productId", productId);
        bundle.putString("deviceId", deviceId);
        // As in startMoreActivity, a null isDemo fails on unboxing here.
        bundle.putBoolean("demo", isDemo);
        startActivity(context, ROUTER_PATH_DEVICE_DETAIL_ACTIVITY, bundle, false);
    }
    
    /**
     * 跳到 家庭管理页
     *
     * @param context 上下文
     */
    public void startFamilyManagementActivity(Context context) {
        startActivity(context, ROUTER_PATH_FAMILY_MANAGEMENT_ACTIVITY, null, false);
    }
    
    /**
     * 跳到 房间管理页
     *
     * @param context 上下文
     * @param family entity
     */
    public void startRoomManagementActivity(Context context, FamilyEntity family) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("family", family);
        startActivity(context, ROUTER_PATH_ROOM_MANAGEMENT_ACTIVITY, bundle, false);
    }
    
    /**
     * 跳到 移动到房间页
     *
     * @param context 上下文
     * @param family entity
     * @param deviceIds json array string
     */
    public void startMoveToRoomActivity(Context context, FamilyEntity family, String deviceIds) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("family", family);
        // The device ids travel as one string rather than an array extra, so the caller serialises
        // them and the target must parse them back.
        bundle.putString("deviceIds", deviceIds);
        startActivity(context, ROUTER_PATH_MOVE_TO_ROOM_ACTIVITY, bundle, false);
    }
    
    /**
     * 跳到 房间位置页
     *
     * @param context 上下文
     * @param family entity
     */
    public void startFamilyLocationActivity(Context context, FamilyEntity family) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("family", family);
        startActivity(context, ROUTER_PATH_FAMILY_LOCATION_ACTIVITY, bundle, false);
    }
    
    /**
     * 跳到 编辑定时器页
     *
     * @param context 上下文
     * @param requestCode request code
     * @param param                       Bundle
     */
    public void startTimingActivity(Activity context, int requestCode, Bundle param) {
        // finishSelf is false, so the caller stays open to receive the result in onActivityResult
        // with requestCode.
        startActivityForResult(context, requestCode, ROUTER_PATH_TIMING_ACTIVITY, param,false);
    }
    
    /**
     * 跳到 定时器列表页
     *
     * @param context     上下文
     * @param deviceId deviceId
     * @param productId productId
     * @param isDemo 是否是演示
     */
    public void startTimingListActivity(Context context, String deviceId, String productId, Boolean isDemo) {
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        bundle.putString("productId", productId);
        // A null isDemo throws on unboxing, as in the other "demo" routes.
        bundle.putBoolean("demo", isDemo);
        startActivity(context, ROUTER_PATH_TIMING_LIST_ACTIVITY, bundle, false);
    }
    
    /**
     * 跳到 动态插件列表
     *
     * @param context 上下文
     * @param productId 产品id
     * @param productName 产品名字
     */
    public void startDynamicDeviceActivity(Context context
            , String productId
            , String productName) {
        Bundle bundle = new Bundle();
        bundle.putString("productId", productId);
        bundle.putString("productName", productName);
        startActivity(context, ROUTER_PATH_DYNAMIC_DEVICE_ACTIVITY, bundle, false);
    }

    /**
     * 跳到 虚拟插件页
     *
     * @param context     上下文
     */
    public void startVirtualDeviceActivity(Context context) {
        startActivity(context, ROUTER_PATH_VIRTUAL_DEVICE_ACTIVITY, null, false);
    }

    /**
     * 跳到 维修列表页
     *
     * @param context     上下文
     */
    public void startRepairListActivity(Context context) {
        startActivity(context, ROUTER_PATH_REPAIR_LIST_ACTIVITY, null, false);
    }
    
    /**
     * 路由跳转
     *
     * @param context    上下文
     * @param routerPath 路由path
     * @param param      数据
     */
    public void startActivity(Context context, String routerPath, Bundle param, boolean finishSelf) {
        // with(param) attaches the extras, then navigation(context, callback) starts the route
        // from context; when context is not an Activity, ARouter starts the target in a new task.
        ARouter.getInstance().build(routerPath).with(param).navigation(context, new NavigationCallback() {
            @Override
            public void onFound(Postcard postcard) {
                
            }

            // With a callback supplied, an unmatched path is reported to onLost, which does
            // nothing, so the caller gets no sign of failure and is not finished.
            @Override
            public void onLost(Postcard postcard) {

            }

            @Override
            public void onArrival(Postcard postcard) {
                // The caller is finished only after onArrival, once the target has been started.
                // finishSelf true with an Application context or a null context leaves nothing to
                // finish.
                if(finishSelf && null != context && context instanceof Activity){
                    ((Activity)context).finish();
                }
            }

            // A route blocked by an interceptor arrives here; the caller is kept open because
            // onArrival never runs.
            @Override
            public void onInterrupt(Postcard postcard) {

            }
        });
    }

    /**
     * 路由跳转
     *
     * @param context    上下文
     * @param routerPath 路由path
     * @param param      数据
     * @param finishSelf 是否结束自己的Activity
     */
    public void startActivityForResult(Activity context, int requestCode, String routerPath, Bundle param, boolean finishSelf) {
        // Same flow as startActivity, but navigation(context, requestCode, callback) launches for
        // a result so context receives it in onActivityResult with requestCode.
        ARouter.getInstance().build(routerPath).with(param).navigation(context, requestCode, new NavigationCallback() {
            @Override
            public void onFound(Postcard postcard) {

            }

            @Override
            public void onLost(Postcard postcard) {

            }

            @Override
            public void onArrival(Postcard postcard) {
                // context is typed Activity, so the instanceof test only guards against null here;
                // every caller in this class passes finishSelf false.
                if(finishSelf && null != context && context instanceof Activity){
                    context.finish();
                }
            }

            @Override
            public void onInterrupt(Postcard postcard) {

            }
        });
    }
}
