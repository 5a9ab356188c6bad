package com.zenbefen.android.factory.ui.views.interfaces;

/**
 * Pull-to-refresh list events: pulled down to refresh, scrolled to the end to load more.
 */
public interface IXListViewListener {

    void onRefresh();

    void onLoadMore();
}
