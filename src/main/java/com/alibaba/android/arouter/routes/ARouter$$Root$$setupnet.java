package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * Route root of the network setup module: its one group, "setupnet".
 */
public class ARouter$$Root$$setupnet implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // One group for the module; its six routes all carry group "setupnet".
    routes.put("setupnet", ARouter$$Group$$setupnet.class);
  }
}
