package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.velrivik.tsmart.app.ui.HomePageActivity;

import java.util.Map;

/**
 * Routes of the main group: the home page (@Route "/main/HomePageActivity").
 */
public class ARouter$$Group$$main implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Group "main" is the key ARouter$$Root$$app registers this class under; renaming either side
    // separates them.
    atlas.put("/main/HomePageActivity", RouteMeta.build(RouteType.ACTIVITY, HomePageActivity.class, "/main/homepageactivity", "main", null, -1, -2147483648));
  }
}
