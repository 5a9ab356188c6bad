/*
 * A paged view that shows one ListViewLayout per tab, each backed by a LiveAdapter built from
 * module_data. show() builds the pages, reusing existing page views by index. When columns are
 * hidden it uses a single placeholder tab and hides the tab strip. Selecting a page triggers that
 * list's first load after a short delay. Most other BaseDataList methods are empty or return fixed
 * values.
 */
package com.zenbefen.android.factory.style;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.actionbar.HogeActionBar;
import com.zenbefen.android.factory.bean.TabData;
import com.zenbefen.android.factory.bean.ViewDataMapping;
import com.zenbefen.android.factory.constants.MainUI;
import com.zenbefen.android.factory.interfaces.BaseDataList;
import com.zenbefen.android.factory.interfaces.DataLoadListener;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.views.ListViewLayout;
import com.zenbefen.android.factory.views.css.ThemeStyle;
import com.zenbefen.android.factory.views.tab.SimplePagerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

public class LiveDataList extends SimplePagerView implements BaseDataList {

	private DataLoadListener mDataLoadListener;
	private List<TabData> tabs;
	public LiveDataList(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	/**
	 * When columns are shown, lists are pushed down by the tab strip's height so the tabs do not
	 * cover them.
	 */
	public LiveDataList(Context context,Map<String,String> module_data,HogeActionBar actionBar,boolean isShowColumn){
		super(context, R.layout.default_tag_pager_layout, module_data,actionBar);
		this.isShowColumn = isShowColumn;
		if(isShowColumn){
			listTopMargin = Util.toDip(tabLayout.getTagHeight());
		}
	}

	@Override
	public void setDataLoadListener(DataLoadListener dataLoadListener) {
		this.mDataLoadListener = dataLoadListener;
	}
	
	@Override
	public void setMapping(ViewDataMapping mapping, FinalDb db) {
	}

	@Override
	public void setHeaderPagerSize(int headerPagerSize) {
		
	}

	@Override
	public View getView() { 
		return this;
	}

	@Override
	public void reinit() {
		
	}

	/**
	 * When isShowColumn is true, setTabs must be called before show, because the tabs list is used
	 * as given.
	 */
	@Override
	public void show(boolean isLocal) {
		if(isShowColumn){
			tabLayout.setVisibility(View.VISIBLE);
		}else {
			tabs = new ArrayList<TabData>();
			tabs.add(new TabData("NO", "NO"));
			tabLayout.setVisibility(View.GONE);
		}

		if(views == null){
			views = new ArrayList<View>();
		}

		List<View> _views = new ArrayList<View>();
		for (int i = 0; i <tabs.size(); i++) {
			ListViewLayout listView;
			// Pages that already exist are reused by index; only tabs beyond the current page
			// count get a new list.
			if(i>=views.size()){
				// Base bottom margin of 20, plus the template's menu height (default "50" dp) when
				// the main UI is tabbed.
				int marginBottom = 20;
				if(ConfigureUtils.getMainUI() == MainUI.tabbed){
					marginBottom += Util.toDip(ConvertUtils.toInt(ConfigureUtils.getSingleValue(ConfigureUtils.template_map,"menuHeight","50")));
				}
				listView = new ListViewLayout(getContext(),null,listTopMargin,marginBottom);
				// The load listener must be set before show() to reach newly built lists; reused
				// lists keep the listener they were built with.
				listView.setListLoadCall(mDataLoadListener);
				listView.setAdapter(new LiveAdapter(getContext(), module_data));
				listView.setEmptyText("无相关数据");
				// Pull-to-load-more is turned off for live lists.
				listView.getListView().setPullLoadEnable(false);
			}else{
				listView = (ListViewLayout) views.get(i);
			}
			listView.setIndex(i);
			listView.setLocal(isLocal);
			listView.setTabData(tabs.get(i));
			_views.add(listView);
		}
		// Pages beyond the number of tabs are dropped, because only _views is passed on.
		setViews(_views);
		tabLayout.setTags(tabs);
	}

	@Override
	public void setTabs(List<TabData> tabs) {
		this.tabs = tabs;
	}

	@Override
	public void setListAdapterType(int type) {

	}

	@Override
	public void setShowHeader(boolean isShowHeader) {

	}

	@Override
	public void onPageSelected(final int position) {
		super.onPageSelected(position);
		// Loads the selected page's list 500 ms after selection.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				((ListViewLayout) views.get(position)).firstLoad();
			}
		}, 500);
	}

	@Override
	public boolean isNonLeftView() {
		return false;
	}

	@Override
	public View getCurrentListViewLayout() {
		return null;
	}

	@Override
	public void destory() {
		
	}

	@Override
	public int getPosition() {
		return 0;
	}

	@Override
	public ThemeStyle getThemeStyle() {
		return null;
	}
}
