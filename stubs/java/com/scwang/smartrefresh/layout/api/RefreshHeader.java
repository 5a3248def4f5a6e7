// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), not served by any registry here:
// only the members this project calls.
package com.scwang.smartrefresh.layout.api;

/**
 * The view shown above the content while it is pulled down and while it refreshes.
 */
public interface RefreshHeader extends RefreshInternal {
}
