/*
 * Shows the user's points balance and a paged points history. The balance comes from the launch
 * bundle. If that is empty, it comes from the locally stored user matching the current token and
 * then from the member endpoint, each later source overwriting the shown number. onStart triggers
 * onLoadMore after a short delay to load the history. The first page is shown from a database
 * cache keyed by request URL before the network reply arrives. currentoffset then advances by the
 * number of log entries received, so later pages continue from there.
 */
package com.zenbefen.android.factory;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.adapter.MyJiFenAdapter;
import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.bean.MyJiFenBean;
import com.zenbefen.android.factory.bean.UserBean;
import com.zenbefen.android.factory.interfaces.DataListView;
import com.zenbefen.android.factory.interfaces.DataLoadListener;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.UserJsonUtil;
import com.zenbefen.android.factory.util.UserSettingUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.ListViewLayout;
import com.zenbefen.android.factory.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;

public class JiFenCenterActivity extends BaseSimpleActivity implements DataLoadListener {

    /**
     * Menu id of the action bar icon that opens this module's About page.
     */
    public static final int JIFENQAMID = 106;

    /**
     * Page size sent as count; a page returning fewer entries than this switches off pull-to-load.
     */
    public static final int DETAULT_COUNT = 10;

    private LinearLayout jifeng_main_ll;

    /**
     * Set once any list data has been shown, so onStart does not reload the list when the activity
     * starts again.
     */
    private boolean dataIsInView = false;
    private UserSettingUtil settingUtil;
    private ListViewLayout listViewLayout;
    private MyJiFenAdapter adapter;
    private RelativeLayout mListLayout;
    private TextView mJiFenNo;
    private Button mJiFenShopBut;
    private LinearLayout mListLayout_BG;
    private ArrayList<MyJiFenBean> mMyJiFenBean = new ArrayList<MyJiFenBean>();
    /**
     * Offset of the next page, counted in log entries rather than date groups; reset to 0 on
     * refresh.
     */
    private int currentoffset = 0;
    public static final String JIFEN_CARD = "JIFEN_CARD";
    public static final String JIFEN = "JIFEN";
    private String jifen = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myjifen_layout);

        // Points value passed in by the caller; when empty it is filled in by getUserFromDB.
        jifen = bundle.getString(JIFEN);
        initActionBar();
        initView();

        // getUserFromDB writes to mJiFenNo, so it must run after initView has found that view.
        if (TextUtils.isEmpty(jifen)) {
            getUserFromDB();
        }
    }

    private void getUserFromDB() {
        if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
            // The local user record is matched by access token, and the first match supplies the
            // cached points.
            List<UserBean> list = fdb.findAllByWhere(UserBean.class, "access_token='" + Variable.SETTING_USER_TOKEN + "'");
            if (list != null && list.size() > 0) {
                UserBean bean = list.get(0);
                if (bean != null) {
                    jifen = bean.getCredit1();
                    mJiFenNo.setText(jifen);
                }
            }
        }
        getUserInfo();//若网络获取有返回，则覆盖数据库或默认传递参数。
    }

    private void getUserInfo() {
        // Whatever the member endpoint returns replaces the displayed points. A parse failure or
        // an empty result list throws inside the try, is caught, and leaves the current value.
        String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "userInfo/m_member");
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                try {
                    UserBean bean = UserJsonUtil.getSettingList(response).get(0);
                    if (bean != null) {
                        jifen = bean.getCredit1();
                        mJiFenNo.setText(jifen);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null);
    }

    @Override
    protected void initActionBar() {
        actionBar.setTitle("积分中心");
        actionBar.setActionView(R.drawable.nav_back_selector);
        actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
        actionBar.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "navBarBackground", "#ffffff"));
        actionBar.setTitleColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "moduleNavTitleColor", "#ffffff"));

        ImageView qaBut = new ImageView(mContext);
        qaBut.setImageResource(R.drawable.navbar_icon_jifen);
        actionBar.addMenu(JIFENQAMID, qaBut);
    }

    @Override
    public void onMenuClick(int mid, View v) {
        switch (mid) {
            // Id -2 runs left2Right to leave the screen.
            case -2:
                left2Right();
                break;

            case JIFENQAMID:
                Bundle bundle = new Bundle();
                // Opens this module's About page through Go2Util, passing ABOUT_TYPE "1" in the
                // bundle.
                bundle.putString("ABOUT_TYPE", "1");
                Go2Util.goTo(mContext, Go2Util.join(sign, "About", null), "", "",
                        bundle);
                break;

            default:
                break;
        }
    }


    private void initView() {
        // settingUtil serves the exchange button and is built from the base activity's database,
        // preferences and module sign.
        settingUtil = new UserSettingUtil(mContext, fdb, mSharedPreferenceService, sign);

        jifeng_main_ll = (LinearLayout) findViewById(R.id.jifeng_main_ll);
        // The background color comes from the API configuration key userInfo/jifencenter_bg,
        // defaulting to #58a9ce.
        int bg_color = ConfigureUtils.getMultiColor(ConfigureUtils.api_map, "userInfo/jifencenter_bg", "#58a9ce");
        jifeng_main_ll.setBackgroundColor(bg_color);

        mJiFenNo = (TextView) findViewById(R.id.jifeng_tv);
        mJiFenShopBut = (Button) findViewById(R.id.jifeng_shop_btn);
        mListLayout_BG = (LinearLayout) findViewById(R.id.jifeng_checkout_list_bg);
        mListLayout = (RelativeLayout) findViewById(R.id.listview_layout);
        mJiFenNo.setText(jifen);
        mJiFenShopBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                settingUtil.goDuiHuan();
            }
        });

        // The exchange button shows only when the configuration reports a credits shop.
        mJiFenShopBut.setVisibility(ConfigureUtils.isHasCreditsShop() ? View.VISIBLE : View.GONE);

        // The list is built in code and added to the listview_layout container. This activity is
        // set as its load callback, so pulls call onLoadMore.
        listViewLayout = new ListViewLayout(mContext, null, Util.toDip(0), Util.toDip(10));
        listViewLayout.setListLoadCall(this);
        adapter = new MyJiFenAdapter(mContext);
        listViewLayout.setAdapter(adapter);
        listViewLayout.setEmptyText("暂时没有积分记录");
        listViewLayout.setEmptyTextColor("#999999");
        listViewLayout.setBackgroundColor(0);
        listViewLayout.setEmptyHeadImage(R.drawable.submit_icon_null_2x);
        // Pull-to-load starts enabled; onLoadMore switches it off once a page comes back short or
        // empty.
        listViewLayout.getListView().setPullLoadEnable(true);
        listViewLayout.getListView().setDividerHeight(0);
        mListLayout.addView(listViewLayout);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Loads the first page as a refresh 500 ms after start, but only while nothing has been
        // shown yet.
        if (!dataIsInView) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onLoadMore(listViewLayout, true);
                }
            }, 500);
        }

    }

    @Override
    public void onLoadMore(final DataListView xListLayout, final boolean isRefresh) {
        final MyJiFenAdapter adapter = (MyJiFenAdapter) xListLayout.getAdapter();
        if (isRefresh) {
            // A refresh restarts paging, and the URL is built after this reset, so it asks for
            // offset=0.
            currentoffset = 0;
        }
        final String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "userInfo/m_credit_log") + "&offset=" + currentoffset + "&count=" + DETAULT_COUNT;

        // The cache is read only for a refresh into an empty list. It is keyed by the exact URL,
        // including offset 0 and count, so it holds the first page saved by an earlier refresh.
        if (isRefresh && adapter.getCount() == 0) {
            DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
            if (bean != null) {
                ArrayList<MyJiFenBean> mCityList = null;
                try {
                    mCityList = UserJsonUtil.parseMyjiFen(bean.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The list background appears only when the cached page has entries.
                if (mCityList != null && mCityList.size() > 0) {
                    mListLayout_BG.setVisibility(View.VISIBLE);
                }

                adapter.clearData();
                adapter.appendData(mCityList);
                xListLayout.setRefreshTime(bean.getSave_time());
                xListLayout.showData(true);
                dataIsInView = true;
                // Shows the refresh indicator, offset by 60 scaled by Variable.DESITY, while the
                // network request below still runs.
                listViewLayout.getListView().showRefreshProgress((int) (60 * Variable.DESITY));
            }
        }
        // The network request always runs, whether or not cached data was shown, and its reply
        // replaces what the cache showed.
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                try {
                    // An invalid reply for the first page empties the list. The return still runs
                    // the finally block, so the list is shown in its empty state.
                    if (!ValidateHelper.isValidData(mActivity, response) && currentoffset == 0) {
                        adapter.clearData();
                        return;
                    }
                    if (isRefresh) {
                        // Only refresh replies are saved, under the offset-0 URL, which is the
                        // entry the cache step above reads.
                        Util.save(fdb, DBListBean.class, response, url);
                    }
                    ArrayList<MyJiFenBean> mCityList = UserJsonUtil.parseMyjiFen(response);
                    // An empty page shows a toast on load-more and hides the list background on
                    // refresh. In both cases it disables further loading.
                    if (mCityList.size() == 0) {
                        if (!isRefresh)
                            CustomToast.showToast(mContext, "没有更多数据");
                        else
                            mListLayout_BG.setVisibility(View.INVISIBLE);

                        listViewLayout.getListView().setPullLoadEnable(false);
                    } else {
                        // Example: a refresh returns two date groups with 6 and 4 entries, which
                        // counts 10. That moves currentoffset from 0 to 10 and keeps pull-load on,
                        // since 10 >= 10. A next page with 3 entries moves it to 13 and turns
                        // pull-load off.
                        int beanscount = setOffsetNum(mCityList);

                        if (isRefresh) {
                            mListLayout_BG.setVisibility(View.VISIBLE);
                            // On refresh the old rows, including any shown from the cache, are
                            // cleared before the new page is appended.
                            adapter.clearData();
                            xListLayout.updateRefreshTime();
                        } else if (mMyJiFenBean != null && mMyJiFenBean.size() > 0) {
                            MyJiFenBean endBean = mMyJiFenBean.get(mMyJiFenBean.size() - 1);
                            MyJiFenBean startBean = mCityList.get(0);
                            if (endBean.getDateline().equals(startBean.getDateline())) {
                                mMyJiFenBean.remove(endBean);
                                mCityList.remove(startBean);
                                endBean.getLists().addAll(startBean.getLists());
                                mCityList.add(0, endBean);
                            }
                        }
                        adapter.appendData(mCityList);
                        listViewLayout.getListView().setPullLoadEnable(beanscount >= DETAULT_COUNT ? true : false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block marks data as shown and shows the list whether parsing
                    // succeeded or not.
                    dataIsInView = true;
                    listViewLayout.showData(true);
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                // Network failures only report the error; the list and the offset stay as they
                // were.
                ValidateHelper.showFailureError(mActivity, error);
            }
        });
    }


    /**
     * Counts the entries inside each group's list rather than the groups themselves. It adds that
     * count to currentoffset and returns it for the page-size check.
     */
    private int setOffsetNum(ArrayList<MyJiFenBean> bean) {
        int beanscount = 0;
        for (MyJiFenBean myJiFenBean : bean) {
            beanscount += myJiFenBean.getLists().size();
        }
        currentoffset += beanscount;
        return beanscount;
    }

}
