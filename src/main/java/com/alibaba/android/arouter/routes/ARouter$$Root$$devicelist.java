package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * Route root of the device list module: its one group, "device_list".
 */
public class ARouter$$Root$$devicelist implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // The group name "device_list" has an underscore although the module name has none.
    routes.put("device_list", ARouter$$Group$$device_list.class);
  }
}
