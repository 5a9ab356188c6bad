/*
 * Shows a message center that lists the user's messages in pages fetched from the system_message
 * endpoint, using an offset and a page size of DETAULT_COUNT. The first refresh of an empty list
 * shows the response cached in fdb under the same URL, then replaces it with the network result.
 * Each later page is appended, and pull-to-load stays on only while full pages arrive. An action
 * bar item marks every loaded message as read once and stores that in shared preferences, so the
 * item keeps its greyed color across launches.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.adapter.MessageAdapter;
import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.bean.UserMessageBean;
import com.zenbefen.android.factory.file.SharedPreferenceService;
import com.zenbefen.android.factory.interfaces.DataListView;
import com.zenbefen.android.factory.interfaces.DataLoadListener;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.ReadedUtil;
import com.zenbefen.android.factory.util.UserJsonUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.ListViewLayout;
import com.zenbefen.android.factory.widget.CustomToast;

import java.util.ArrayList;

/**
 * 消息中心
 *
 */
public class MessageActivity extends BaseSimpleActivity implements DataLoadListener {

    /**
     * Page size: sent as the count parameter and compared with each page's length to decide
     * whether more pages may exist.
     */
    public static final int DETAULT_COUNT = 10;
    /**
     * Menu id given to actionBar.addMenu and matched in onMenuClick to find the read-all item.
     */
    public static final int READALLMID = 103;
    private ListViewLayout listViewLayout;
    /**
     * The same list instance is handed to MessageAdapter, and the read-all action walks it to mark
     * each loaded message.
     */
    private ArrayList<UserMessageBean> mMsgList = new ArrayList<>();
    private MessageAdapter adapter;
    /**
     * Becomes true once cached or network data is shown, so onStart starts the automatic first
     * load only until then.
     */
    private boolean dataIsInView = false;
    private TextView readAll;
    private LinearLayout mContentView;


    @Override
    @SuppressLint("InflateParams")
    protected void onCreate(Bundle savedInstanceState) {
        // initActionBar, which the base calls from onCreate, reads it before the base assigns it
        mSharedPreferenceService = SharedPreferenceService.getInstance(this);
        super.onCreate(savedInstanceState);
        mContentView = (LinearLayout) getLayoutInflater().inflate(R.layout.message_list, null);
        setContentView(mContentView);
        // initView adds the list into mContentView, so it must run after the inflate above.
        initView();
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        actionBar.setTitle("消息中心");
        readAll = new TextView(mContext);
        readAll.setTextSize(Variable.DESITY * 6);
        readAll.setText("全部已读");
        readAll.setGravity(Gravity.CENTER);
        readAll.setPadding(0, 0, (int) (10 * Variable.DESITY), 0);
        readAll.setVisibility(View.GONE);
        // READALL defaults to true, meaning read-all has not been used yet; once it is false, the
        // item is drawn in the clicked color.
        if (mSharedPreferenceService.get("READALL", true)) {
            readAll.setTextColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "moduleNavTitleColor", "#ffffff"));
        } else {
            readAll.setTextColor(getResources().getColor(R.color.list_item_after_click));
        }
        actionBar.addMenu(READALLMID, readAll);
    }

    @Override
    public void onMenuClick(int mid, View v) {
        super.onMenuClick(mid, v);
        switch (mid) {
            case READALLMID:
                // Acts only while READALL is true, so after the first use later taps do nothing,
                // even for messages loaded afterwards.
                if (mSharedPreferenceService.get("READALL", true)) {
                    // 全部已读
                    new Handler().post(new Runnable() {

                        @Override
                        public void run() {
                            if (mMsgList != null && mMsgList.size() > 0) {
                                for (UserMessageBean mUserMessageBean : mMsgList) {
                                    // Records the message id as read in fdb under the usermessage
                                    // key, then notifies the adapter so its rows can redraw.
                                    ReadedUtil.saveReaded(fdb, "usermessage", mUserMessageBean.getId());
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            readAll.setTextColor(getResources().getColor(R.color.list_item_after_click));
                            mSharedPreferenceService.put("READALL", false);
                        }
                    });
                }
                break;
        }
    }

    private void initView() {
        listViewLayout = new ListViewLayout(mContext, null, Util.toDip(0), Util.toDip(10));
        listViewLayout.setListLoadCall(this);
        // The adapter receives mMsgList, which onLoadMore fills through clearData and appendData.
        adapter = new MessageAdapter(mContext, fdb, mMsgList, sign);
        listViewLayout.setAdapter(adapter);
        listViewLayout.setEmptyText("您暂时没有新的消息");
        listViewLayout.setEmptyTextColor("#999999");
        listViewLayout.setBackgroundColor(Color.TRANSPARENT);
        listViewLayout.setEmptyHeadImage(R.drawable.submit_icon_null_2x);//没有数据的时候,显示的图片
        // Pull-to-load starts enabled; onLoadMore turns it off when a page comes back empty or
        // shorter than DETAULT_COUNT.
        listViewLayout.getListView().setPullLoadEnable(true);
        listViewLayout.getListView().setDividerHeight(0);
        mContentView.addView(listViewLayout);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!dataIsInView) {
            // Waits 500 ms, then runs a refresh (offset 0) through the same path as a
            // pull-to-refresh.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    onLoadMore(listViewLayout, true);
                }
            }, 500);
        }

        if (mContentView != null) {
            ConfigureUtils.addIngoreView(mContentView);
        }
    }

    @Override
    public void onLoadMore(final DataListView xListLayout, final boolean isRefresh) {
        final MessageAdapter adapter = (MessageAdapter) xListLayout.getAdapter();
        int offset = 0;
        if (!isRefresh) {
            // When loading more, the offset is the number of rows already shown: with 20 rows it
            // requests offset=20&count=10.
            offset = adapter.getCount();
        }
        // The full URL, including offset and count, also serves as the cache key in fdb.
        final String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "userInfo/system_message") + "&offset=" + offset + "&count=" + DETAULT_COUNT;
        // The cache is read only for a refresh of an empty list, so it never replaces rows already
        // on screen.
        if (isRefresh && adapter.getCount() == 0) {
            //如果是刷新且没有数据的时候,读取缓存,有则显示
            DBListBean info = (DBListBean) Util.find(fdb, DBListBean.class, url);
            if (info != null) {
                ArrayList<UserMessageBean> messageList = null;
                try {
                    messageList = UserJsonUtil.getMessageList(fdb, info.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //清空列表原有数据
                adapter.clearData();
                adapter.appendData(messageList);
                xListLayout.setRefreshTime(info.getSave_time());
                xListLayout.showData(true);
                dataIsInView = true;
                // Keeps the refresh indicator visible over the cached rows while the network
                // request below is still running.
                listViewLayout.getListView().showRefreshProgress((int) (60 * Variable.DESITY));
            }
        }

        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

            @Override
            public void successResponse(String result) {
                try {
                    // A response that fails validation empties the list instead of leaving old
                    // rows.
                    if (!ValidateHelper.isHogeValidData(mActivity, result)) {
                        adapter.clearData();
                    } else {
                        if (isRefresh) {
                            // Only refresh responses are cached, under the offset=0 URL, which is
                            // the one key the cache lookup above uses.
                            Util.save(fdb, DBListBean.class, result, url);
                        }
                        ArrayList<UserMessageBean> messageList = UserJsonUtil.getMessageList(fdb, result);
                        // An empty page ends paging; the toast is shown only for load-more,
                        // because an empty refresh shows the empty view instead.
                        if (messageList.size() == 0) {
                            if (!isRefresh) {
                                CustomToast.showToast(mContext, "没有更多数据");
                            }
                            listViewLayout.getListView().setPullLoadEnable(false);
                        } else {
                            if (isRefresh) {
                                adapter.clearData();
                                xListLayout.updateRefreshTime();
                            }
                            adapter.appendData(messageList);
                            // For example, a page of 7 disables further loading, while a page of
                            // 10 keeps it enabled because another page may follow.
                            listViewLayout.getListView().setPullLoadEnable(messageList.size() >= DETAULT_COUNT);
                        }
                    }
                } catch (Exception e) {
                } finally {
                    // Runs whatever the parse outcome, so the list or its empty view always
                    // replaces the loading state.
                    dataIsInView = true;
                    listViewLayout.showData(true);
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {

            @Override
            public void errorResponse(String result) {
                ValidateHelper.showFailureError(mActivity, result);
                // On a request error the layout switches to its failure view, and dataIsInView is
                // left unchanged.
                listViewLayout.showFailure();
            }
        });
    }
}
