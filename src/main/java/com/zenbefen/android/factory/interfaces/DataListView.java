/*
 * Declares one list page's controls. These cover its tab and adapter, pull-to-load and
 * refresh-time display, and the main, second and column header views. They also cover sub-tag
 * data, the has-data and failure states, a load callback and module settings passed as a string
 * map. Headers can be set, read back and, for the second header, removed.
 */
package com.zenbefen.android.factory.interfaces;

import android.view.View;

import com.zenbefen.android.factory.actionbar.HogeActionBar;
import com.zenbefen.android.factory.adapter.DataListAdapter;
import com.zenbefen.android.factory.bean.TabData;
import com.zenbefen.android.factory.bean.TagBean;

import java.util.List;
import java.util.Map;

public interface DataListView {
    void setTabData(TabData tabData) ;
	void setAdapter(DataListAdapter adapter);
	void setPullLoadEnable(boolean enable);
	void setRefreshTime(String time);
	void updateRefreshTime();
	void setHeaderView(View view);
	void setSelection(int position);
	TagBean getSubTag();
	void setSubTagDates(List<TabData> dates, int selsectIndex, int subTagStyle);
	void showData(boolean hasData);
	void showFailure();
	void firstLoad();
	TabData getTab();
	DataListAdapter getAdapter();
	void setListLoadCall(DataLoadListener loadCall);
	View getView();
	View getListView();
	void showRefreshProgress(int styleInt);
	boolean isLocal();
	void setLocal(boolean local);
	void setColumnCount(int columnCount);
	void setEmptyText(String txt_no_column_content);
	boolean getNewMsg();
	void setNewMsg(boolean value);
	void setModule_data(Map<String,String> module_data);
	void setColumnHeaderView(View rlParent,HogeActionBar actionBar,String barcolor,int tvColor);
	View getHeaderView();
	void setSecondHeaderView(View headerView);
	View getSecondHeaderView();
	int getIndex();
	View getColumnHeaderView();
	void removeSecondHeaderView();
}
