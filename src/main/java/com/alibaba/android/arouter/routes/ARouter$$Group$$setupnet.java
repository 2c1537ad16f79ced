package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.velrivik.setupnet.ui.ActivityAddDevice;
import com.velrivik.setupnet.ui.ActivityNetBindFail;
import com.velrivik.setupnet.ui.ActivityNetFirst;
import com.velrivik.setupnet.ui.HoneycombActivity;
import com.velrivik.setupnet.ui.HoneycombBindActivity;
import com.velrivik.setupnet.ui.bluetooth.BleFirstActivity;

import java.util.Map;

/**
 * Routes of the setupnet group: the network setup screens with an @Route.
 */
public class ARouter$$Group$$setupnet implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // All six routes share group "setupnet", the first segment of each path, and
    // ARouter$$Root$$setupnet registers that name.
    atlas.put("/setupnet/ActivityAddDevice", RouteMeta.build(RouteType.ACTIVITY, ActivityAddDevice.class, "/setupnet/activityadddevice", "setupnet", null, -1, -2147483648));
    atlas.put("/setupnet/ActivityNetBindFail", RouteMeta.build(RouteType.ACTIVITY, ActivityNetBindFail.class, "/setupnet/activitynetbindfail", "setupnet", null, -1, -2147483648));
    atlas.put("/setupnet/ActivityNetFirst", RouteMeta.build(RouteType.ACTIVITY, ActivityNetFirst.class, "/setupnet/activitynetfirst", "setupnet", null, -1, -2147483648));
    // BleFirstActivity sits in the bluetooth subpackage but still belongs to this group: the group
    // follows the path, not the Java package.
    atlas.put("/setupnet/BleFirstActivity", RouteMeta.build(RouteType.ACTIVITY, BleFirstActivity.class, "/setupnet/blefirstactivity", "setupnet", null, -1, -2147483648));
    atlas.put("/setupnet/HoneycombActivity", RouteMeta.build(RouteType.ACTIVITY, HoneycombActivity.class, "/setupnet/honeycombactivity", "setupnet", null, -1, -2147483648));
    // A second put with the same key would replace the earlier meta, as Map.put does.
    atlas.put("/setupnet/HoneycombBindActivity", RouteMeta.build(RouteType.ACTIVITY, HoneycombBindActivity.class, "/setupnet/honeycombbindactivity", "setupnet", null, -1, -2147483648));
  }
}
