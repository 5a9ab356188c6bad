/*
 * Shows a paged list of votes for one category, whose id and title come from the screen's bundle,
 * and opens a vote's detail page on tap. Startup reads the cached response for the list URL from
 * the local store through loadDataFromDB, then always requests the same URL from the network. A
 * good network reply is saved back to the store, parsed and bound to a fresh VoteAdapter. A failed
 * reply falls back to whatever list is already held. Pull-to-refresh repeats the network load, and
 * load-more fetches the next page using the current row count as offset and appends it to the
 * adapter's list.
 */
package com.zenbefen.android.factory;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.bean.VoteBean;
import com.zenbefen.android.factory.base.BaseActivity;
import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.bean.DBDetailBean;
import com.zenbefen.android.factory.callback.ILoginCallBack;
import com.zenbefen.android.factory.ui.views.interfaces.IXListViewListener;
import com.zenbefen.android.factory.ui.views.xlistview.XListView;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.ImageOption;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.util.VoteJsonUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class VoteListActivity extends BaseSimpleActivity implements IXListViewListener {
    private XListView mListView;
    private VoteAdapter adapter;
    /**
     * Category id taken from the bundle's "id" key; every request URL appends it as the sortid
     * parameter, so the cache key and the network query always match.
     */
    private String sortId;
    private String title;
    private boolean mCanScroll2Left = true;
    private DisplayImageOptions options;
    /**
     * Save time of the cached record, shown as the refresh time when the network fails; it stays
     * empty if nothing was cached.
     */
    private String dbSaveTime = "";
    /**
     * Latest parsed vote list, from the store or the network. The adapter wraps this same object,
     * so appending through the adapter grows it too.
     */
    private ArrayList<VoteBean> list = new ArrayList<VoteBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vote);
        sortId = bundle.getString("id");
        title = bundle.getString("title");
        // A missing or empty title falls back to the fixed label.
        actionBar.setTitle(TextUtils.isEmpty(title) ? "调查" : title);
        options = ImageOption.def_50;
        initView();

        // A Handler made here binds to the main thread's looper, so the cache read and the first
        // request run on the UI thread about 200 ms after onCreate returns.
        new Handler() {
            public void handleMessage(Message msg) {
                loadDataFromDB();
            }
        }.sendEmptyMessageDelayed(0, 200);
    }

    /**
     * Starts with the loading layout visible and the failure layout hidden; initView relies on
     * both layouts being looked up here before it adds the retry listener.
     */
    private void initHeader() {
        mListView = (XListView) findViewById(R.id.listView);
        mListView.init(0, 0);
        mListView.setXListViewListener(this);
        mRequestLayout = (LinearLayout) findViewById(R.id.request_layout);
        mLoadingFailureLayout = (LinearLayout) findViewById(R.id.loading_failure_layout);
        mRequestLayout.setVisibility(View.VISIBLE);
        mLoadingFailureLayout.setVisibility(View.GONE);
    }

    private void initView() {
        initHeader();
        // Tapping the failure layout swaps back to the loading layout and retries the network load
        // only, without reading the cache again.
        mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRequestLayout.setVisibility(View.VISIBLE);
                mLoadingFailureLayout.setVisibility(View.GONE);
                loadDataFromNet();
            }
        });
    }

    /**
     * Uses the same URL string that loadDataFromNet saves under, so the cached record is found by
     * that key. A parse failure is only logged and leaves the list as it was, and the network load
     * runs whether or not a cache entry existed.
     */
    private void loadDataFromDB() {
        final String url = ConfigureUtils.getUrl(api_data, "vote_list") + "&sortid=" + sortId;
        DBDetailBean bean = (DBDetailBean) Util.find(fdb, DBDetailBean.class, url);
        if (bean != null) {
            try {
                dbSaveTime = bean.getSave_time();
                list = VoteJsonUtil.getVoteList(bean.getData());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        loadDataFromNet();
    }

    private void loadDataFromNet() {
        final String url = ConfigureUtils.getUrl(api_data, "vote_list") + "&sortid=" + sortId;
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                // Both layouts are hidden and the list's refresh and load-more indicators are
                // stopped before the response is checked, so an empty reply still ends the
                // spinners.
                mRequestLayout.setVisibility(View.GONE);
                mLoadingFailureLayout.setVisibility(View.GONE);
                mListView.stopRefresh();
                mListView.stopLoadMore();
                if (!TextUtils.isEmpty(response)) {
                    // The raw response is stored before parsing, so a reply that later fails to
                    // parse is still cached under the URL.
                    Util.save(fdb, DBDetailBean.class, response, url);
                    try {
                        list = VoteJsonUtil.getVoteList(response);
                        adapter = new VoteAdapter(list);
                        mListView.setAdapter(adapter);
                        mListView.setRefreshTime("" + System.currentTimeMillis());
                        // Twenty items is taken as one page. A first page of fewer than 20 turns
                        // pull-to-load-more off. A full page turns it on.
                        if (list.size() < 20) {
                            mListView.setPullLoadEnable(false);
                        } else {
                            mListView.setPullLoadEnable(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // An empty reply counts as a failure even if a cached list exists.
                    mRequestLayout.setVisibility(View.GONE);
                    mLoadingFailureLayout.setVisibility(View.VISIBLE);
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                if (!Util.isConnected()) {
                    showToast(getResources().getString(R.string.no_connection));
                } else {
                    showToast(getResources().getString(R.string.error_connection));
                }
                mListView.stopRefresh();
                mListView.stopLoadMore();
                // Falls back to the held list, for example the cached one read at startup. Its
                // refresh time is dbSaveTime rather than the current time, so the user sees how
                // old the data is.
                if (list != null && list.size() > 0) {
                    mRequestLayout.setVisibility(View.GONE);
                    mLoadingFailureLayout.setVisibility(View.GONE);
                    adapter = new VoteAdapter(list);
                    mListView.setAdapter(adapter);
                    mListView.setRefreshTime(dbSaveTime);
                } else {
                    mRequestLayout.setVisibility(View.GONE);
                    mLoadingFailureLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void left2Right() {
        // The swipe-back is only passed to the base class while the flag is true, and it starts
        // true.
        if (mCanScroll2Left) {
            super.left2Right();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadMoreData() {
        // The offset is the adapter's current row count. After a first page of 20 the next request
        // asks for offset=20, and after that page adds 20 more the request after it uses
        // offset=40.
        final String url = ConfigureUtils.getUrl(api_data, "vote_list") + "&sortid=" + sortId + "&offset="
                + mListView.getAdapter().getCount();
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                mListView.stopLoadMore();
                // Load-more is turned off first and turned back on only for a non-empty page of at
                // least 20. A page of 20 re-enables it, while a page of 7 or an empty page leaves
                // it off.
                mListView.setPullLoadEnable(false);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        ArrayList<VoteBean> moreList = VoteJsonUtil.getVoteList(response);
                        // The new rows are appended to the existing adapter, not a new one, so the
                        // scroll position is kept. This needs onLoadMore to come after a
                        // successful first load has set adapter.
                        adapter.addAllList(moreList);
                        if (moreList != null && moreList.size() > 0) {
                            if (moreList.size() < 20) {
                                mListView.setPullLoadEnable(false);
                            } else {
                                mListView.setPullLoadEnable(true);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                if (!Util.isConnected()) {
                    showToast(getResources().getString(R.string.no_connection));
                } else {
                    showToast(getResources().getString(R.string.error_connection));
                }
                // A failed page only stops the indicator and leaves load-more enabled, so the user
                // can pull again with the same offset.
                mListView.stopLoadMore();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Delays the reload by 200 ms on the main looper, the same way onLoadMore does, before
        // starting the network request.
        new Handler() {
            public void handleMessage(Message msg) {
                loadDataFromNet();
            }
        }.sendEmptyMessageDelayed(0, 200);
    }

    @Override
    public void onLoadMore() {
        new Handler() {
            public void handleMessage(Message msg) {
                loadMoreData();
            }
        }.sendEmptyMessageDelayed(0, 200);
    }

    /**
     * Holds the list passed in by reference; each network success replaces the whole adapter,
     * while load-more grows its list in place.
     */
    class VoteAdapter extends BaseAdapter {
        private ArrayList<VoteBean> list;

        public VoteAdapter(ArrayList<VoteBean> list) {
            this.list = list;
        }

        public void addAllList(ArrayList<VoteBean> moreList) {
            list.addAll(moreList);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list reports zero rows instead of failing.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids must be numeric strings, because Long.parseLong throws on any other text.
            return Long.parseLong(list.get(position).getId());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Rows are inflated once and reused through the ViewHolder kept in the view's tag, so
            // the findViewById lookups happen only for new rows.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.vote_list_item_1, null);
                holder.title = (TextView) convertView.findViewById(R.id.item_title);
                holder.marks = (TextView) convertView.findViewById(R.id.item_marks);
                holder.preview = (ImageView) convertView.findViewById(R.id.item_img);
                holder.layout = (LinearLayout) convertView.findViewById(R.id.vote_list_layout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final VoteBean model = list.get(position);
            holder.title.setText(model.getTitle());
            String status = model.getStatus_flag();
            // Only the exact status "ing" shows the in-progress label and background; any other
            // value, including null or empty, shows the ended style.
            if (!TextUtils.isEmpty(status) && "ing".equals(status)) {
                holder.marks.setText("投票进行中");
                holder.marks.setBackgroundResource(R.drawable.vote_mark_in);
            } else {
                holder.marks.setText("投票已结束");
                holder.marks.setBackgroundResource(R.drawable.vote_mark_over);
            }
            // The image is the screen width minus 15 density units wide, with a height of
            // WIDTH*244/565 using integer division. With WIDTH 1080 and DESITY 3 that gives 1035
            // by 466.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (Variable.WIDTH - 15 * Variable.DESITY), Variable.WIDTH*244/565);
            holder.preview.setLayoutParams(params);
            // The row container uses the same width and a taller height of WIDTH*327/587. With
            // WIDTH 1080 that gives 601.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)(Variable.WIDTH-15*Variable.DESITY), Variable.WIDTH *327/587);
            holder.layout.setLayoutParams(layoutParams);
            // Rows without a picture URL show the default logo. Otherwise the image URL is built
            // for the same size the preview is laid out at.
            if (TextUtils.isEmpty(model.getPicUrl())) {
                holder.preview.setImageResource(R.drawable.default_logo_50);
            } else {
                ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(model.getPicUrl(), (int) (Variable.WIDTH - 15 * Variable.DESITY),Variable.WIDTH*244/565), holder.preview, options);
            }

            // The listener is set again on every bind, so a recycled row always opens the vote it
            // now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no connection the tap only shows a toast and opens nothing.
                    if (!Util.isConnected()) {
                        showToast(getResources().getString(R.string.no_connection));
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("id", model.getId());
                    // The detail page gets the list's title, not the vote's own title, and the raw
                    // status flag as "isActive".
                    bundle.putString("title", title);
                    bundle.putString("isActive", model.getStatus_flag());
                    // Votes that require login open the detail page only after a successful login
                    if (TextUtils.equals("1", model.getIsLogin()) && TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
                        // Stores a one-shot callback in a shared static slot that the login screen
                        // can call after it finishes, then opens login.
                        Variable.LOGIIN_CALLBACK = new ILoginCallBack() {
                            @Override
                            public void loginCallBack(Context context) {
                                // On login success the detail opens with the captured bundle, the
                                // slide animation is applied to the activity passed in, and the
                                // callback is cleared.
                                Go2Util.goTo(mContext, Go2Util.join(sign, "VoteDetail", null), "", "", bundle);
                                ((BaseActivity) context).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                ILoginCallBack.clearLoginCallBack();
                            }

                            // If the user backs out of login, that activity goes back and the
                            // callback is cleared without opening the detail.
                            @Override
                            public void loginGoBack(Context context) {
                                ((BaseActivity) context).goBack();
                                ILoginCallBack.clearLoginCallBack();
                            }
                        };
                        Go2Util.goLoginActivity(mContext, sign);
                    } else {
                        // No login is needed, or a user token is already set, so the detail opens
                        // straight away.
                        Go2Util.goTo(mContext, Go2Util.join(sign, "VoteDetail", null), "", "", bundle);
                    }
                }
            });

            return convertView;
        }

        class ViewHolder {
            TextView title;
            TextView marks;
            ImageView preview;
            LinearLayout layout;
        }
    }
}
