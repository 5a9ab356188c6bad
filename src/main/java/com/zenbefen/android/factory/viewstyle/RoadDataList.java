/*
 * Shows road posts as a pager of lists, one ListViewLayout per tab, each filling its rows with
 * RoadItemView. The constructor fixes the top offset, and setTabs and setDataLoadListener supply
 * the input. show then builds or reuses one list per tab and hands them to the pager. Selecting a
 * page later starts that page's first load after a short delay. With columns hidden, show replaces
 * any tabs with one placeholder tab.
 */
package com.zenbefen.android.factory.viewstyle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.actionbar.HogeActionBar;
import com.zenbefen.android.factory.adapter.DataListAdapter;
import com.zenbefen.android.factory.bean.TabData;
import com.zenbefen.android.factory.bean.ViewDataMapping;
import com.zenbefen.android.factory.constants.MainUI;
import com.zenbefen.android.factory.interfaces.BaseDataList;
import com.zenbefen.android.factory.interfaces.DataLoadListener;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.views.ListViewLayout;
import com.zenbefen.android.factory.views.css.ThemeStyle;
import com.zenbefen.android.factory.views.tab.SimplePagerView;
import com.zenbefen.android.factory.views.viewstyle.item.ItemView;
import com.zenbefen.android.factory.viewstyle.item.RoadItemView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

public class RoadDataList extends SimplePagerView implements BaseDataList {
    private List<TabData> tabs;
    private int position = 0;
    private DataLoadListener dataLoadListener;

    /**
     * The tab strip is pushed down 45dp, and lists start a further 35dp lower when the column
     * strip is visible, so listTopMargin is 80dp with columns and 45dp without.
     */
    public RoadDataList(Context context, int tagPagerLayoutId,
                        Map<String, String> module_data,
                        HogeActionBar actionBar) {
        super(context, tagPagerLayoutId, module_data, actionBar);
        listTopMargin = Util.toDip(45);
        LinearLayout.LayoutParams lpTab = (LinearLayout.LayoutParams) tabLayout
                .getLayoutParams();
        lpTab.topMargin = listTopMargin;
        tabLayout.setLayoutParams(lpTab);
        if (isShowColumn) {
            listTopMargin += Util.toDip(35);
        }
    }

    public RoadDataList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setMapping(ViewDataMapping mapping, FinalDb fdb) {

    }

    @Override
    public void setDataLoadListener(DataLoadListener dataLoadListener) {
        this.dataLoadListener = dataLoadListener;
    }

    @Override
    public void setHeaderPagerSize(int headerPagerSize) {
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void show(boolean isLocal) {
        // With columns shown, tabs must already be set through setTabs, since the loop below reads
        // its size.
        if (isShowColumn) {
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            tabs = new ArrayList<TabData>();
            tabs.add(new TabData("NO", "NO"));
            tabLayout.setVisibility(View.GONE);
        }
        if (views == null) {
            views = new ArrayList<View>();
        }
        List<View> newViews = new ArrayList<>();
        ListViewLayout listView;
        // Lists are kept by index: a tab whose index is below the current view count reuses that
        // list, and only the extra indexes get a new one.
        for (int i = 0; i < tabs.size(); i++) {
            if (i >= views.size()) {
                // The bottom gap is 20 raw units, plus the menu height in dp on the tabbed
                // template, so a menuHeight of "50" adds Util.toDip(50); a non-number there throws
                // from Integer.valueOf.
                int bottomMargin = 20;
                if (MainUI.tabbed.equals(ConfigureUtils.template_map.get("temp_name"))) {
                    bottomMargin += Util.toDip(Integer.valueOf(ConfigureUtils.template_map
                            .get("menuHeight")));
                }
                listView = new ListViewLayout(getContext(), null,
                        listTopMargin, bottomMargin);
                listView.setListLoadCall(dataLoadListener);
                listView.setAdapter(new DataListAdapter(
                        new DataListAdapter.ItemViewCallBack() {
                            @Override
                            public ItemView getItemView() {
                                // Each row the adapter asks for gets its own RoadItemView built
                                // from this module's data.
                                RoadItemView itemView = new RoadItemView(mContext, module_data);
                                itemView.init();
                                return itemView;
                            }
                        }));
                listView.setEmptyHeadImage(R.drawable.submit_icon_null_2x);
                listView.getListView().setPullLoadEnable(false);
            } else {
                listView = (ListViewLayout) views.get(i);
            }
            // Index, local flag and tab data are set again on reused lists too, so they follow the
            // current call.
            listView.setIndex(i);
            listView.setLocal(isLocal);
            listView.setTabData(tabs.get(i));
            newViews.add(listView);
        }
        setViews(newViews);
        tabLayout.setTags(tabs);
    }

    @Override
    public void setTabs(List<TabData> tabs) {
        this.tabs = tabs;
    }

    @Override
    public void setShowHeader(boolean isShowHeader) {
    }

    @Override
    public void onPageSelected(final int position) {
        super.onPageSelected(position);
        this.position = position;
        // After 500 ms the list at the selected index runs firstLoad; the same index is what
        // getPosition reports.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ListViewLayout listView = (ListViewLayout) views
                        .get(position);
                listView.firstLoad();
            }
        }, 500);
    }

    @Override
    public boolean isNonLeftView() {
        // True only while the tag layout is at its first tab.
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
        // Last page reported to onPageSelected, or 0 before any selection.
        return position;
    }

    @Override
    public void setListAdapterType(int listAdapterType) {

    }

    @Override
    public View getCurrentListViewLayout() {
        return null;
    }
}
