package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * Route root of the message centre module: its one group, "message_center".
 */
public class ARouter$$Root$$messagecenter implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // Key "message_center" equals the group in ARouter$$Group$$message_center's RouteMeta entries.
    routes.put("message_center", ARouter$$Group$$message_center.class);
  }
}
