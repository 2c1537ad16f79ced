package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.velrivik.lib.rn.RNPageActivity;

import java.util.Map;

/**
 * Routes of the rn group: the React Native device page (@Route "/rn/RNPageActivity").
 */
public class ARouter$$Group$$rn implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The key keeps "RNPageActivity" in its case and the meta's path is lower-cased; group "rn"
    // matches the root's key.
    atlas.put("/rn/RNPageActivity", RouteMeta.build(RouteType.ACTIVITY, RNPageActivity.class, "/rn/rnpageactivity", "rn", null, -1, -2147483648));
  }
}
