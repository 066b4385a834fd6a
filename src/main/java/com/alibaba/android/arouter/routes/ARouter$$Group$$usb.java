/*
 * Adds the usb group's single route to a caller-supplied route map, mapping a path to a fragment
 * class.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.bralatro.usbinfo.HomePageFragment;

import java.util.Map;

public class ARouter$$Group$$usb implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Map.put replaces any RouteMeta already stored under this key; the key and the stored path
    // differ only in letter case.
    atlas.put("/usb/USBHomePageFragment", RouteMeta.build(RouteType.FRAGMENT, HomePageFragment.class, "/usb/usbhomepagefragment", "usb", null, -1, Integer.MIN_VALUE));
  }
}
