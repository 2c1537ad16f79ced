/*
 * Fills a caller-supplied map with the seven device-list activity routes: scan, scan failure,
 * timing, timing list, dynamic device, virtual device and more. Each entry is keyed by a
 * mixed-case path. Its metadata carries that path lower-cased, the group name device_list, no
 * parameter map, priority -1 and an extra value of Integer.MIN_VALUE.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.velrivik.devicelist.ui.DynamicDeviceActivity;
import com.velrivik.devicelist.ui.more.ActivityMore;
import com.velrivik.devicelist.ui.scan.ActivityScanFail;
import com.velrivik.devicelist.ui.scan.ActivityScanQr;
import com.velrivik.devicelist.ui.timing.TimingActivity;
import com.velrivik.devicelist.ui.timing.TimingListActivity;
import com.velrivik.devicelist.ui.virtual.VirtualDeviceActivity;

import java.util.Map;

public class ARouter$$Group$$device_list implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Map.put replaces any entry under the same key, so calling loadInto again on the same map
    // leaves one entry per path rather than duplicates.
    atlas.put("/device_list/ActivityMore", RouteMeta.build(RouteType.ACTIVITY, ActivityMore.class, "/device_list/activitymore", "device_list", null, -1, -2147483648));

    atlas.put("/device_list/ActivityScanFail", RouteMeta.build(RouteType.ACTIVITY, ActivityScanFail.class, "/device_list/activityscanfail", "device_list", null, -1, -2147483648));

    atlas.put("/device_list/ActivityScanQr", RouteMeta.build(RouteType.ACTIVITY, ActivityScanQr.class, "/device_list/activityscanqr", "device_list", null, -1, -2147483648));

    atlas.put("/device_list/DynamicDeviceActivity", RouteMeta.build(RouteType.ACTIVITY, DynamicDeviceActivity.class, "/device_list/dynamicdeviceactivity", "device_list", null, -1, -2147483648));

    // The metadata path is the key lower-cased; for example, /device_list/TimingActivity becomes
    // /device_list/timingactivity, and TimingListActivity gets its own separate key.
    atlas.put("/device_list/TimingActivity", RouteMeta.build(RouteType.ACTIVITY, TimingActivity.class, "/device_list/timingactivity", "device_list", null, -1, -2147483648));

    atlas.put("/device_list/TimingListActivity", RouteMeta.build(RouteType.ACTIVITY, TimingListActivity.class, "/device_list/timinglistactivity", "device_list", null, -1, -2147483648));

    atlas.put("/device_list/VirtualDeviceActivity", RouteMeta.build(RouteType.ACTIVITY, VirtualDeviceActivity.class, "/device_list/virtualdeviceactivity", "device_list", null, -1, -2147483648));

  }
}
