/*
 * Loads a list of video columns (tags), turns them into tabs when the openColumn setting is on,
 * and pages each tab's videos into a Vod5DataList view. Both loadTab and onLoadMore first show any
 * response cached in fdb under the request URL, then request fresh data and save it. onStart
 * triggers loadTab after a 500 ms delay until a list request has succeeded, and tapping the
 * failure layout retries loadTab. tag_list is shared: loadTab fills it and getTagIds reads it to
 * build the fid filter for the "NO" tab.
 */
package com.zenbefen.android.factory;

import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenbefen.android.factory.adapter.DataListAdapter;
import com.zenbefen.android.factory.base.BaseSimpleFragment;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.bean.TabData;
import com.zenbefen.android.factory.bean.TagBean;
import com.zenbefen.android.factory.bean.VodBean;
import com.zenbefen.android.factory.interfaces.BaseDataList;
import com.zenbefen.android.factory.interfaces.DataListView;
import com.zenbefen.android.factory.interfaces.DataLoadListener;
import com.zenbefen.android.factory.interfaces.ModuleBackEvent;
import com.zenbefen.android.factory.parse.VodJsonParse;
import com.zenbefen.android.factory.style.Vod5DataList;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.JsonUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;

public class VodTypeFiveFragment extends BaseSimpleFragment implements DataLoadListener, ModuleBackEvent {
    /**
     * Set in onLoadMore's finally after any success callback, even when the data is invalid or
     * parsing throws; until then every onStart schedules another loadTab.
     */
    private boolean dataIsInView = false;

    private ArrayList<TagBean> tag_list;
    private BaseDataList dataView;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dataView != null) {
            dataView.destory();
        }
    }

    /**
     * Joins every tag id with commas and drops the trailing one; e.g. ids 3, 8, 12 give "3,8,12",
     * and a null or empty list gives "".
     */
    public String getTagIds() {
        StringBuilder formIds = new StringBuilder();
        if (tag_list != null) {

            for (int i = 0; i < tag_list.size(); i++) {
                formIds.append(tag_list.get(i).getId() + ",");
            }
        }
        if (formIds.length() > 0) {
            formIds.deleteCharAt(formIds.length() - 1);
        }
        return formIds.toString();
    }

    @Override
    protected boolean isBelowActionBar() {
        return false;
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {

        RelativeLayout mContentView = (RelativeLayout) inflater.inflate(R.layout.main_layout, null);
        mContentView.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "globalBackground", ""));
        mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
        mLoadingFailureLayout = (LinearLayout) mContentView.findViewById(R.id.loading_failure_layout);

        // The same openColumn value decides both the constructor flag and whether the tab bar is
        // enabled.
        dataView = new Vod5DataList(mContext, module_data, actionBar, ConvertUtils.toBoolean(ConfigureUtils.getMultiValue(module_data, "attrs/openColumn", "")));
        dataView.setDataLoadListener(this);
        dataView.enableTabBar(ConvertUtils.toBoolean(ConfigureUtils.getMultiValue(module_data, "attrs/openColumn", "")));
        dataView.getView().setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/listBackground", ""));

        // Inserted at index 0 so the list is drawn beneath the request and failure layouts already
        // in the RelativeLayout.
        mContentView.addView(dataView.getView(), 0);

        setListener();

        return mContentView;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (!dataIsInView) {
            mLoadingFailureLayout.setVisibility(View.GONE);
            // The Handler is created in onStart, so loadTab runs on the thread that calls onStart.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadTab();
                }
            }, 500);
        }

        if (dataView != null) {
            // Runs on every start, whether or not a reload was scheduled.
            dataView.reinit();
        }
    }

    private void setListener() {
        mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry reloads the columns and swaps the failure view for the loading view.
                loadTab();
                mRequestLayout.setVisibility(View.VISIBLE);
                mLoadingFailureLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onLoadMore(final DataListView xListLayout, final boolean isRefresh) {

        final DataListAdapter adapter = xListLayout.getAdapter();
        int offset = 0;
        String taguid = "";

        // A refresh starts at offset 0; load-more continues from the number of rows the adapter
        // already holds.
        if (isRefresh) {
            offset = 0;
        } else {
            offset = adapter.getCount();
        }

        TabData tad = xListLayout.getTab();

        // A tab titled "NO" queries all columns at once through getTagIds, e.g. "&fid=3,8,12"; any
        // other tab uses the id of its own TagBean.
        if ("NO".equals(tad.getTitle())) {
            taguid += "&fid=" + getTagIds();
        } else {
            taguid += "&fid=" + ((TagBean) tad.getTag()).getId();
        }

        // The URL, offset included, is also the cache key used by Util.find and Util.save.
        final String url = ConfigureUtils.getUrl(api_data, "sub_column") + "&count=" + Variable.DEFAULT_COUNT + "&offset=" + offset + taguid;

        // The cached page is shown only when refreshing an empty tab, so the tab is not blank
        // while the network request runs.
        if (isRefresh && xListLayout.getAdapter().isEmpty()) {
            DBListBean dbListBean = (DBListBean) Util.find(fdb, DBListBean.class, url);
            if (dbListBean != null) {
                ArrayList<VodBean> cacheList = VodJsonParse.getVodList(dbListBean.getData());

                adapter.clearData();
                xListLayout.showRefreshProgress((int) (60 * Variable.DESITY));
                xListLayout.setRefreshTime(dbListBean.getSave_time());
                adapter.appendData(cacheList);
                xListLayout.showData(false);

            }
        }

        // Local tabs stop here and never reach the network.
        if (!xListLayout.isLocal()) {
            mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

                @Override
                public void successResponse(String result) {
                    try {
                        // Returning early still runs the finally block, so the list is shown and
                        // dataIsInView is set.
                        if (!ValidateHelper.isValidData(mActivity, result)) {
                            return;
                        }
                        if (isRefresh) {
                            // Only first pages are saved, matching the refresh-only cache lookup
                            // above.
                            Util.save(fdb, DBListBean.class, result, url);
                        }
                        ArrayList<VodBean> items = VodJsonParse.getVodList(result);
                        // An empty load-more page shows a toast; an empty refresh keeps the rows
                        // already shown, cached ones included.
                        if (items.size() == 0) {
                            if (!isRefresh) {
                                CustomToast.showToast(mContext, "没有更多数据");
                            }
                        } else {
                            if (isRefresh) {
                                adapter.clearData();
                                xListLayout.updateRefreshTime();
                            }
                            adapter.appendData(items);
                        }
                        // Load-more stays on only when a full page of Variable.DEFAULT_COUNT items
                        // arrived.
                        xListLayout.setPullLoadEnable(items.size() >= Variable.DEFAULT_COUNT);
                    } catch (Exception e) {
                    } finally {
                        dataIsInView = true;
                        // The finally block shows the list even after a swallowed parse exception.
                        xListLayout.showData(true);
                    }

                }
            }, new DataRequestUtil.ErrorResponseListener() {

                @Override
                public void errorResponse(String error) {
                    xListLayout.showFailure();
                    ValidateHelper.showFailureError(mActivity, error);
                }
            });

        }
    }

    @Override
    public void back() {
    }

    public void loadTab() {
        final String url = ConfigureUtils.getUrl(api_data, "ccolumn");

        Log.d("app_factory", "url = " + url);
        // A cached column list is displayed at once with show(true) and hides both status layouts;
        // the network request below runs regardless.
        DBListBean db = (DBListBean) Util.find(fdb, DBListBean.class, url);
        if (db != null) {
            try {
                tag_list = JsonUtil.getTagBeanList(db.getData());
                // Tabs are built only when openColumn is on and the list is non-empty; show(true)
                // is called either way.
                if (ConvertUtils.toBoolean(ConfigureUtils.getMultiValue(module_data, "attrs/openColumn", "")) && tag_list != null && tag_list.size() > 0) {
                    List<TabData> tabs = new ArrayList<>();
                    for (int i = 0; i < tag_list.size(); i++) {
                        TabData tabData = new TabData(tag_list.get(i).getName(), tag_list.get(i));
                        tabs.add(tabData);
                    }
                    dataView.setTabs(tabs);
                }
                dataView.show(true);
            } catch (Exception e) {
            } finally {
                mRequestLayout.setVisibility(View.GONE);
                mLoadingFailureLayout.setVisibility(View.GONE);
            }
        }

        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

            @Override
            public void successResponse(String result) {
                try {
                    if (!ValidateHelper.isValidData(mActivity, result)) {
                        return;
                    }
                    // The response is saved before it is parsed, once it passes
                    // ValidateHelper.isValidData.
                    Util.save(fdb, DBListBean.class, result, url);

                    tag_list = JsonUtil.getTagBeanList(result);
                    // With no columns the method returns without calling show, though finally
                    // still hides both status layouts.
                    if (tag_list == null || tag_list.size() == 0) {
                        CustomToast.showToast(mContext, "无栏目数据");
                        return;
                    }
                    if (ConvertUtils.toBoolean(ConfigureUtils.getMultiValue(module_data, "attrs/openColumn", ""))) {
                        List<TabData> tabs = new ArrayList<>();
                        for (int i = 0; i < tag_list.size(); i++) {
                            TabData tabData = new TabData(tag_list.get(i).getName(), tag_list.get(i));
                            tabs.add(tabData);
                        }
                        dataView.setTabs(tabs);
                    }
                    // The network path passes false to show, the cache path true.
                    dataView.show(false);

                } catch (Exception e) {
                    e.printStackTrace();

                } finally {
                    mRequestLayout.setVisibility(View.GONE);
                    mLoadingFailureLayout.setVisibility(View.GONE);
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {


            @Override
            public void errorResponse(String error) {
                ValidateHelper.showFailureError(mActivity, error);

                mRequestLayout.setVisibility(View.GONE);
                // The failure layout appears only if no column list was loaded earlier; otherwise
                // the existing tabs are shown again.
                if (tag_list == null || tag_list.size() == 0) {
                    mLoadingFailureLayout.setVisibility(View.VISIBLE);
                } else {
                    dataView.show(false);
                }
            }
        });
    }
}
