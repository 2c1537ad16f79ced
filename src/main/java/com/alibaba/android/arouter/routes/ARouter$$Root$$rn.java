package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * Route root of the React Native module: its one group, "rn".
 */
public class ARouter$$Root$$rn implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // Key "rn" equals the group that ARouter$$Group$$rn puts on its route.
    routes.put("rn", ARouter$$Group$$rn.class);
  }
}
