/*
 * Fills a caller-supplied route map with the fileManage group's two routes, keyed by path, one
 * opening an activity and one supplying a fragment.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.bralatro.filemanage.FileManageActivity;

import java.util.Map;

import filemanage.FileManageFragment;

/**
 * Registers both file-manage routes in the "fileManage" group with a single call.
 */
public class ARouter$$Group$$fileManage implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The map key keeps mixed case while the path stored in RouteMeta is all lowercase; both
    // routes pass identical trailing arguments.
    atlas.put("/fileManage/FileManageActivity", RouteMeta.build(RouteType.ACTIVITY, FileManageActivity.class, "/filemanage/filemanageactivity", "fileManage", null, -1, Integer.MIN_VALUE));
    atlas.put("/fileManage/FileManageFragment", RouteMeta.build(RouteType.FRAGMENT, FileManageFragment.class, "/filemanage/filemanagefragment", "fileManage", null, -1, Integer.MIN_VALUE));
  }
}
