package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.velrivik.refrigeratorlib.ui.RefrigeratorActivity;

import java.util.Map;

/**
 * Registers the single route in the refrigerator group into the shared atlas.
 */
public class ARouter$$Group$$refrigerator implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Group "refrigerator" is the key ARouter$$Root$$refrigeratorlib uses for this class; the
    // module name is not part of it.
    atlas.put("/refrigerator/RefrigeratorActivity", RouteMeta.build(RouteType.ACTIVITY, RefrigeratorActivity.class, "/refrigerator/refrigeratoractivity", "refrigerator", null, -1, -2147483648));

  }
}
