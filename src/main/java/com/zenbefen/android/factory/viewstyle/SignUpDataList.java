/*
 * Shows sign-up entries as a pager of lists built from SignUpItemView rows, where the first list
 * holds all entries and every later tab needs a logged-in user. setMapping must supply the field
 * mapping before rows are made, since each row reads it. setTabs must supply tabs when the column
 * strip is shown. show builds or reuses one list per tab, and selecting a page starts that page's
 * first load after 500 ms.
 */
package com.zenbefen.android.factory.viewstyle;

import android.content.Context;
import android.text.TextUtils;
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
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.ListViewLayout;
import com.zenbefen.android.factory.views.css.ThemeStyle;
import com.zenbefen.android.factory.views.tab.SimplePagerView;
import com.zenbefen.android.factory.views.viewstyle.item.ItemView;
import com.zenbefen.android.factory.viewstyle.item.SignUpItemView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

public class SignUpDataList extends SimplePagerView implements BaseDataList {
    private List<TabData> tabs;
    /**
     * Handed to each SignUpItemView as it is created; null until setMapping runs.
     */
    private ViewDataMapping mapping;
    private DataLoadListener dataLoadListener;
    private int tab = 0;
    private FinalDb fdb;


    /**
     * Passed to each list as its load callback when show creates it, so it must be set before
     * show.
     */
    @Override
    public void setDataLoadListener(DataLoadListener dataLoadListener) {
        this.dataLoadListener = dataLoadListener;
    }

    public SignUpDataList(Context context, int tagPagerLayoutId,
                          Map<String, String> module_data,
                          HogeActionBar actionBar) {
        super(context, tagPagerLayoutId, module_data, actionBar);
        // The tab strip sits 45dp down; lists start at 45dp, or at 80dp when the column strip is
        // visible.
        listTopMargin = Util.toDip(45);
        LinearLayout.LayoutParams lpTab = (LinearLayout.LayoutParams) tabLayout
                .getLayoutParams();
        lpTab.topMargin = listTopMargin;
        tabLayout.setLayoutParams(lpTab);
        if (isShowColumn) {
            listTopMargin += Util.toDip(35);
        }
    }

    @Override
    public void setHeaderPagerSize(int headerPagerSize) {
    }

    @Override
    public void setTabs(List<TabData> tabs) {
        this.tabs = tabs;
    }

    public SignUpDataList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setMapping(ViewDataMapping mapping, FinalDb fdb) {
        this.fdb = fdb;
        this.mapping = mapping;
    }

    @Override
    public void show(boolean isLocal) {
        if (isShowColumn) {
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            // Without columns, any earlier tabs are replaced by one default tab, so only the
            // index-0 list is built.
            tabs = new ArrayList<>();
            tabs.add(new TabData("NO", "全部报名"));
            tabLayout.setVisibility(View.GONE);
        }
        if (views == null) {
            views = new ArrayList<>();
        }
        List<View> newViews = new ArrayList<>();
        ListViewLayout listView;
        for (int i = 0; i < tabs.size(); i++) {
            // tab is a field that holds the last index once show returns, so the callback at the
            // later tabs uses its own copy of the loop index.
            tab = i;
            if (i >= views.size()) {
                // Bottom gap: 20 raw units, plus the menu height converted to dp when the template
                // is tabbed.
                int bottomMargin = 20;
                if (MainUI.tabbed.equals(ConfigureUtils.template_map.get("temp_name"))) {
                    bottomMargin += Util.toDip(Integer.valueOf(ConfigureUtils.template_map
                            .get("menuHeight")));
                }
                // Index 0 is the full list: its rows are built with tab 0, which makes each row
                // show its title as the name and leave the type empty.
                if (i == 0) {
                    listView = new ListViewLayout(getContext(), null, listTopMargin, bottomMargin);
                    listView.setListLoadCall(dataLoadListener);
                    listView.setAdapter(new DataListAdapter(new DataListAdapter.ItemViewCallBack() {
                        @Override
                        public ItemView getItemView() {
                            SignUpItemView itemView = new SignUpItemView(getContext(), 0);
                            itemView.init(mapping, module_data);
                            return itemView;
                        }
                    }));
                    listView.setEmptyHeadImage(R.drawable.submit_icon_null_2x);
                    listView.getListView().setPullLoadEnable(false);
                } else {
                    // Later tabs use the constructor that also takes module_data, and what they
                    // show depends on the user token at build time.
                    listView = new ListViewLayout(getContext(), null, listTopMargin, bottomMargin, true, module_data);
                    listView.setListLoadCall(dataLoadListener);
                    // With no token, the list shows a login prompt instead of an adapter; tapping
                    // it opens the login screen with this module's sign.
                    if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
                        listView.showLoginLayout(new ListViewLayout.ILogin() {
                            @Override
                            public void goLogin() {
                                Go2Util.goLoginActivity(mContext, ConfigureUtils.getMultiValue(module_data,"sign",""));
                            }
                        });
                    } else {
                        final int itemTab = i;
                        listView.setAdapter(new DataListAdapter(new DataListAdapter.ItemViewCallBack() {
                            @Override
                            public ItemView getItemView() {
                                // Rows in this list get itemTab, which is not 0, so they show the
                                // brief as the name and the title as the type.
                                SignUpItemView itemView = new SignUpItemView(getContext(), itemTab);
                                itemView.init(mapping, module_data);
                                return itemView;
                            }
                        }));

                        listView.setEmptyHeadImage(R.drawable.submit_icon_null_2x);
                        listView.getListView().setPullLoadEnable(false);
                    }
                }
            } else {
                // An index within the current views reuses that list as it was built, login prompt
                // or adapter included; only index, local flag and tab data are reset below.
                listView = (ListViewLayout) views.get(i);
            }
            listView.setIndex(i);
            listView.setLocal(isLocal);
            listView.setTabData(tabs.get(i));
            newViews.add(listView);
        }
        setViews(newViews);
        tabLayout.setTags(tabs);
    }

    public ListViewLayout getSubView() {
        // Returns the list at index 1, the first login-dependent tab, or null while fewer than two
        // lists exist.
        if (views != null && views.size() > 1) {
            return (ListViewLayout) views.get(1);
        }
        return null;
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
        // After 500 ms the list at the selected position runs firstLoad.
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
        // Always 0 here: selected pages are not tracked.
        return 0;
    }

    @Override
    public void setListAdapterType(int listAdapterType) {

    }

    @Override
    public View getCurrentListViewLayout() {
        return null;
    }
}
