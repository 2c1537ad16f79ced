package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.velrivik.base.CommonWebPageActivity;

import java.util.Map;

/**
 * Routes of the base group: the common web page (@Route "/base/CommonWebPageActivity").
 */
public class ARouter$$Group$$base implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Arguments after the group: null means no parameter types, priority -1, and extra is
    // Integer.MIN_VALUE.
    atlas.put("/base/CommonWebPageActivity", RouteMeta.build(RouteType.ACTIVITY, CommonWebPageActivity.class, "/base/commonwebpageactivity", "base", null, -1, -2147483648));
  }
}
