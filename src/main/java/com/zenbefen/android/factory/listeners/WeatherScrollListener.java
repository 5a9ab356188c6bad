/*
 * x and y are the new scroll offsets, and oldl and oldt the previous ones, as View.onScrollChanged
 * reports them.
 */
package com.zenbefen.android.factory.listeners;

import android.widget.ScrollView;

/**
 * Told each time a weather page's scroller moves (WeatherScrollerView.onScrollChanged).
 */
public interface WeatherScrollListener {

	void onScrollChanged(ScrollView scrollView, int x, int y, int oldl, int oldt);
}
