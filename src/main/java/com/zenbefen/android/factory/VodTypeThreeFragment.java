/*
 * Shows a video-on-demand screen: a paging header of featured entries above a list of columns,
 * where each row shows a horizontal strip of that column's sub-columns. loadHeader fills
 * header_items from the database cache and then from the network. setHeader binds those items to
 * the slide view and calls listViewLayout.firstLoad(); this fragment is the list's load callback
 * through onLoadMore. onLoadMore fetches the columns, and getSubColumn fills map with each
 * column's sub-columns, keyed by column id. Columns are appended to MyAdapter only once every
 * column in the batch is accounted for, because getView reads each row's strip from map.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.adapter.DataListAdapter;
import com.zenbefen.android.factory.base.BaseSimpleFragment;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.bean.VodBean;
import com.zenbefen.android.factory.interfaces.DataListView;
import com.zenbefen.android.factory.interfaces.DataLoadListener;
import com.zenbefen.android.factory.interfaces.ModuleBackEvent;
import com.zenbefen.android.factory.listeners.AnimateFirstDisplayListener;
import com.zenbefen.android.factory.parse.VodJsonParse;
import com.zenbefen.android.factory.ui.views.imageview.RoundImageView;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.ImageOption;
import com.zenbefen.android.factory.util.JsonUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.ListViewLayout;
import com.zenbefen.android.factory.views.slide.SlideImageView;
import com.zenbefen.android.factory.views.slide.SlideImageViewItem;
import com.zenbefen.android.factory.widget.CustomToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VodTypeThreeFragment extends BaseSimpleFragment implements DataLoadListener, ModuleBackEvent {
    private ListViewLayout listViewLayout;

    /**
     * Set to true only in getSubColumn, when a batch of columns reaches the adapter; until then
     * onStart reloads everything.
     */
    private boolean dataIsInView = false;
    private RelativeLayout mContentView;
    private SlideImageView slideImageView;
    /**
     * Stays null until a header list is first parsed; the paging handler and the slide callbacks
     * read it.
     */
    private ArrayList<VodBean> header_items;
    /**
     * Holds the last parsed column list; both the cached copy and the network reply overwrite it.
     */
    private ArrayList<VodBean> newItems;
    private ImageView leftBtn, rightBtn;
    /**
     * Maps a column id to the VodBean list of its sub-columns. Entries are replaced on each load
     * and never removed, and getView expects an entry for every row it binds.
     */
    private Map<String, ArrayList<Serializable>> map = new HashMap<>();

    @Override
    protected boolean isBelowActionBar() {
        return false;
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        RelativeLayout mContentView = (RelativeLayout) inflater.inflate(R.layout.main_layout, null);
        // The background color comes from the module's attrs/listBackground setting.
        mContentView.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/listBackground", ""));
        mContentView.findViewById(R.id.space).setVisibility(LinearLayout.GONE);
        // mRequestLayout and mLoadingFailureLayout are the loading and failure views that the
        // loaders show and hide.
        mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
        mLoadingFailureLayout = (LinearLayout) mContentView.findViewById(R.id.loading_failure_layout);

        listViewLayout = new ListViewLayout(mContext, null, Util.toDip(45), Util.toDip(50));

        slideImageView = new SlideImageView(mContext, null, module_data);
        // The slide spans the full screen width and half of it in height, so a width of 1080 gives
        // 540.
        slideImageView.setSize(Variable.WIDTH, Variable.WIDTH / 2);
        slideImageView.setLayoutId(R.layout.vod_header);
        slideImageView.setShowTitle(ConfigureUtils.getMultiValue(module_data, "attrs/shouldShowSlideTitle", "1"));
        leftBtn = (ImageView) slideImageView.findView(R.id.vod_header_left_btn);
        rightBtn = (ImageView) slideImageView.findView(R.id.vod_header_right_btn);

        // Adding the slide as a list header makes it scroll together with the rows.
        listViewLayout.getListView().addHeaderView(slideImageView);
        // Registers this fragment as the list's load callback, so the list's loads arrive in
        // onLoadMore.
        listViewLayout.setListLoadCall(this);
        listViewLayout.setAdapter(new MyAdapter());
        listViewLayout.setEmptyText("无相关数据");
        listViewLayout.getListView().setPullLoadEnable(false);
        // Index 0 draws the list first, so the loading and failure views from main_layout sit on
        // top of it.
        mContentView.addView(listViewLayout, 0);
        // setListener uses leftBtn and rightBtn, so it must run after they are looked up above.
        setListener();
        return mContentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Until a batch of columns has been shown, each onStart shows the loading view and reloads
        // the header, which in turn starts the list load.
        if (!dataIsInView) {
            mRequestLayout.setVisibility(View.VISIBLE);
            mLoadingFailureLayout.setVisibility(View.GONE);
            loadHeader();
        }
        if (mContentView != null) {
            ConfigureUtils.addIngoreView(mContentView);
        }
    }

    protected void setListener() {
        mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the failure view retries the whole load chain, starting with the header.
                loadHeader();
                mRequestLayout.setVisibility(View.VISIBLE);
                mLoadingFailureLayout.setVisibility(View.GONE);
            }
        });

        leftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Message 0 and message 1 are handled by the handler below.
                handler.sendEmptyMessage(0);
            }
        });
        rightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(1);
            }
        });
    }

    // what == 0 pages the header slides back, what == 1 pages them forward
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (slideImageView.getCurrentPos() > 0) {
                    slideImageView.getPager().setCurrentItem(slideImageView.getCurrentPos() - 1);
                }

            } else if (msg.what == 1) {
                if (slideImageView.getCurrentPos() < header_items.size()) {
                    slideImageView.getPager().setCurrentItem(slideImageView.getCurrentPos() + 1);
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onLoadMore(final DataListView xListLayout, final boolean isRefresh) {
        // The ccolumn URL is also the key of the cached copy.
        final String url = ConfigureUtils.getUrl(api_data, "ccolumn");
        final DataListAdapter adapter = xListLayout.getAdapter();
        DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
        // A cached copy is shown first, so the list fills before the network replies. On a cache
        // hit the loading and failure views are hidden whatever the parse result.
        if (bean != null) {
            try {
                newItems = VodJsonParse.getVodList(bean.getData());
                xListLayout.setRefreshTime(bean.getSave_time());
                // false makes getSubColumn read sub-columns only from the cache.
                getSubColumn(newItems, adapter, false);
            } catch (Exception e) {
            } finally {
                mRequestLayout.setVisibility(View.GONE);
                mLoadingFailureLayout.setVisibility(View.GONE);
            }
        }
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

            @Override
            public void successResponse(String t) {
                // The refresh time is the current epoch milliseconds as a string; the cache path
                // uses the saved time instead.
                xListLayout.setRefreshTime("" + System.currentTimeMillis());
                try {
                    // Invalid data returns before anything is saved or cleared.
                    if (!ValidateHelper.isValidData(mActivity, t)) {
                        return;
                    }
                    if (isRefresh) {
                        // Only refresh replies are saved, so the cached ccolumn body is the latest
                        // refresh reply.
                        Util.save(fdb, DBListBean.class, t, url);
                    }
                    newItems = VodJsonParse.getVodList(t);
                    // An empty reply shows the toast only when loading more; on a refresh the
                    // existing rows stay.
                    if (newItems.size() == 0) {
                        if (!isRefresh) {
                            CustomToast.showToast(mContext, "没有更多数据");
                        }
                    } else {
                        if (isRefresh) {
                            // clearData notifies the list. The new columns are appended when
                            // getSubColumn has loaded them.
                            adapter.clearData();
                        }
                        // true makes getSubColumn request each column's sub-columns from the
                        // network.
                        getSubColumn(newItems, adapter, true);
                    }
                } catch (Exception e) {
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {

            @Override
            public void errorResponse(String error) {
                ValidateHelper.showFailureError(mActivity, error);
            }
        });
    }

    /**
     * For each column, loads its sub-columns into map: from the cache when isRefresh is false,
     * from the network otherwise. All columns are appended together once done equals items.size().
     * A null or empty list returns without touching the adapter.
     */
    private void getSubColumn(final ArrayList<VodBean> items, final DataListAdapter adapter, final boolean isRefresh) {
        if (items == null || items.size() <= 0) {
            return;
        }

        int size = items.size();
        // A one-element array lets the anonymous callbacks increment a shared count. The callbacks
        // of one call share it, and each new call starts at zero. For example, with three columns,
        // two successes and one error bring it to 3 and append all three columns.
        final int[] done = new int[1];
        for (int i = 0; i < size; i++) {
            final VodBean bean = items.get(i);
            // The sub-column URL is the sub_column URL plus fid set to the column id; it is also
            // the cache key.
            final String url = ConfigureUtils.getUrl(api_data, "sub_column") + "&fid=" + bean.getId();
            if (!isRefresh) {
                DBListBean dbBean = (DBListBean) Util.find(fdb, DBListBean.class, url);
                // A column with no cached sub-columns is not counted, so if any column is missing,
                // done never reaches items.size() and nothing is appended from the cache.
                if (dbBean != null) {
                    // setDataToSubColumn parses the cached body into the column's list.
                    map.put(bean.getId(), setDataToSubColumn(dbBean.getData(), isRefresh));
                    // done counts finished columns of this batch only. When it reaches
                    // items.size(), every column has data in map.
                    done[0]++;
                    if (done[0] == items.size()) {
                        adapter.appendData(items);
                        dataIsInView = true;
                        listViewLayout.showData(true);
                    }
                }
            } else {
                mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

                    @Override
                    public void successResponse(String t) {
                        // An empty body returns before the count, so this batch is not appended.
                        if (TextUtils.isEmpty(t)) {
                            return;
                        }
                        // In this branch isRefresh is always true, so every non-empty network body
                        // is cached under its URL.
                        if (isRefresh) {
                            Util.save(fdb, DBListBean.class, t, url);
                        }
                        ArrayList<Serializable> data = new ArrayList<>();
                        try {
                            // This parses the same way as setDataToSubColumn. A JSONException is
                            // logged and the column is not counted.
                            JSONArray array = new JSONArray(t);
                            int len = array.length();
                            for (int i = 0; i < len; i++) {
                                JSONObject obj = array.getJSONObject(i);
                                VodBean b = new VodBean();
                                b.setId(JsonUtil.parseJsonBykey(obj, "id"));
                                b.setName(JsonUtil.parseJsonBykey(obj, "name"));
                                b.setPublish_time(JsonUtil.parseJsonBykey(obj, "update_time"));
                                b.setContent_update_time(JsonUtil.parseJsonBykey(obj, "content_update_time"));
                                b.setIs_audio(JsonUtil.parseJsonBykey(obj, "is_audio"));
                                try {
                                    JSONObject object = obj.getJSONObject("icon").getJSONObject("icon_1").getJSONObject("default");
                                    // The icon URL joins host, dir, filepath and filename. If any
                                    // level of icon is missing, the exception is logged and the
                                    // bean is kept without an icon.
                                    b.setIcon(JsonUtil.parseJsonBykey(object, "host") + JsonUtil.parseJsonBykey(object, "dir") + JsonUtil.parseJsonBykey(object, "filepath") + JsonUtil.parseJsonBykey(object, "filename"));
                                } catch (Exception e) {
                                    Log.d("cz", "VodFragment parseData e = " + e);
                                }
                                data.add(b);
                            }
                            // map is written before counting, so when the last column triggers the
                            // append, every row finds its list.
                            map.put(bean.getId(), data);
                            done[0]++;
                            if (done[0] == items.size()) {
                                adapter.appendData(items);
                                dataIsInView = true;
                                listViewLayout.showData(true);
                            }
                        } catch (JSONException e) {
                            Log.d("cz", "VodFragment MyAdapter e = " + e);
                        }
                    }
                }, new DataRequestUtil.ErrorResponseListener() {

                    @Override
                    public void errorResponse(String error) {
                        ValidateHelper.showFailureError(mActivity, error);
                        // The empty list keeps getView from getting null, since it calls size() on
                        // the map entry. An entry from an earlier load is kept as it is.
                        if (!map.containsKey(bean.getId())) {
                            map.put(bean.getId(), new ArrayList<Serializable>());
                        }
                        // Errors count as finished, so a failed column does not hold back the rest
                        // of the batch.
                        done[0]++;
                        if (done[0] == items.size()) {
                            adapter.appendData(items);
                            dataIsInView = true;
                            listViewLayout.showData(true);
                        }
                    }
                });
            }

        }
    }

    /**
     * Parses a JSON array of sub-columns into VodBeans. A null or empty string gives an empty
     * list. On malformed JSON, the beans parsed before the error are kept, since the catch sits
     * outside the loop.
     */
    private ArrayList<Serializable> setDataToSubColumn(final String t, boolean isRefresh) {
        final ArrayList<Serializable> data = new ArrayList<>();
        if (TextUtils.isEmpty(t)) {
            return data;
        }
        try {
            JSONArray array = new JSONArray(t);
            int len = array.length();
            for (int i = 0; i < len; i++) {
                JSONObject obj = array.getJSONObject(i);
                VodBean b = new VodBean();
                b.setId(JsonUtil.parseJsonBykey(obj, "id"));
                b.setName(JsonUtil.parseJsonBykey(obj, "name"));
                b.setPublish_time(JsonUtil.parseJsonBykey(obj, "update_time"));
                b.setContent_update_time(JsonUtil.parseJsonBykey(obj, "content_update_time"));
                b.setIs_audio(JsonUtil.parseJsonBykey(obj, "is_audio"));
                try {
                    JSONObject object = obj.getJSONObject("icon").getJSONObject("icon_1").getJSONObject("default");
                    b.setIcon(JsonUtil.parseJsonBykey(object, "host") + JsonUtil.parseJsonBykey(object, "dir") + JsonUtil.parseJsonBykey(object, "filepath") + JsonUtil.parseJsonBykey(object, "filename"));
                } catch (Exception e) {
                    Log.d("cz", "VodFragment parseData e = " + e);
                }
                data.add(b);
            }
        } catch (JSONException e) {
            Log.d("cz", "VodFragment MyAdapter e = " + e);
        }
        return data;
    }

    /**
     * Caches the three views of a row layout; it is stored as the row's tag.
     */
    static class ViewHolder {
        TextView mName;
        RoundImageView mLogo;
        LinearLayout mGroup;
    }

    /**
     * Adapter for the column rows. items holds the appended columns in order, and each row's strip
     * comes from the fragment's map.
     */
    private class MyAdapter extends DataListAdapter {
        private ArrayList<VodBean> items = new ArrayList<>();
        private AnimateFirstDisplayListener listener = new AnimateFirstDisplayListener();
        /**
         * Three thumbnails fit across the screen width minus 50dp, and height is 0.67 of width.
         * For example, WIDTH 1080 with toDip(50) returning 150 gives width 310 and height (int)
         * 207.7 = 207.
         */
        private int width = (Variable.WIDTH - Util.toDip(50)) / 3;
        private int height = (int) (width * 0.67);
        /**
         * params and params2 are single instances shared by every thumbnail view.
         */
        private LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        private LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        private DisplayImageOptions options = ImageOption.def_50;

        public MyAdapter() {

        }

        @Override
        public void appendData(ArrayList data) {
            items.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public void clearData() {
            items.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null; rows read items directly by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            ViewHolder holder;
            // New rows inflate the layout and store a holder; recycled rows reuse the holder from
            // their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.vod_list_item_3, null);
                holder.mName = (TextView) convertView.findViewById(R.id.list_item_name);
                holder.mLogo = (RoundImageView) convertView.findViewById(R.id.list_item_logo);
                holder.mGroup = (LinearLayout) convertView.findViewById(R.id.list_item_group);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final VodBean bean = items.get(position);
            holder.mName.setText(bean.getName());
            try {
                // The logo is requested at 150×150; a failure is printed and the row is still
                // shown.
                ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(bean.getIcon(), 150, 150), holder.mLogo);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String id = bean.getId();
            // Needs a map entry for this id; getSubColumn appends columns only after each one has
            // an entry.
            final ArrayList<Serializable> data = map.get(id);
            // A recycled row may still hold the previous column's strip, so it is cleared before
            // the children are rebuilt.
            holder.mGroup.removeAllViews();
            int size = data.size();
            for (int i = 0; i < size; i++) {
                final VodBean b = (VodBean) data.get(i);
                // A new child view is inflated for each sub-column on every bind.
                View child = LayoutInflater.from(mContext).inflate(R.layout.vod_gallery_item, null);
                ImageView img = (ImageView) child.findViewById(R.id.gallery_item_img);
                TextView text = (TextView) child.findViewById(R.id.gallery_item_name);
                TextView time = (TextView) child.findViewById(R.id.gallery_item_time);
                ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(b.getIcon(), width, height), img);
                img.setScaleType(ImageView.ScaleType.FIT_XY);
                img.setLayoutParams(params);
                text.setText(b.getName());
                try {
                    // content_update_time is in seconds and is multiplied by 1000 for a
                    // millisecond Date. A non-numeric value leaves the time text as inflated.
                    long timestamp = Long.parseLong(b.getContent_update_time()) * 1000;
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    time.setText("更新至" + sdf.format(new Date(timestamp)));
                } catch (Exception e) {
                }
                // The same 10dp right margin is set on the shared params2 on each pass, which
                // spaces the thumbnails apart.
                params2.setMargins(0, 0, Util.toDip(10), 0);
                holder.mGroup.addView(child, params2);
                child.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A click is ignored once the fragment has no activity.
                        if (getActivity() == null) {
                            return;
                        }
                        Map<String, String> args = new HashMap<>();
                        args.put("id", b.getId());
                        args.put("name", b.getName());
                        // is_audio "1" opens VodAudioDetails, any other value opens VodDetails.
                        // Both pass id and name plus the go/VodTypeThree setting.
                        if (b.getIs_audio().equals("1")) {
                            Go2Util.goTo(mContext, Go2Util.join(module_data.get("sign"), "VodAudioDetails", args), b.getOutlink(), ConfigureUtils.getMultiValue(module_data, "go/VodTypeThree", ""), null);
                        } else {
                            Go2Util.goTo(mContext, Go2Util.join(module_data.get("sign"), "VodDetails", args), b.getOutlink(), ConfigureUtils.getMultiValue(module_data, "go/VodTypeThree", ""), null);
                        }
                    }
                });
            }
            return convertView;
        }

    }

    @Override
    public void back() {

    }

    /**
     * Loads the header list from the cache, then from the network; the column URL is the cache
     * key.
     */
    public void loadHeader() {
        final String url = ConfigureUtils.getUrl(api_data, "column");
        DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
        // A cache hit hides the loading view before the network replies. setHeader runs here and
        // again on a successful reply, so firstLoad can be called twice.
        if (bean != null) {
            try {
                header_items = VodJsonParse.getVodList(bean.getData());
                setHeader();
            } catch (Exception e) {
            } finally {
                mRequestLayout.setVisibility(View.GONE);
                mLoadingFailureLayout.setVisibility(View.GONE);
            }
        }
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

            @Override
            public void successResponse(String t) {
                try {
                    // A return inside try still runs the finally block, which hides the loading
                    // view.
                    if (!ValidateHelper.isValidData(mActivity, t)) {
                        return;
                    }
                    // Unlike onLoadMore, the header reply is saved on every success.
                    Util.save(fdb, DBListBean.class, t, url);
                    header_items = VodJsonParse.getVodList(t);
                    setHeader();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mRequestLayout.setVisibility(View.GONE);
                    // The failure view shows only if no header list exists, either from the cache
                    // or from this reply.
                    mLoadingFailureLayout.setVisibility(header_items == null ? View.VISIBLE : View.GONE);
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {

            @Override
            public void errorResponse(String error) {
                ValidateHelper.showFailureError(mActivity, error);
                mRequestLayout.setVisibility(View.GONE);
                // With a non-empty cached header the list still loads; otherwise the failure view
                // lets the user retry.
                if (header_items != null && header_items.size() != 0) {
                    listViewLayout.firstLoad();
                } else {
                    mLoadingFailureLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Binds the slides only for a non-empty list, but always calls firstLoad, so the column list
     * loads even without header entries.
     */
    private void setHeader() {
        if (header_items != null && header_items.size() > 0) {
            slideImageView.setImageSelectedCallback(new SlideImageView.ImageSelectedCallback() {

                @SuppressLint("SimpleDateFormat")
                @Override
                public void imageSelected(int posCur, int posNext, View holder) {
                    String time = "";
                    try {
                        // The header title is the name in 《》, then " 更新至" and the month and day of
                        // content_update_time, which is in seconds. An unparseable time leaves
                        // only the title.
                        long timestamp = Long.parseLong(header_items.get(posNext).getContent_update_time()) * 1000;
                        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
                        time = " 更新至" + sdf.format(new Date(timestamp));
                    } catch (Exception e) {
                    }
                    ((TextView) holder.findViewById(R.id.vod_header_name)).setText("《" + header_items.get(posNext).getName() + "》" + time);
                }
            });
            slideImageView.setImages(header_items.size(), new SlideImageView.LoadImageCallback() {

                @Override
                public void loadImage(int pos, SlideImageViewItem slideItem) {
                    ImageView imageView = slideItem.getImageView();
                    ConfigureUtils.loadingImg(header_items.get(pos).getIcon(), imageView);
                    // The bean is stored as the view's tag, and the click handler reads it back
                    // from the clicked view.
                    imageView.setTag(header_items.get(pos));
                    imageView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            VodBean bean = (VodBean) v.getTag();
                            Map<String, String> args = new HashMap<>();
                            args.put("id", bean.getId());
                            args.put("name", bean.getName());
                            if (bean.getIs_audio().equals("1")) {
                                Go2Util.goTo(mContext, Go2Util.join(module_data.get("sign"), "VodAudioDetails", args), bean.getOutlink(), ConfigureUtils.getMultiValue(module_data, "go/VodTypeThree", ""), null);
                            } else {
                                Go2Util.goTo(mContext, Go2Util.join(module_data.get("sign"), "VodDetails", args), bean.getOutlink(), ConfigureUtils.getMultiValue(module_data, "go/VodTypeThree", ""), null);
                            }
                        }
                    });
                }
            });
        }
        // Also reached when the header list is null or empty.
        listViewLayout.firstLoad();
    }

}
