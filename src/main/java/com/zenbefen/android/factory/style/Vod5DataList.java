/*
 * Shows one scrolling list per tab inside a swipeable pager, with an optional tab strip above it.
 * setTabs stores the tab list, and show builds or reuses a ListViewLayout for each tab, hands the
 * pages to the pager with setViews and passes the same tabs to the strip. Each new list gets the
 * listener set through setDataLoadListener and a Vod5Adapter over module_data, so that listener
 * should be set before show. When a page is selected, its list starts loading half a second later
 * through firstLoad. Most other BaseDataList methods are empty or return fixed values.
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

public class Vod5DataList extends SimplePagerView implements BaseDataList {

    private List<TabData> tabs;
    private DataLoadListener dataLoadListener;

    @Override
    public void setDataLoadListener(DataLoadListener dataLoadListener) {
        this.dataLoadListener = dataLoadListener;
    }

    public Vod5DataList(Context context, Map<String, String> module_data,
                        HogeActionBar actionBar, boolean isShowColumn) {
        super(context, R.layout.default_tag_pager_layout, module_data, actionBar);
        this.isShowColumn = isShowColumn;
        // The fragment lays its content under the 45dp action bar, so the strip and lists start below it.
        setPadding(0, Util.toDip(45), 0, 0);
        // With columns shown, the lists are pushed down by the strip's height so the first row is
        // not hidden under the tags.
        if (isShowColumn) {
            listTopMargin = Util.toDip(tabLayout.getTagHeight());
        }
    }

    public Vod5DataList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setMapping(ViewDataMapping mapping, FinalDb fdb) {

    }

    @Override
    public void setTabs(List<TabData> tabs) {
        this.tabs = tabs;
    }

    @Override
    public void show(boolean isLocal) {
        if (isShowColumn) {
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            // Without columns, any stored tabs are replaced by one placeholder tab, so exactly one
            // page is built and the hidden strip gets a single tag.
            tabs = new ArrayList<TabData>();
            tabs.add(new TabData("NO", "NO"));
            tabLayout.setVisibility(View.GONE);
        }

        if (views == null) {
            views = new ArrayList<View>();
        }
        // Pages go into a fresh list on each call: a page already at index i is reused, new pages
        // are created past the old end, and old pages beyond tabs.size() are dropped.
        List<View> newViews = new ArrayList<View>();

        for (int i = 0; i < tabs.size(); i++) {
            ListViewLayout listView = null;

            if (i >= views.size()) {
                // The 20 is not passed through toDip. In the tabbed main UI the bottom menu height
                // is added in dp, so with the default "50" the margin is 20 + toDip(50).
                int bottomMargin = 20;
                if (ConfigureUtils.getMainUI() == MainUI.tabbed) {
                    bottomMargin += Util.toDip(ConvertUtils.toInt(
                            ConfigureUtils.getSingleValue(ConfigureUtils.template_map,
                                    "menuHeight", "50")));
                }

                listView = new ListViewLayout(getContext(), null, listTopMargin, bottomMargin);
                listView.setListLoadCall(dataLoadListener);
                listView.setAdapter(new Vod5Adapter(getContext(), module_data));
                listView.setEmptyText("无相关数据");
                listView.getListView().setPullLoadEnable(false);
            } else {
                listView = (ListViewLayout) views.get(i);
            }

            // Index, local flag and tab data are also set on reused pages, so a second show call
            // rebinds them to the new tab list.
            listView.setIndex(i);
            listView.setLocal(isLocal);
            listView.setTabData(tabs.get(i));
            newViews.add(listView);
        }
        setViews(newViews);
        tabLayout.setTags(tabs);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setShowHeader(boolean isShowHeader) {

    }

    @Override
    public void setHeaderPagerSize(int headerPagerSize) {

    }

    @Override
    public void setListAdapterType(int listAdaptType) {
    }

    @Override
    public View getCurrentListViewLayout() {
        return null;
    }

    @Override
    public void onPageSelected(final int position) {
        super.onPageSelected(position);

        // The page is looked up in views when the runnable fires, 500 ms after selection, and its
        // first load starts then.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                ListViewLayout listViewLayout = (ListViewLayout) views.get(position);
                listViewLayout.firstLoad();
            }
        }, 500);
    }

    @Override
    public boolean isNonLeftView() {
        // True only while the strip's position is the first tab.
        return getTagLayout().getPostion() == 0;
    }

    @Override
    public void reinit() {

    }

    @Override
    public void destory() {

    }

    @Override
    public ThemeStyle getThemeStyle() {
        return null;
    }

    @Override
    public int getPosition() {
        return 0;
    }
}
