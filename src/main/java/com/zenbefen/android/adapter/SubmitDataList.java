/*
 * Builds a tabbed pager of submission lists, with one ListViewLayout page per tab, for the module
 * whose configuration is passed in. The caller supplies tabs through setTabs and titles through
 * setName, then calls show, which reuses the page already at each tab's index or creates a new
 * one. A page is the user's own list when its tab title matches mineName, or when there is a
 * single tab and the columnSet setting contains "mine"; such a page may show a login prompt
 * instead of rows. The cssid value "30" selects SubmitAdapter2 for rows, and any other value
 * selects SubmitAdapter. Selecting a page starts its first load after a short delay.
 */
package com.zenbefen.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.actionbar.HogeActionBar;
import com.zenbefen.android.factory.bean.TabData;
import com.zenbefen.android.factory.bean.ViewDataMapping;
import com.zenbefen.android.factory.constants.MainUI;
import com.zenbefen.android.factory.interfaces.BaseDataList;
import com.zenbefen.android.factory.interfaces.DataLoadListener;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.ImageOption;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.ListViewLayout;
import com.zenbefen.android.factory.views.css.ThemeStyle;
import com.zenbefen.android.factory.views.tab.SimplePagerView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

public class SubmitDataList extends SimplePagerView implements BaseDataList {
    private DisplayImageOptions options = ImageOption.def_50;
    private boolean isLogin = false;
    /**
     * Each new page overwrites these two fields, so they hold the adapter of the page created
     * last.
     */
    private SubmitAdapter adapter;
    private SubmitAdapter2 myAdapter;
    private DataLoadListener dataLoadListener;
    private FinalDb fdb;
    private Map<String, String> module_data;
    private List<TabData> tabs;
    /**
     * When false, show replaces any tabs set from outside with a single all-submissions tab and
     * hides the tab bar.
     */
    private boolean isShowColumn;
    /**
     * Top offset of the list pages: 45 dip, plus 35 dip when the tab bar is shown.
     */
    private int listTopMargin;
    /**
     * columnSet is the api/columnSet setting. When it contains "mine", a lone tab is treated as
     * the user's own list.
     */
    private String allName, mineName,columnSet,cssid;

    public SubmitDataList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubmitDataList(Context context, boolean isShowColumn,
                          Map<String, String> module_data, HogeActionBar hogeActionBar,String cssid) {
        super(context, R.layout.default_tag_pager_layout, module_data,
                hogeActionBar);
        mContext = context;
        this.isShowColumn = isShowColumn;
        this.listTopMargin = Util.toDip(45);
        this.module_data = module_data;
        // The tab bar is placed at 45 dip before the extra 35 dip is added for the lists. With
        // columns, the bar therefore starts at 45 dip and the lists at 80 dip.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabLayout
                .getLayoutParams();
        lp.topMargin = listTopMargin;
        tabLayout.setLayoutParams(lp);
        if (isShowColumn) {
            listTopMargin += Util.toDip(35);
        }
        columnSet = ConfigureUtils.getMultiValue(module_data, "api/columnSet", "");
        this.cssid = cssid;
    }

    @Override
    public void setDataLoadListener(DataLoadListener dataLoadListener) {
        this.dataLoadListener = dataLoadListener;
    }

    public void setName(String allName, String mineName) {
        this.allName = allName;
        this.mineName = mineName;
    }

    @Override
    public void setHeaderPagerSize(int headerPagerSize) {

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
            // A single tab titled with the all_submit string. Because this replaces tabs, values
            // from setTabs are ignored in this mode.
            tabs = new ArrayList<>();
            TabData tabData = new TabData("NO", getContext().getString(R.string.all_submit));
            tabs.add(tabData);
            tabLayout.setVisibility(View.GONE);
        }
        if (views == null) {
            views = new ArrayList<View>();
        }
        List<View> newViews = new ArrayList<View>();
        // Pages are matched to tabs by index. A page that already exists at index i is reused as
        // it is, even if that tab's kind has changed; only missing indexes get new pages.
        for (int i = 0; i < tabs.size(); i++) {
            ListViewLayout listView;
            if (i >= views.size()) {
                // Bottom margin starts at a raw 20. In the tabbed template it grows by the
                // configured menuHeight converted with toDip, e.g. menuHeight 50 gives 20 +
                // toDip(50).
                int bottom_margin = 20;
                if (MainUI.tabbed == MainUI.valueOf(ConfigureUtils.template_map
                        .get("temp_name"))) {
                    bottom_margin += Util.toDip(
                            ConvertUtils.toInt(
                                    ConfigureUtils.getSingleValue(
                                            ConfigureUtils.template_map,"menuHeight", "0"), 1));
                }
                // && binds tighter than ||, so this reads: (one tab and columnSet contains mine)
                // or (several tabs and this tab's title equals mineName).
                if ((tabs.size() <= 1 && (!TextUtils.isEmpty(columnSet) && columnSet.contains("mine"))) || tabs.size() > 1 && tabs.get(i)
                        .getTitle().equals(mineName)) {
                    // 我的投稿
                    if ("30".equals(cssid)){
                        myAdapter = new SubmitAdapter2(mContext, module_data.get("sign"), true);
                        myAdapter.setName(allName, mineName);
                    }else {
                        adapter = new SubmitAdapter(mContext, module_data.get("sign"), true);
                        adapter.setName(allName, mineName);
                    }
                    listView = new ListViewLayout(getContext(), null,
                            listTopMargin, bottom_margin, true, module_data);
                    listView.setListLoadCall(dataLoadListener);
                    // With no user token and need_contribute_login set to "1", the page shows a
                    // login prompt instead of an adapter. isLogin records that login was started.
                    if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN) && TextUtils.equals("1",
                            ConfigureUtils.getMultiValue(module_data, "attrs/need_contribute_login", ""))) {
                        listView.showLoginLayout(new ListViewLayout.ILogin() {

                            @Override
                            public void goLogin() {
                                Go2Util.goLoginActivity(mContext,
                                        module_data.get("sign"));
                                isLogin = true;
                            }
                        });
                    } else {
                        if ("30".equals(cssid)){
                            listView.setAdapter(myAdapter);
                        }else {
                            listView.setAdapter(adapter);
                        }
                        listView.setEmptyImage(R.drawable.submit_icon_null_2x);
                        listView.setEmptyTextColor("#999999");
                        // Own-submission pages load in one request, with pull-to-load-more turned
                        // off.
                        listView.getListView().setPullLoadEnable(false);
                    }
                } else {
                    listView = new ListViewLayout(getContext(), null,
							listTopMargin,bottom_margin);
                    listView.setListLoadCall(dataLoadListener);
                    if ("30".equals(cssid)){
                        myAdapter = new SubmitAdapter2(mContext, module_data.get("sign"), false);
                        myAdapter.setName(allName, mineName);
                        myAdapter.setName(allName, mineName);
                        listView.setAdapter(myAdapter);
                    }else {
                        adapter = new SubmitAdapter(mContext, module_data.get("sign"), false);
                        adapter.setName(allName, mineName);
                        adapter.setName(allName, mineName);
                        listView.setAdapter(adapter);
                    }
                    listView.setEmptyImage(R.drawable.submit_icon_null_2x);
                    listView.getListView().setPullLoadEnable(false);

                }
            } else {
                listView = (ListViewLayout) views.get(i);
            }
            // Index, local flag and tab data are set on every show, for reused pages too, so they
            // follow the current tabs list.
            listView.setIndex(i);
            listView.setLocal(isLocal);
            listView.setTabData(tabs.get(i));
            newViews.add(listView);
        }
        // Installs the pages, then passes the same tabs to the tab bar so labels and pages line up
        // by index.
        setViews(newViews);
        tabLayout.setTags(tabs);
    }

    /**
     * Returns the page at i only when there are several pages. A single page is returned only in
     * the mine-column case; otherwise the result is null.
     */
    public ListViewLayout getSubView(int i) {
        if (views != null && views.size() > 1) {
            return (ListViewLayout) views.get(i);
        } else if (views != null && views.size() == 1 && (!TextUtils.isEmpty(columnSet) && columnSet.contains("mine"))) {
            return (ListViewLayout) views.get(0);
        } else {
            return null;
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setShowHeader(boolean isShowHeader) {

    }

    @Override
    public void onPageSelected(final int position) {
        super.onPageSelected(position);
        // The selected page's first load runs 500 ms later on handler. position indexes views, so
        // it must be within the pages set by show.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                ((ListViewLayout) views.get(position)).firstLoad();
            }
        }, 500);
    }

    @Override
    public boolean isNonLeftView() {
        // True when the tag layout is on its first tab.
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
        // Reports 0 whatever page is selected; isNonLeftView reads the tag layout's position
        // instead.
        return 0;
    }

    @Override
    public void setListAdapterType(int type) {
    }

    @Override
    public View getCurrentListViewLayout() {
        return null;
    }

    @Override
    public void setMapping(ViewDataMapping viewDataMapping, FinalDb fdb) {

    }


}
