package com.scwang.smartrefresh.layout.api;

/**
 * Replacement for the SmartRefreshLayout library's layout interface (not served by any registry):
 * what a refresh listener is handed; it can end the refresh it was told of.
 */
public interface RefreshLayout {
    RefreshLayout finishRefresh();
}
