/*
 * Shows sign-up entries in a SignUpDataList with two tabs, "全部" and "我的". getContentView builds
 * the view and registers this fragment as the data-load listener. Until data has been displayed
 * once, onStart calls loadTab after a 500 ms delay. onLoadMore builds a paged URL, puts cached
 * rows on screen for a first refresh, and requests fresh rows. onResume switches between a login
 * prompt and the list depending on whether Variable.SETTING_USER_TOKEN is empty. The mapping
 * object tells item views which SignUpBean fields fill each display slot.
 */
package com.zenbefen.android.factory;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenbefen.android.factory.adapter.DataListAdapter;
import com.zenbefen.android.factory.base.BaseSimpleFragment;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.bean.SignUpBean;
import com.zenbefen.android.factory.bean.TabData;
import com.zenbefen.android.factory.bean.ViewDataMapping;
import com.zenbefen.android.factory.interfaces.DataListView;
import com.zenbefen.android.factory.interfaces.DataLoadListener;
import com.zenbefen.android.factory.interfaces.ModuleBackEvent;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.SignUpJsonUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.ListViewLayout;
import com.zenbefen.android.factory.views.viewstyle.item.ItemView;
import com.zenbefen.android.factory.viewstyle.SignUpDataList;
import com.zenbefen.android.factory.viewstyle.item.SignUpItemView;
import com.zenbefen.android.factory.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;

public class SignUpFragment extends BaseSimpleFragment implements DataLoadListener, ModuleBackEvent {

    /**
     * Created in getContentView. back, onResume and loadTab dereference it without a null check,
     * so they rely on the content view having been built.
     */
    private SignUpDataList dataView;
    /**
     * Becomes true only in the finally block of a network success callback. Until then every
     * onStart schedules loadTab again, and a network error leaves it false.
     */
    private boolean dataIsInView = false;//page的view当前下是否显示

    /**
     * Maps generic display slots onto SignUpBean fields: type comes from process and brief comes
     * from prize. Every method casts its argument, so an object of another type throws
     * ClassCastException.
     */
    private ViewDataMapping mapping = new ViewDataMapping() {

        @Override
        public String getTitle(Object obj) {
            SignUpBean bean = (SignUpBean) obj;
            return bean.getTitle();
        }

        @Override
        public String getOutlink(Object obj) {
            SignUpBean bean = (SignUpBean) obj;
            return bean.getUrl();
        }

        @Override
        public String getLogo(Object obj) {
            SignUpBean bean = (SignUpBean) obj;
            return bean.getIndexpic();
        }

        @Override
        public String getType(Object obj) {
            SignUpBean bean = (SignUpBean) obj;
            return bean.getProcess();
        }

        @Override
        public String getBrief(Object obj) {
            SignUpBean bean = (SignUpBean) obj;
            return bean.getPrize();
        }
    };

    /**
     * Rebuilt on each onLoadMore call. It is also the key under which a refreshed page is looked
     * up in, and saved to, the local cache.
     */
    private String url = "";

    @Override
    public void back() {
        // The back press is passed on only when the data view reports isNonLeftView; otherwise
        // this method does nothing with it.
        if (dataView.isNonLeftView()) {
            super.back();
        }
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        RelativeLayout mContentView = (RelativeLayout) inflater.inflate(R.layout.main_layout, null);
        mContentView.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "globalBackground",
                "#ffffff"));
        mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
        mLoadingFailureLayout = (LinearLayout) mContentView.findViewById(R.id.loading_failure_layout);
        dataView = new SignUpDataList(mContext, R.layout.default_tag_pager_layout, module_data, actionBar);
        dataView.setMapping(mapping, fdb);
        dataView.setDataLoadListener(this);
        dataView.getTagLayout().setShowType(1);

        // openColumn defaults to "1" (on). When it is off, the spacer is hidden, and onLoadMore
        // uses the "list" endpoint no matter which tab is active.
        if (!ConvertUtils.toBoolean(ConfigureUtils.getMultiValue(module_data, "attrs/openColumn", "1"))) {
            mContentView.findViewById(R.id.space).setVisibility(View.GONE);
        }

        // Index 0 draws the data view first in the RelativeLayout, so the request and failure
        // layouts from the XML lie above it.
        mContentView.addView(dataView.getView(), 0);
        setListener();
        return mContentView;
    }

    @Override
    protected boolean isBelowActionBar() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void setListener() {
        mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // loadTab hides both status layouts, then the next two lines show the request
                // layout again and keep the failure one hidden, so the request view stays up after
                // a retry tap.
                loadTab();
                mRequestLayout.setVisibility(View.VISIBLE);
                mLoadingFailureLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The 500 ms delay posts loadTab on a Handler for this thread. The failure layout is
        // hidden first so it does not show while waiting.
        if (!dataIsInView) {
            mLoadingFailureLayout.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    loadTab();
                }
            }, 500);
        }
        if (dataView != null) {
            // reinit runs on every start, whether or not tabs are reloaded.
            dataView.reinit();
        }
    }

    @Override
    public void onResume() {
        // A token is present. If the login prompt is still showing, the list is rebuilt on the
        // next loop turn: hide the prompt, set a fresh adapter of SignUpItemView, turn off
        // pull-load and force a refresh.
        if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
            final ListViewLayout listView = dataView.getSubView();
            if (listView != null) {
                final LinearLayout loginLayout = listView.getLoginLayout();
                if (loginLayout != null && loginLayout.getVisibility() == View.VISIBLE) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            loginLayout.setVisibility(View.GONE);
                            listView.setAdapter(new DataListAdapter(new DataListAdapter.ItemViewCallBack() {
                                @Override
                                public ItemView getItemView() {
                                    SignUpItemView mItemView = new SignUpItemView(mContext, 1);
                                    mItemView.init(mapping, module_data);
                                    return mItemView;
                                }
                            }));
                            listView.setEmptyText("无相关数据");
                            listView.getListView().setPullLoadEnable(false);
                            onLoadMore(listView, true);
                        }
                    });
                }
            }
        } else {
            // No token. The login prompt is shown only when it is currently hidden, so repeated
            // resumes do not rebuild it; its button opens the login activity.
            final ListViewLayout listView = dataView.getSubView();
            if (listView != null) {
                LinearLayout loginLayout = listView.getLoginLayout();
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
        }
        super.onResume();
    }

    @Override
    public void onLoadMore(final DataListView xListLayout, final boolean isRefresh) {
        final DataListAdapter adapter = xListLayout.getAdapter(); //此处不需要类型转换，这样方便外面调用时自定义adapter
        Log.d("app_factory", "adapter = " + adapter);
        // With no adapter nothing is requested and the list is left unchanged.
        if (adapter != null) {
            // Example: a refresh uses offset 0; loading more while 20 rows are shown uses offset
            // 20. The URL then ends in "&count=20&offset=20".
            final int offset = isRefresh ? 0 : adapter.getCount();
            TabData tab = xListLayout.getTab();
            if (!ConvertUtils.toBoolean(ConfigureUtils.getMultiValue(module_data, "attrs/openColumn", "1"))) {
                url = ConfigureUtils.getUrl(api_data, "list") + "&count=20";
            } else {
                // With columns on, the "全部" tab reads the "list" endpoint and any other tab, here
                // "我的", reads "feedback_list".
                if ("全部".equals(tab.getTitle())) {
                    url = ConfigureUtils.getUrl(api_data, "list") + "&count=20";
                } else {
                    url = ConfigureUtils.getUrl(api_data, "feedback_list") + "&count=20";
                    Log.d("app_factory", "url = " + url);
                }
            }
            url += "&offset=" + offset;
            // The cache is read only when refreshing an empty list. The key is the full URL with
            // offset 0, so cached rows appear before the network answer.
            if (isRefresh && xListLayout.getAdapter().isEmpty()) {
                DBListBean dbListBean = (DBListBean) Util.find(fdb, DBListBean.class, url);
                if (dbListBean != null) {
                    ArrayList<SignUpBean> newItems = (ArrayList<SignUpBean>) SignUpJsonUtil.getRegisterData(dbListBean.getData());
                    adapter.clearData();
                    // The progress height is 60 times Variable.DESITY, cast to int; with a value
                    // of 2.0 that is 120.
                    xListLayout.showRefreshProgress((int) (60 * Variable.DESITY));
                    xListLayout.setRefreshTime(dbListBean.getSave_time());
                    adapter.appendData(newItems);
                    xListLayout.showData(false);
                }
            }
            // For a local layout the network step is skipped, so only cached rows, if any, are
            // shown.
            if (!xListLayout.isLocal()) {
                mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
                            @Override
                            public void successResponse(String response) {
                                try {
                                    // For invalid data a refresh empties the list, paging is
                                    // turned off and the method returns. The finally block still
                                    // runs, so the view is shown and dataIsInView is set.
                                    if (!ValidateHelper.isValidData(mActivity, response)) {
                                        if (isRefresh) {
                                            adapter.clearData();
                                        }
                                        xListLayout.setPullLoadEnable(false);
                                        return;
                                    }
                                    // Only refresh responses are cached, under the offset-0 URL
                                    // that the cache lookup above uses.
                                    if (isRefresh) {
                                        Util.save(fdb, DBListBean.class, response, url);
                                    }

                                    ArrayList<SignUpBean> newItems = (ArrayList<SignUpBean>) SignUpJsonUtil.getRegisterData(response);
                                    // An empty page gives a "没有更多数据" toast only when loading more.
                                    // An empty refresh keeps whatever rows are already shown,
                                    // cached ones included.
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
                                    // Pull-load stays on only after a full page. For example, 13
                                    // rows turn it off because another page cannot exist.
                                    xListLayout.setPullLoadEnable(newItems.size() >= 20);
                                } catch (Exception e) {
                                    // the finally block shows the data view
                                } finally {
                                    dataIsInView = true; // 显示视图
                                    xListLayout.showData(true);
                                }
                            }
                        },
                        new DataRequestUtil.ErrorResponseListener() {
                            @Override
                            public void errorResponse(String error) {
                                // The failure layout is shown and dataIsInView stays false, so the
                                // next onStart tries loadTab again.
                                xListLayout.showFailure();
                                ValidateHelper.showFailureError(mActivity, error);
                            }
                        });
            }
        }
    }

    /**
     * Both tabs share the value "0", so onLoadMore tells them apart only by title. Setting the
     * tabs and showing the view precedes hiding both status layouts.
     */
    public void loadTab() {
        List<TabData> tabDatas = new ArrayList<>();
        tabDatas.add(new TabData("全部", "0"));
        tabDatas.add(new TabData("我的", "0"));

        dataView.setTabs(tabDatas);
        dataView.show(false);
        mRequestLayout.setVisibility(View.GONE);
        mLoadingFailureLayout.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dataView != null) {
            // Called only when getContentView has created the data view.
            dataView.destory();
        }
    }
}
