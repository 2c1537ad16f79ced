/*
 * Maps the group name airCondition to the class that loads its routes, while those entries
 * themselves carry the lower-case group aircondition.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$AirConditionLib implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("airCondition", ARouter$$Group$$airCondition.class);
  }
}
