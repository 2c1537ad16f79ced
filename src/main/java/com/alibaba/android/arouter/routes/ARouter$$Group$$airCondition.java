/*
 * Adds the one air-conditioning activity route to the map passed in.
 * ARouter$$Root$$AirConditionLib puts this class under the key airCondition, which is how the
 * router finds it.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.velrivik.airConditionLib.ui.control.AirConditionActivity;

import java.util.Map;

public class ARouter$$Group$$airCondition implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/airCondition/AirConditionActivity", RouteMeta.build(RouteType.ACTIVITY, AirConditionActivity.class, "/aircondition/airconditionactivity", "aircondition", null, -1, -2147483648));

  }
}
