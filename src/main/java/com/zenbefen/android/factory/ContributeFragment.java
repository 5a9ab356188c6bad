/*
 * Builds a contribution list screen: a SubmitDataList pager whose tabs are an "all" tab and a
 * "mine" tab plus column tags fetched from the server, each tab loading its items page by page.
 * getContentView reads module configuration, creates dataList with this fragment as its
 * DataLoadListener, and starts the column request. onStart posts loadTab, which puts the tabs into
 * the pager, until one list load has succeeded. onResume switches the mine tab between a login
 * prompt and a refreshed list. The page listener picks sortId and calls firstLoad, and onLoadMore
 * builds each tab's URL, shows cached rows on an empty refresh, then requests the network. The tab
 * list datas, tagList, sortId, allName and mineName are shared by all of these paths.
 */
package com.zenbefen.android.factory;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenbefen.android.adapter.SubmitAdapter;
import com.zenbefen.android.adapter.SubmitAdapter2;
import com.zenbefen.android.adapter.SubmitDataList;
import com.zenbefen.android.bean.SubmitBean;
import com.zenbefen.android.bean.SubmitTagBean;
import com.zenbefen.android.factory.adapter.DataListAdapter;
import com.zenbefen.android.factory.base.BaseSimpleFragment;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.bean.TabData;
import com.zenbefen.android.factory.callback.ILoginCallBack;
import com.zenbefen.android.factory.interfaces.DataListView;
import com.zenbefen.android.factory.interfaces.DataLoadListener;
import com.zenbefen.android.factory.interfaces.HomeEvent;
import com.zenbefen.android.factory.interfaces.ModuleBackEvent;
import com.zenbefen.android.factory.ui.views.imageview.RoundAngleImageView;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.ListViewLayout;
import com.zenbefen.android.factory.widget.CustomToast;
import com.zenbefen.android.util.SubmitJsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContributeFragment extends BaseSimpleFragment implements DataLoadListener, ModuleBackEvent {

    /**
     * Tabbed pager wrapper; the back handling, the page listener, tab setup and every list lookup
     * by position go through it.
     */
    private SubmitDataList dataList;
    /**
     * Holds the URL most recently built by onLoadMore; the success callback reads this field when
     * it saves a refreshed response to the cache.
     */
    String url;
    private boolean dataIsInView=false;// 记录当前分栏视图中的数据是否已经加载过

    /**
     * Sort id appended as sort_id for column tabs; loadTabFromNet sets it to the first tag's id,
     * onPageSelected to the selected tag's id, and it is 0 before either runs.
     */
    private int sortId;
    private RelativeLayout mFooterSendLayout;
    private RoundAngleImageView mFooterSendImg;
    /**
     * Column tags parsed from the contribute_column response; while null, onPageSelected skips the
     * tag lookup and simply calls firstLoad.
     */
    private ArrayList<SubmitTagBean> tagList;
    /**
     * When this equals "30", onResume installs SubmitAdapter2 on the mine tab instead of
     * SubmitAdapter.
     */
    private String cssid;


    private String but_color;
    private ImageView mGuideImg;
    private String index = "";
    /**
     * Only one of these two adapters is created in onResume, chosen by cssid; loadTab passes the
     * tab names only to adapter, and only when it is non-null.
     */
    private SubmitAdapter adapter;
    private SubmitAdapter2 myAdapter;

    /**
     * Full tab titles, a prefix plus the module name, set by loadTab and compared with tab titles
     * to recognise the all and mine tabs; both stay null until loadTab runs.
     */
    private String allName;
    private String mineName;
    /**
     * Comma-separated entries read by loadTab, e.g. "all=All,mine=My"; onLoadMore also checks it
     * for "all" and "mine" in single-column mode.
     */
    private String columnSet;

    /**
     * Id of the edit menu that initActionBar adds for styles other than "2".
     */
    private final int MENU_EDIT = 22;
    /**
     * Index in datas of the tab titled mineName, recomputed on every onResume; 0 until a match is
     * found.
     */
    private int mineSign;
    /**
     * "2" selects the floating footer send button with a guide image; any other value uses the
     * action-bar edit menu and a one-time toast. getContentView overwrites this initial value.
     */
    private String contributeListStyle = "1";

    @Override
    public void back() {
        // Delegates the back action only when dataList reports isNonLeftView; otherwise this
        // method does nothing.
        if (dataList.isNonLeftView()) {
            super.back();
        }
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {

        // Read before initView, which chooses the footer or toast behaviour from this value.
        contributeListStyle = ConfigureUtils.getMultiValue(module_data, "attrs/contributeListStyle", "");
        RelativeLayout contentView = (RelativeLayout) inflater.inflate(R.layout.submit_layout, null);
        mContentView = contentView;
        cssid = ConfigureUtils.getMultiValue(api_data, "cssid", "");
        // Columns are enabled unless openColumn is exactly "0"; a missing value defaults to "1",
        // which enables them.
        dataList = new SubmitDataList(mContext, !TextUtils.equals("0", ConfigureUtils.getMultiValue(module_data, "attrs/openColumn", "1")), module_data, actionBar, cssid);

        columnSet = ConfigureUtils.getMultiValue(module_data, "api/columnSet", "");
        dataList.setDataLoadListener(this);
        // Added at child index 0, so the list is drawn beneath the footer and guide views already
        // in submit_layout.
        contentView.addView(dataList.getView(), 0);
        contentView.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/listBackground", "#ffffff"));
        // initBaseViews runs before setListener, which attaches a click listener to
        // mLoadingFailureLayout.
        initBaseViews(mContentView);
        initView();
        setListener();
        // The column request is asynchronous; its tabs are appended to datas and reach the pager
        // on the next loadTab.
        loadTabFromNet();

        return mContentView;
    }

    @Override
    protected boolean isBelowActionBar() {
        return false;
    }

    private void initView() {

        // "submitEnter" in this preference means the first-visit hint has already been shown; an
        // empty value means a first visit.
        String isFirstEnter = mSharedPreferenceService.get("submit_is_first_enter", "");

        if (TextUtils.equals(contributeListStyle, "2")) {
            mFooterSendLayout = (RelativeLayout) mContentView.findViewById(R.id.submit_footer_layout);
            mFooterSendLayout.setVisibility(View.VISIBLE);
            mFooterSendImg = (RoundAngleImageView) mContentView.findViewById(R.id.submit_list_middle_fixed);
            but_color = ConfigureUtils.getMultiValue(module_data, "attrs/button_backgroundcolor", "");
            // Colour fallback order: module button colour, then the template's main colour, then
            // #2f8dd4.
            if (TextUtils.isEmpty(but_color)) {
                but_color = ConfigureUtils.getMultiValue(ConfigureUtils.template_map, "colorScheme/main", "#2f8dd4");
            }
            mFooterSendImg.setBackgroundColor(ConfigureUtils.parseColor(but_color));
            mGuideImg = (ImageView) mContentView.findViewById(R.id.submit_guide_img);

            mFooterSendImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Tapping send also dismisses a visible guide and records it as seen; nulling
                    // mGuideImg makes later clicks skip this block.
                    if (mGuideImg != null && mGuideImg.getVisibility() == View.VISIBLE) {
                        mSharedPreferenceService.put("submit_is_first_enter", "submitEnter");
                        mGuideImg.setVisibility(View.GONE);
                        mGuideImg = null;
                    }
                    onSubmitAction();
                }
            });

            // A returning user never sees the guide; otherwise it is shown until the first touch.
            if (!TextUtils.isEmpty(isFirstEnter) && isFirstEnter.equals("submitEnter")) {
                mGuideImg.setVisibility(View.GONE);
            } else {
                mGuideImg.setVisibility(View.VISIBLE);
                mGuideImg.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        mSharedPreferenceService.put("submit_is_first_enter", "submitEnter");
                        mGuideImg.setVisibility(View.GONE);
                        mGuideImg = null;
                        // Returning false leaves the touch event unconsumed by this listener.
                        return false;
                    }
                });
            }

        } else {
            // Other styles give a one-time hint toast and store the flag at once, so it appears on
            // the first visit only.
            if (TextUtils.isEmpty(isFirstEnter)) {
                showToast("点击右上角按钮进行报料哦!");
                mSharedPreferenceService.put("submit_is_first_enter", "submitEnter");
            }
        }

    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        // Style "2" keeps the base menus, since its send button sits in the footer; other styles
        // replace menu 1 with the edit menu.
        if (!TextUtils.equals(contributeListStyle, "2")) {
            actionBar.addMenu(MENU_EDIT, R.drawable.navbar_icon_edit_selector);
            actionBar.removeMenu(1);
        }
    }

    @Override
    public void onMenuClick(int mid, View v) {
        switch (mid) {
            case MENU_EDIT:
                if (!TextUtils.equals(contributeListStyle, "2")) {
                    onSubmitAction();
                } else {
                    ((HomeEvent) getActivity()).rightClick();
                }

                break;
            default:
                super.onMenuClick(mid, v);
                break;
        }
    }

    private void onSubmitAction() {
        // Login is demanded only when a user center exists and need_contribute_login is "1"; in
        // every other case the edit page opens directly.
        if (ConfigureUtils.isHasUserCenter() && TextUtils.equals("1", ConfigureUtils.getMultiValue(module_data, "attrs/need_contribute_login", ""))) {
            System.out.println("----- " + TextUtils.isEmpty(Variable.SETTING_USER_TOKEN));
            if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
                // With no token, this stored callback opens the edit page once login completes and
                // then calls clearLoginCallBack.
                Variable.LOGIIN_CALLBACK = new ILoginCallBack() {

                    @Override
                    public void loginCallBack(Context context) {
                        Go2Util.goTo(mContext, Go2Util.join(sign, "ContributeEdit", null), "", "", null);
                        clearLoginCallBack();
                    }
                };
                Go2Util.goLoginActivity(mContext, sign);
            } else {
                Go2Util.goTo(mContext, Go2Util.join(sign, "ContributeEdit", null), "", "", null);
            }

        } else {
            Go2Util.goTo(mContext, Go2Util.join(sign, "ContributeEdit", null), "", "", null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // loadTab is delayed 500 ms and runs only until the first successful list load. It is
        // called again on every onStart before that; tabs already in datas are not added again.
        if (!dataIsInView) {
            // Hides the failure layout while the delayed tab setup is pending.
            mLoadingFailureLayout.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadTab();
                }
            }, 500);
        }
        if (dataList != null) {
            dataList.reinit();
        }

    }

    @Override
    public void onResume() {

        // Keeps the last index whose title equals mineName; with datas [All, Mine, Local] mineSign
        // becomes 1, and with no match it keeps its previous value.
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).getTitle().equals(mineName)) {
                mineSign = i;
            }
        }
        // When logged out and login is required, the mine tab's list is hidden and a login prompt
        // whose button opens the login screen is shown.
        if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN) && TextUtils.equals("1", ConfigureUtils.getMultiValue(module_data, "attrs/need_contribute_login", ""))) {
            ListViewLayout listView = dataList.getSubView(mineSign);
            if (listView != null) {
                LinearLayout loginLayout = listView.getLoginLayout();
                // The prompt is shown only if it is currently gone, so repeated resumes do not
                // rebuild it.
                if (loginLayout != null && loginLayout.getVisibility() == View.GONE) {
                    listView.getListView().setVisibility(View.GONE);
                    listView.showLoginLayout(new ListViewLayout.ILogin() {
                        @Override
                        public void goLogin() {
                            Go2Util.goLoginActivity(mContext, sign);
                        }
                    });
                }
            }

        } else {
            // Reached when a token exists or login is not required.
            final ListViewLayout listView = dataList.getSubView(mineSign);
            if (listView != null) {
                final LinearLayout loginLayout = listView.getLoginLayout();
                // A visible prompt means the user has just logged in: the prompt is hidden and a
                // fresh adapter is installed before the refresh, posted to run after the current
                // message.
                if (loginLayout != null && loginLayout.getVisibility() == View.VISIBLE) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            loginLayout.setVisibility(View.GONE);
                            if ("30".equals(cssid)) {
                                myAdapter = new SubmitAdapter2(mContext, module_data.get("sign"), true);
                                listView.setAdapter(myAdapter);
                            } else {
                                adapter = new SubmitAdapter(mContext, module_data.get("sign"), true);
                                listView.setAdapter(adapter);
                            }

                            // Pull-to-load is disabled until the response decides it from the page
                            // size.
                            listView.getListView().setPullLoadEnable(false);
                            onLoadMore(listView, true);
                        }
                    });
                } else {
                    // Otherwise the content layout is shown and the mine tab is refreshed from
                    // offset 0.
                    listView.showContentLayout();
                    listView.getListView().setPullLoadEnable(false);
                    onLoadMore(listView, true);
                }
            }
        }
        // The base onResume runs last, after the mine tab has been updated.
        super.onResume();
    }

    private void setListener() {

        // Retry reruns loadTab, which rebuilds tabs from configuration and datas without
        // requesting the columns again.
        mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTab();
                mRequestLayout.setVisibility(View.VISIBLE);
                mLoadingFailureLayout.setVisibility(View.GONE);
            }
        });
        dataList.getViewPager().setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // Moves the tab indicator along with the scroll offset of the pager.
                dataList.getTagLayout().move(arg0, arg1);
            }

            @Override
            public void onPageSelected(int position) {
                if (tagList != null) {
                    // The position indexes datas, the list given to dataList.setTabs; the all and
                    // mine tabs load without changing sortId.
                    if (datas.get(position).getTitle().equals(mineName) || datas.get(position).getTitle().equals(allName)) {
                        dataList.getSubView(position).firstLoad();
                    } else {
                        // The tag is found by the title of the selected tab, since the all and
                        // mine tabs also occupy positions in datas.
                        for (SubmitTagBean tag : tagList) {
                            if (datas.get(position).getTitle().equals(tag.getName())) {
                                // A non-numeric data id throws NumberFormatException from this
                                // listener.
                                sortId = Integer.parseInt(tag.getDataId());
                                break;
                            }
                        }
                        dataList.getSubView(position).firstLoad();
                    }
                } else {
                    dataList.getSubView(position).firstLoad();
                }
                // Highlights the selected tab after its list has been asked to load.
                dataList.getTagLayout().updatePosition(position, true);
            }
        });
    }

    @Override
    public void onLoadMore(DataListView xListLayout, boolean isRefresh) {
        // Without an adapter nothing loads; onResume relies on this when the mine tab has none.
        DataListAdapter adapter = xListLayout.getAdapter();
        Log.d("app_factory", "adapter = " + adapter);
        if (adapter == null) {
            return;
        }
        int offset = 0;
        // Paging continues after the rows already shown: with 20 rows, load-more uses offset 20
        // and a refresh uses 0.
        if (isRefresh == false) {
            offset = adapter.getCount();
        }
        TabData tab = xListLayout.getTab();
        // Column mode (openColumn "1" and more than one tab): mine uses contribute_show_self with
        // token and user id, all uses contribute_show, and any other tab adds sort_id.
        if (TextUtils.equals("1", ConfigureUtils.getMultiValue(module_data, "attrs/openColumn", "1")) && datas.size() > 1) {
            if (!TextUtils.isEmpty(mineName) && mineName.equals(tab.getTitle())) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("access_token", Variable.SETTING_USER_TOKEN);
                map.put("user_id", Variable.SETTING_USER_ID);
                url = ConfigureUtils.getUrl(api_data, "contribute_show_self", map);
            } else if (!TextUtils.isEmpty(allName) && allName.equals(tab.getTitle())) {
                url = ConfigureUtils.getUrl(api_data, "contribute_show");
            } else {
                url = ConfigureUtils.getUrl(api_data, "contribute_show") + "&sort_id=" + sortId;
            }
        } else {
            // In single-column mode the mine and all URLs also require columnSet to name them;
            // otherwise the tab gets the sort_id URL.
            if (!TextUtils.isEmpty(columnSet) && columnSet.contains("mine") && mineName.equals(tab.getTitle())) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("access_token", Variable.SETTING_USER_TOKEN);
                map.put("user_id", Variable.SETTING_USER_ID);
                url = ConfigureUtils.getUrl(api_data, "contribute_show_self", map);
            } else if (!TextUtils.isEmpty(columnSet) && columnSet.contains("all") && allName.equals(tab.getTitle())) {
                url = ConfigureUtils.getUrl(api_data, "contribute_show");
            } else {
                url = ConfigureUtils.getUrl(api_data, "contribute_show") + "&sort_id=" + sortId;
            }
        }
        // E.g. a column tab with sortId 3 paging after 20 rows ends with "&sort_id=3&offset=20".
        url += "&offset=" + offset;
        // On a refresh of an empty list, a response cached under the same URL is shown first; with
        // density 2.0 the progress height is 60 * 2.0 = 120 pixels.
        if (isRefresh && xListLayout.getAdapter().isEmpty()) {
            DBListBean bean = Util.find(fdb, DBListBean.class, url);
            if (null != bean) {
                ArrayList<SubmitBean> newItems = SubmitJsonUtil.getSubmitList(bean.getData());
                if (null != newItems && newItems.size() != 0) {
                    adapter.clearData();
                    xListLayout.showRefreshProgress((int) (60 * Variable.DESITY));
                    xListLayout.setRefreshTime(bean.getSave_time());
                    adapter.appendData(newItems);
                    xListLayout.showData(false);
                }
            }
        }
        // Local layouts show only what is already loaded and make no request.
        if (!xListLayout.isLocal()) {
            mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
                @Override
                public void successResponse(String response) {
                    try {
                        // An invalid response returns here, but the finally block still marks data
                        // as shown and calls showData.
                        if (!ValidateHelper.isValidData(mActivity, response)) {
                            return;
                        }
                        if (isRefresh) {
                            // Only refresh responses, which use offset 0, are cached, under the
                            // same URL the cache lookup above uses.
                            Util.save(fdb, DBListBean.class, response, url);
                        }
                        ArrayList<SubmitBean> newItems = SubmitJsonUtil.getSubmitList(response);
                        // An empty page leaves the rows untouched; the no-more-data toast appears
                        // only when paging.
                        if (newItems.size() == 0) {
                            if (!isRefresh) {
                                CustomToast.showToast(mContext, "没有更多数据");
                            }
                        } else {
                            if (isRefresh) {
                                adapter.clearData();
                                xListLayout.updateRefreshTime();
                            }
                            adapter.appendData(newItems);

                        }

                        // Pull-to-load stays enabled only for a full page: 10 items enable it, 7
                        // disable it.
                        xListLayout.setPullLoadEnable(newItems.size() >= 10);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Setting this stops onStart from posting loadTab again.
                        dataIsInView = true;
                        xListLayout.showData(true);
                    }

                    // 需要判断当前返回的数据条数的值,如果是为0,则不再加载,并且提示用户
                }
            }, new DataRequestUtil.ErrorResponseListener() {
                @Override
                public void errorResponse(String error) {
                    // The failure view is shown only on the tab whose request failed.
                    xListLayout.showFailure();
                    ValidateHelper.showFailureError(mActivity, error);
                }
            });
        }
    }

    private void loadTabFromNet() {
        // The column response is cached under its URL after validation.
        String url = ConfigureUtils.getUrl(api_data, "contribute_column");
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) // 第1步: 在ase下获取contribute_column
            {
                try {
                    if (ValidateHelper.isValidData(mActivity, response)) {
                        Util.save(fdb, DBListBean.class, response, url);
                        // Each tag becomes a tab titled by its name and carrying the tag bean.
                        tagList = SubmitJsonUtil.getSubmitTag(response);

                        if (tagList != null && tagList.size() > 0) {
                            for (int i = 0; i < tagList.size(); i++) {
                                // Column tabs are appended to datas, which loadTab also fills;
                                // they reach the pager only through a later dataList.setTabs.
                                datas.add(new TabData(tagList.get(i).getName(), tagList.get(i)));

                                // Every pass sets sortId to the first tag's id, so it ends as that
                                // id; a non-numeric id throws inside the loop after the first tab
                                // was added, and the catch below stops the loop.
                                sortId = Integer.parseInt(tagList.get(0).getDataId());
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                // A failed column request only reports the error; the tabs then come from loadTab
                // alone.
                ValidateHelper.showFailureError(mActivity, error);
            }
        });

    }

    /**
     * Ordered tab list whose positions match the pager; titles identify the all and mine tabs.
     */
    private List<TabData> datas = new ArrayList<TabData>();

    /**
     * Linear title match that stops loadTab from adding the all or mine tab twice when it runs
     * again.
     */
    private boolean hasTab(String title) {
        for (TabData tab : datas) {
            if (tab.getTitle().equals(title)) {
                return true;
            }
        }
        return false;
    }

    public void loadTab() {
        if (!TextUtils.isEmpty(columnSet)) {
            // E.g. "all=All,mine=My" with module name "News" gives allName "AllNews" and mineName
            // "MyNews", each added as a tab with id "0".
            String[] strs = columnSet.split(",");
            for (String str : strs) {
                if (str.contains("all")) {
                    // Each matching entry needs "=" followed by a name, or [1] throws
                    // ArrayIndexOutOfBoundsException; an entry containing both words counts as
                    // "all".
                    String name = str.split("=")[1];
                    allName = name + module_data.get("name");
                    if (!hasTab(allName)) datas.add(new TabData(allName, "0"));
                } else if (str.contains("mine")) {
                    String name = str.split("=")[1];
                    mineName = name + module_data.get("name");
                    if (!hasTab(mineName)) datas.add(new TabData(mineName, "0"));
                }
            }
        } else {
            // Without columnSet the names come from string resources and both tabs are added, all
            // before mine.
            allName = mContext.getString(R.string.all_submit) + module_data.get("name");
            mineName = mContext.getString(R.string.my_contribute) + module_data.get("name");
            if (!hasTab(allName)) datas.add(new TabData(allName, "0"));
            if (!hasTab(mineName)) datas.add(new TabData(mineName, "0"));
        }


        // Hands the whole list to the pager, including any column tabs loadTabFromNet has appended
        // so far.
        dataList.setTabs(datas);
        dataList.setName(allName, mineName);
        if (adapter != null) {
            adapter.setName(allName, mineName);
        }
        dataList.show(false);
        // The index switch is delayed 500 ms, after the pager has been shown.
        if (!TextUtils.isEmpty(index)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dataList.getTagLayout().setCurrentIndex(1);
                }
            }, 500);
        }
        // Hides the loading and failure layouts once the tabs are shown.
        mRequestLayout.setVisibility(View.GONE);
        mLoadingFailureLayout.setVisibility(View.GONE);
    }
}
