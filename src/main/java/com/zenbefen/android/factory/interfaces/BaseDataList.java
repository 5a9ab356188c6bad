/*
 * Declares what a list screen must offer: reinitialising, showing or hiding, and tearing down its
 * view. It also covers binding to a data mapping and database, header and adapter settings, and a
 * data-load listener.
 */
package com.zenbefen.android.factory.interfaces;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenbefen.android.factory.bean.TabData;
import com.zenbefen.android.factory.bean.ViewDataMapping;
import com.zenbefen.android.factory.views.css.ThemeStyle;
import com.zenbefen.android.factory.views.tab.TabLayout;

import java.util.List;

import net.tsz.afinal.FinalDb;

public interface BaseDataList {
	void reinit();
	View getCurrentListViewLayout();
	View getView();
	void show(boolean isShow);
	boolean isNonLeftView();
	void destory();
	int getPosition();
	void setMapping(ViewDataMapping mapping, FinalDb mDb);
	void setHeaderPagerSize(int size);
	void setShowHeader(boolean showHeader);
	void setListAdapterType(int type);
	void setDataLoadListener(DataLoadListener loadListener);
	
	
	/**
	 * These members give the screen an optional tab bar, with its tab data, tab layout, theme
	 * style and view pager.
	 */
	void enableTabBar(boolean isEnable);
	void setTabs(List<TabData> tabDatas);
	TabLayout getTagLayout();
	ThemeStyle getThemeStyle();
	ViewPager getViewPager();
}
