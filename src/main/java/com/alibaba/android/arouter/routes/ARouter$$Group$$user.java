/*
 * Loads the user-area routes into a caller-supplied map: login, country or region selection,
 * feedback, user guide, family and room management, moving to a room, family location and repair
 * list. Every entry is built the same way, with the group name user, no parameter map, priority -1
 * and Integer.MIN_VALUE as the extra value.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.velrivik.tsmart.user.ui.family.FamilyLocationActivity;
import com.velrivik.tsmart.user.ui.family.FamilyManagementActivity;
import com.velrivik.tsmart.user.ui.family.MoveToRoomActivity;
import com.velrivik.tsmart.user.ui.family.RoomManagementActivity;
import com.velrivik.tsmart.user.ui.loginregister.ActivityLogin;
import com.velrivik.tsmart.user.ui.loginregister.SelectCountryRegionActivity;
import com.velrivik.tsmart.user.ui.personalcenter.ActivityFeedback;
import com.velrivik.tsmart.user.ui.personalcenter.ActivityUserGuide;
import com.velrivik.tsmart.user.ui.repair.RepairListActivity;

import java.util.Map;

/**
 * Holds the user-group routes. All are plain activities, stored under mixed-case keys with
 * lower-case paths in their metadata.
 */
public class ARouter$$Group$$user implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Keys are distinct within this method, but a later put under an equal key in the same map
    // would replace the earlier entry.
    atlas.put("/user/ActivityFeedback", RouteMeta.build(RouteType.ACTIVITY, ActivityFeedback.class, "/user/activityfeedback", "user", null, -1, -2147483648));

    // The key and path say ActivityForLogin while the target class is ActivityLogin, so this route
    // is looked up by /user/ActivityForLogin, and renaming the class does not change the route.
    atlas.put("/user/ActivityForLogin", RouteMeta.build(RouteType.ACTIVITY, ActivityLogin.class, "/user/activityforlogin", "user", null, -1, -2147483648));

    atlas.put("/user/ActivityUserGuide", RouteMeta.build(RouteType.ACTIVITY, ActivityUserGuide.class, "/user/activityuserguide", "user", null, -1, -2147483648));

    atlas.put("/user/FamilyLocationActivity", RouteMeta.build(RouteType.ACTIVITY, FamilyLocationActivity.class, "/user/familylocationactivity", "user", null, -1, -2147483648));

    atlas.put("/user/FamilyManagementActivity", RouteMeta.build(RouteType.ACTIVITY, FamilyManagementActivity.class, "/user/familymanagementactivity", "user", null, -1, -2147483648));

    atlas.put("/user/MoveToRoomActivity", RouteMeta.build(RouteType.ACTIVITY, MoveToRoomActivity.class, "/user/movetoroomactivity", "user", null, -1, -2147483648));

    atlas.put("/user/RepairListActivity", RouteMeta.build(RouteType.ACTIVITY, RepairListActivity.class, "/user/repairlistactivity", "user", null, -1, -2147483648));

    // RoomManagementActivity and MoveToRoomActivity are listed under separate keys, although both
    // come from the family package.
    atlas.put("/user/RoomManagementActivity", RouteMeta.build(RouteType.ACTIVITY, RoomManagementActivity.class, "/user/roommanagementactivity", "user", null, -1, -2147483648));

    atlas.put("/user/SelectCountryRegionActivity", RouteMeta.build(RouteType.ACTIVITY, SelectCountryRegionActivity.class, "/user/selectcountryregionactivity", "user", null, -1, -2147483648));

  }
}
