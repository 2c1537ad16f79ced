package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * Route root of the refrigerator module: its one group, "refrigerator".
 */
public class ARouter$$Root$$refrigeratorlib implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // The key is the group "refrigerator", not this module's name, refrigeratorlib.
    routes.put("refrigerator", ARouter$$Group$$refrigerator.class);
  }
}
