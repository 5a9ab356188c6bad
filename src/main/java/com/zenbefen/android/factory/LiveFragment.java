/*
 * Shows a paged list of live items, optionally split into column tabs, for one configured module.
 * The tag list of columns comes first from the local cache and then from the network. Each tab's
 * pages are fetched in onLoadMore, which is called through the listener registered in
 * getContentView. getContentView must run before loadTab or tab_handler, since it creates
 * dataView. Tags and first pages are both cached in fdb under their request URL, so cached content
 * shows before network results replace it.
 */
package com.zenbefen.android.factory;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenbefen.android.factory.adapter.DataListAdapter;
import com.zenbefen.android.factory.base.BaseSimpleFragment;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.bean.LiveBean;
import com.zenbefen.android.factory.bean.TabData;
import com.zenbefen.android.factory.bean.TagBean;
import com.zenbefen.android.factory.interfaces.BaseDataList;
import com.zenbefen.android.factory.interfaces.DataListView;
import com.zenbefen.android.factory.interfaces.DataLoadListener;
import com.zenbefen.android.factory.parse.LiveJsonParse;
import com.zenbefen.android.factory.style.LiveDataList;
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

public class LiveFragment extends BaseSimpleFragment implements DataLoadListener {
    private BaseDataList dataView;
    private ArrayList<TagBean> tag_list;
    /**
     * Set only in onLoadMore's success handler; until then each onStart schedules loadTab again.
     */
    private boolean dataIsInView;//判断数据view是否加载
    @Override
    protected View getContentView(LayoutInflater inflater) {
        RelativeLayout mContentView = (RelativeLayout) inflater.inflate(R.layout.main_layout, null);
        initBaseViews(mContentView);

        // The openColumn flag decides whether the list shows column tabs; the same flag gates
        // setTabs in loadTab and tab_handler.
        dataView = new LiveDataList(mContext,module_data,actionBar,ConvertUtils.toBoolean(ConfigureUtils.getMultiValue(module_data, "attrs/openColumn", "")));
        dataView.setDataLoadListener(this);
        // Inserted at index 0 so it lies beneath the children already in the inflated layout.
        mContentView.addView(dataView.getView(),0);
        mContentView.setBackgroundColor(ConfigureUtils.getMultiColor(module_data,"attrs/listBackground","#ffffff"));

        return mContentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if(!dataIsInView){
            // The Handler binds to the calling thread, so loadTab runs on it 500 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadTab();
                }
            },500);
        }
    }

    @Override
    public void onLoadMore(final DataListView xListLayout, final boolean isRefresh) {
        final DataListAdapter adapter = xListLayout.getAdapter();

        // A refresh always starts at offset 0; paging continues from the count already shown, e.g.
        // 20 items loaded gives offset=20.
        int offset = 0;
        String params = "";
        if (!isRefresh) {
            offset = adapter.getCount();
        }

        TabData tab = xListLayout.getTab();
        // A tab titled "NO" requests the whole channel; any other tab must carry a TagBean, whose
        // id filters by node_id.
        if(!"NO".equals(tab.getTitle())){
            TagBean tagBean = (TagBean) tab.getTag();
            params += "&node_id=" + tagBean.getId();
        }

        final String url = ConfigureUtils.getUrl(api_data, "channel") + "&count=" + Variable.DEFAULT_COUNT + "&offset=" + offset + params;

        // The cache key is the full URL and only offset-0 responses are saved, so the first open
        // of a tab shows the cached first page and its save time at once, while the request below
        // still runs.
        if (isRefresh && xListLayout.getAdapter().isEmpty()) {
            DBListBean list = Util.find(fdb, DBListBean.class, url);
            if (list != null) {
                ArrayList<LiveBean> list_live = LiveJsonParse.getLiveData(list.getData());
                adapter.clearData();
                xListLayout.setRefreshTime(list.getSave_time());
                adapter.appendData(list_live);
                xListLayout.showData(false);
            }
        }

        // A local list skips the network and keeps only what the cache supplied.
        if (!xListLayout.isLocal()) {
            mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

                @Override
                public void successResponse(String responseInfo) {
                    try {
                        if (!ValidateHelper.isValidData(mActivity, responseInfo)) {
                            dataIsInView = true;
                            xListLayout.showData(true);
                            return;
                        }
                        // Only first pages are stored, which matches the cache lookup above.
                        if (isRefresh) {
                            Util.save(fdb, DBListBean.class, responseInfo, url);
                        }
                        ArrayList<LiveBean> list_live = LiveJsonParse.getLiveData(responseInfo);
                        // An empty page ends paging; even on refresh it does not clear the
                        // adapter, so old items stay visible.
                        if (list_live.size() == 0) {
                            if (!isRefresh) {
                                CustomToast.showToast(mContext, "没有更多数据");
                            }
                        } else {
                            if (isRefresh) {
                                adapter.clearData();
                                xListLayout.updateRefreshTime();
                            }
                            adapter.appendData(list_live);
                        }
                        // Paging stays enabled only after a full page: with a page size of 20, 20
                        // items enable it and 12 disable it.
                        xListLayout.setPullLoadEnable(list_live.size() >= Variable.DEFAULT_COUNT);
                    }catch (Exception e){
                    }finally {
                        // Runs after a parse exception too, so the list always leaves its loading
                        // state once a response arrives.
                        dataIsInView = true;
                        xListLayout.showData(true);
                    }
                }
            }, new DataRequestUtil.ErrorResponseListener() {

                @Override
                public void errorResponse(String message) {
                    xListLayout.showFailure();
                    // The toast appears only when the device reports a connection; offline, the
                    // failure view alone is shown.
                    if (Util.isConnected()) {
                        showToast(R.string.error_connection);
                    }
                }
            });
        }

    }

    /**
     * Loads the column tags and shows the list, first from cache and then from the network through
     * tab_handler.
     */
    public void loadTab() {
        String url = ConfigureUtils.getUrl(api_data, "channel_node");
        // A cached tag list gives an immediate display and hides the loading and failure layouts.
        DBListBean tabDB = Util.find(fdb, DBListBean.class, url);
        if (tabDB != null) {
            try {
                tag_list = JsonUtil.getTagBeanList(tabDB.getData());
                if (ConvertUtils.toBoolean(ConfigureUtils.getMultiValue(module_data, "attrs/openColumn", "")) && tag_list != null && tag_list.size() > 0) {
                    List<TabData> list = new ArrayList<TabData>();
                    for (int i = 0; i < tag_list.size(); i++) {
                        list.add(new TabData(tag_list.get(i).getName(), tag_list.get(i)));
                    }
                    dataView.setTabs(list);
                }
                dataView.show(true);
            } catch (Exception e) {
            }finally {
                mRequestLayout.setVisibility(View.GONE);
                mLoadingFailureLayout.setVisibility(View.GONE);
            }
        }
        // Fresh tags are always requested, even after a cache hit; the result arrives in
        // tab_handler.
        loadData(url, tab_handler, 0);
    }

    /**
     * Receives loadData's results: message 0 carries the tag JSON in obj, while message 1 falls
     * back on whatever tag_list already holds.
     */
    Handler tab_handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        tag_list = JsonUtil.getTagBeanList(msg.obj.toString());
                        // The early return still runs finally, so the request and failure layouts
                        // are hidden even with no tags.
                        if (tag_list == null || tag_list.size() == 0) {
                            showToast("无栏目数据");
                            return false;
                        }
                        if (ConvertUtils.toBoolean(ConfigureUtils.getMultiValue(module_data, "attrs/openColumn", ""))) {
                            List<TabData> list = new ArrayList<TabData>();
                            for (int i = 0; i < tag_list.size(); i++) {
                                list.add(new TabData(tag_list.get(i).getName(), tag_list.get(i)));
                            }
                            dataView.setTabs(list);
                        }
                        dataView.show(false);
                    } catch (Exception e) {
                    }finally {
                        mRequestLayout.setVisibility(View.GONE);
                        mLoadingFailureLayout.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    // The failure layout shows only if no tags were loaded earlier, e.g. from the
                    // cache in loadTab; otherwise the existing list is shown.
                    if (tag_list == null || tag_list.size() == 0) {
                        mLoadingFailureLayout.setVisibility(View.VISIBLE);
                    }else{
                        dataView.show(false);
                    }
                    break;
            }
            return false;
        }
    });
}
