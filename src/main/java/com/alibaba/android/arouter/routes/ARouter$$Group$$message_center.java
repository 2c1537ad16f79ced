package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.velrivik.messagecenter.ui.MessageCenterActivity;

import java.util.Map;

/**
 * Routes of the message_center group: the message centre (@Route "/message_center/MessageCenterActivity").
 */
public class ARouter$$Group$$message_center implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The group name keeps its underscore both here and in ARouter$$Root$$messagecenter, although
    // that module's own name has none.
    atlas.put("/message_center/MessageCenterActivity", RouteMeta.build(RouteType.ACTIVITY, MessageCenterActivity.class, "/message_center/messagecenteractivity", "message_center", null, -1, -2147483648));
  }
}
