/*
 * A single callback; the list passes itself in, so one listener can serve several lists and tell
 * them apart.
 */
package com.zenbefen.android.factory.interfaces;

/**
 * Asked by a list view to load its data: the first page on a refresh, the next one otherwise.
 */
public interface DataLoadListener {

    void onLoadMore(DataListView xListLayout, boolean isRefresh);
}
