// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), not served by any registry here:
// only the members this project calls.
package com.scwang.smartrefresh.layout.api;

/**
 * The view shown below the content while it is pulled up and while more is loaded.
 */
public interface RefreshFooter extends RefreshInternal {
}
