/*
 * Shows a video-on-demand module as a tabbed pager holding a program list for the "recommend" tab
 * and a channel list for the "all" tab, with the tabs read from the api's columnSet setting.
 * getContentView builds the views and listeners. A delayed handler message, sent for the first tab
 * at build time and again on every page change, loads that tab's list. Each load shows the cached
 * copy from fdb, keyed by the request URL, and then fetches from the network, saving each
 * successful response back to the cache. Program rows open a detail screen directly; channel rows
 * fetch their own sub-column grid and either expand it or open a detail screen when it is empty.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zenbefen.android.factory.base.BaseSimpleFragment;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.bean.TabData;
import com.zenbefen.android.factory.bean.VodBean;
import com.zenbefen.android.factory.interfaces.ModuleBackEvent;
import com.zenbefen.android.factory.listeners.AnimateFirstDisplayListener;
import com.zenbefen.android.factory.parse.VodJsonParse;
import com.zenbefen.android.factory.ui.views.MyGridView;
import com.zenbefen.android.factory.ui.views.interfaces.IXListViewListener;
import com.zenbefen.android.factory.ui.views.xlistview.XListView;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.JsonUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.views.tab.SimplePagerView;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ModuleBackEvent so the host can forward back presses, which this module ignores.
 */
public class VodTypeFourFragment extends BaseSimpleFragment implements ModuleBackEvent {

    /**
     * Kept from getContentView so getViews and both adapters inflate with the same inflater; it
     * must be set before getViews runs.
     */
    private LayoutInflater mInflater;
    /**
     * Each list lives in its own inflated page; mProgramList serves the "recommend" tab and
     * mChannelList the "all" tab.
     */
    private XListView mProgramList, mChannelList;
    /**
     * Per-page loading and failure overlays; the failure layouts double as retry buttons in
     * setListeners.
     */
    private LinearLayout mProgramFailedLayout, mProgramRequsetLayout, mChannelFailedLayout, mChannelRequsetLayout;

    /**
     * Replaced wholesale by each successful parse; the error handlers test them for null or empty
     * to decide whether to show the failure layout.
     */
    private ArrayList<VodBean> programs, channels;
    /**
     * Rebuilt on every setProgramData call, so onResume must null-check it before a first load has
     * finished.
     */
    private ProgramAdapter mProgramAdapter;
    private ChannelAdapter mChannelAdapter;

    private RelativeLayout mContentView;

    /**
     * Pages handed to the pager, in tag order; only tags "recommend" and "all" contribute a page.
     */
    List<View> views = new ArrayList<>();
    /**
     * Owns the tab strip and the ViewPager; created in getViews and needed by setListeners, so
     * getViews must run first.
     */
    private SimplePagerView dataView;

    @Override
    protected View getContentView(LayoutInflater mInflater) {
        // The shared request_layout is hidden because each list page has its own loading overlay.
        mContentView = (RelativeLayout) mInflater.inflate(R.layout.main_layout, null);
        mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
        mRequestLayout.setVisibility(View.GONE);
        mContentView.findViewById(R.id.space).setVisibility(View.GONE);
        // A positive card_horizontal_space means rows are inset as cards, so the root takes the
        // template's global background; otherwise it takes the module's list background.
        if (ConvertUtils.toInt(ConfigureUtils.getMultiValue(module_data, "attrs/card_horizontal_space", "0")) > 0) {
            mContentView.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "globalBackground", ""));
        } else {
            mContentView.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/listBackground", ""));
        }

        this.mInflater = mInflater;
        // Order matters: setListeners dereferences dataView and both lists, which only getViews
        // creates.
        getViews();
        setListeners();
        return mContentView;
    }

    @Override
    public void onResume() {
        // broadcast_play holds the shared playback state; "playing" or "play" highlights the
        // playing item, while "pause" or empty clears the highlight.
        Log.d("app_factory", "broadcast_play = " + mSharedPreferenceService.get("broadcast_play", ""));
        if (("playing".equals(mSharedPreferenceService.get("broadcast_play", ""))
                || "play".equals(mSharedPreferenceService.get("broadcast_play", ""))) && mProgramAdapter != null) {
            // vod_play_id is compared with each bean id in ProgramAdapter.getView to pick the
            // "playing" headphone icon.
            mProgramAdapter.setSelectedId(mSharedPreferenceService.get("vod_play_id", ""));
            mProgramAdapter.notifyDataSetChanged();
        } else if (("pause".equals(mSharedPreferenceService.get("broadcast_play", "")) || Util.isEmpty(mSharedPreferenceService.get("broadcast_play", ""))) && mProgramAdapter != null) {
            // "a" is used as an id that no bean is expected to carry, which clears the highlight.
            // Any other broadcast_play value leaves the adapter untouched.
            mProgramAdapter.setSelectedId("a");
            mProgramAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    private void getViews() {
        dataView = new SimplePagerView(mContext, R.layout.default_tag_pager_layout, module_data, actionBar);
        // columnSet is a comma-separated list of tag=name pairs, e.g. "recommend=Picks,all=All"
        // gives two tabs tagged recommend and all; the name comes first in the TabData
        // constructor.
        String columnSet = ConfigureUtils.getMultiValue(api_data, "columnSet", "");
        List<TabData> tags = new ArrayList<>();
        // A pair without "=" throws ArrayIndexOutOfBounds, which is swallowed, keeping the tabs
        // parsed so far. An empty columnSet splits to [""] and fails on its first pair, leaving no
        // tags.
        try {
            String[] columns = columnSet.split(",");
            for (String column : columns) {
                String[] datas = column.split("=");
                tags.add(new TabData(datas[1], datas[0]));
            }
        } catch (Exception e) {
        }
        //设置默认个数
        if (tags.size() == 0) {
            tags.add(new TabData("节目推荐", "recommend"));
        }
        dataView.getTagLayout().setTags(tags);
        int top = 0;
        // openColumn defaults to "1", so the tab bar is shown unless the module turns it off, and
        // never for a single tab.
        boolean openColumn = ConvertUtils.toBoolean(ConfigureUtils.getMultiValue(module_data, "attrs/openColumn", "1"));

        // With the tab bar visible, lists get a top offset of 35 minus the card vertical space,
        // passed through Util.toDip. For example, a space of 5 gives Util.toDip(30); without the
        // bar, top stays 0.
        if (openColumn && tags.size() > 1) {

            dataView.enableTabBar(true);
            top = Util.toDip(35 - ConvertUtils.toInt(ConfigureUtils.getMultiValue(module_data, "attrs/card_vertical_space", "0")));
        }
        // Both pages inflate the same vod_live_list layout, so each has its own list_view,
        // request_layout and loading_failure_layout with identical ids.
        View tPreparingView = mInflater.inflate(R.layout.vod_live_list, null);
        mProgramList = (XListView) tPreparingView.findViewById(R.id.list_view);
        mProgramList.init(top, 0);
        // The divider height equals card_vertical_space in dips, so cards are separated by the
        // configured gap.
        mProgramList.setDividerHeight(dip2px(ConvertUtils.toInt(ConfigureUtils.getMultiValue(module_data, "attrs/card_vertical_space", "0"))));
        mProgramRequsetLayout = (LinearLayout) tPreparingView.findViewById(R.id.request_layout);
        mProgramFailedLayout = (LinearLayout) tPreparingView.findViewById(R.id.loading_failure_layout);


        View tInteractiveView = mInflater.inflate(R.layout.vod_live_list, null);
        mChannelList = (XListView) tInteractiveView.findViewById(R.id.list_view);
        mChannelList.init(top, 0);
        mChannelList.setDividerHeight(dip2px(ConvertUtils.toInt(ConfigureUtils.getMultiValue(module_data, "attrs/card_vertical_space", "0"))));
        mChannelRequsetLayout = (LinearLayout) tInteractiveView.findViewById(R.id.request_layout);
        mChannelFailedLayout = (LinearLayout) tInteractiveView.findViewById(R.id.loading_failure_layout);

        // Pages are added by tag, so a columnSet of "all=...,recommend=..." puts the channel page
        // first, matching the tab order.
        for (TabData tabData : tags) {
            if (TextUtils.equals("recommend", tabData.getTag())) {
                views.add(tPreparingView);
            } else if (TextUtils.equals("all", tabData.getTag())) {
                views.add(tInteractiveView);
            }
        }
        dataView.setViews(views);
        mContentView.addView(dataView, 0);
        // The first tab's tag is posted with a 500 ms delay, so the first load starts shortly
        // after the views are attached.
        Message message = new Message();
        message.obj = tags.get(0).getTag();
        mLoadDataHandler.sendMessageDelayed(message, 500);
    }

    @SuppressLint("HandlerLeak")
    private Handler mLoadDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (((String) msg.obj).equals("recommend"))
                getProgramDataFromDB();
            else
                getChannelDataFromDB();
        }
    };

    private void setListeners() {
        dataView.getViewPager().setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the tab indicator in step with swipes; the false argument is passed
                // through to the tag layout as given.
                dataView.getTagLayout().updatePosition(position, false);
                try {
                    // Each page selection reloads that page's data after 500 ms, cache first, then
                    // network; an out-of-range position is caught and ignored.
                    Message message = new Message();
                    message.obj = dataView.getTagLayout().getTags().get(position).getTag();
                    mLoadDataHandler.sendMessageDelayed(message, 500);
                } catch (Exception e) {
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Moves the tab indicator continuously while swiping, using the fractional offset
                // between pages.
                dataView.getTagLayout().move(position, positionOffset);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Pull-to-refresh goes straight to the network and skips the cache; load-more is a no-op
        // because paging is disabled in setProgramData.
        mProgramList.setXListViewListener(new IXListViewListener() {

            @Override
            public void onRefresh() {
                getProgramData();
            }

            @Override
            public void onLoadMore() {
            }
        });

        mChannelList.setXListViewListener(new IXListViewListener() {

            @Override
            public void onRefresh() {
                getChannelData();
            }

            @Override
            public void onLoadMore() {
            }
        });

        mProgramList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
                // Position 2 maps to programs.get(0); positions 0 and 1 are not data rows in this
                // list and are ignored.
                index = index - 2;
                if (index >= 0) {
                    VodBean bean = programs.get(index);
                    Map<String, String> map = new HashMap<>();
                    map.put("id", bean.getId());
                    map.put("name", bean.getName());
                    // Audio items ("1") open VodAudioDetails and everything else opens VodDetails,
                    // both with id and name; outlink is passed so Go2Util can use it instead.
                    if (bean.getIs_audio().equals("1")) {
                        Go2Util.goTo(mContext, Go2Util.join(module_data.get("sign"), "VodAudioDetails", map), bean.getOutlink(), ConfigureUtils.getMultiValue(module_data, "go/VodTypeFour", ""), null);
                    } else {
                        Go2Util.goTo(mContext, Go2Util.join(module_data.get("sign"), "VodDetails", map), bean.getOutlink(), ConfigureUtils.getMultiValue(module_data, "go/VodTypeFour", ""), null);
                    }
                }
            }
        });

        // Tapping the failure overlay works as a retry: it swaps to the loading overlay and
        // refetches from the network.
        mProgramFailedLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mProgramFailedLayout.setVisibility(View.GONE);
                mProgramRequsetLayout.setVisibility(View.VISIBLE);
                getProgramData();
            }
        });

        mChannelFailedLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mChannelFailedLayout.setVisibility(View.GONE);
                mChannelRequsetLayout.setVisibility(View.VISIBLE);
                getChannelData();
            }
        });
    }


    /**
     * Reads the cached copy for the "column" URL. When one exists it is shown at once with its
     * saved time, and the network fetch always follows.
     */
    private void getProgramDataFromDB() {
        final String url = ConfigureUtils.getUrl(api_data, "column");
        DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
        if (bean != null) {
            mProgramRequsetLayout.setVisibility(View.GONE);
            setProgramData(bean.getData(), bean.getSave_time());
        }
        getProgramData();
    }

    /**
     * The request goes out even when offline; the toast only warns the user, and the error
     * listener then handles the failure.
     */
    private void getProgramData() {
        final String url = ConfigureUtils.getUrl(api_data, "column");
        if (!Util.isConnected()) {
            showToast(R.string.no_connection);
        }
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String result) {
                // Each successful response overwrites the cache entry for this URL, which
                // getProgramDataFromDB reads on the next tab visit.
                Util.save(fdb, DBListBean.class, result, url);
                mProgramRequsetLayout.setVisibility(View.GONE);
                mProgramList.stopRefresh();

                // The refresh time shown on the list is the current time in milliseconds as a
                // string, matching the saved-time format read from the cache.
                setProgramData(result, System.currentTimeMillis() + "");

            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String arg0) {
                mProgramRequsetLayout.setVisibility(View.GONE);
                mProgramList.stopRefresh();
                // The error toast only appears when connected, since the offline case was already
                // announced before the request.
                if (Util.isConnected()) {
                    showToast(R.string.error_connection);
                }
                // The failure overlay appears only when nothing has ever been shown, so a failed
                // refresh keeps the stale list on screen.
                if (programs == null || programs.size() <= 0) {

                    mProgramFailedLayout.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Shared by the cache path and the network path; stoptime is the time the data was saved or
     * fetched, in milliseconds.
     */
    private void setProgramData(String result, String stoptime) {
        if (result != null) {
            mProgramList.setRefreshTime(stoptime);
            try {
                // If parsing throws, programs keeps its previous value and the code below
                // continues with that list.
                programs = VodJsonParse.getVodList(result);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // An empty or missing list returns early, leaving the previous adapter and any visible
            // overlays as they were.
            if (programs == null || programs.size() <= 0) {
                return;
            }

            mProgramFailedLayout.setVisibility(View.GONE);

            // A fresh adapter starts with an empty selectedId, so the playing highlight returns
            // only on the next onResume.
            mProgramAdapter = new ProgramAdapter(programs);
            mProgramList.setAdapter(mProgramAdapter);
            mProgramList.setPullLoadEnable(false);


        }
    }

    /**
     * Mirrors getProgramDataFromDB for the "ccolumn" URL and the channel page.
     */
    private void getChannelDataFromDB() {
        final String url = ConfigureUtils.getUrl(api_data, "ccolumn");
        DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
        if (bean != null) {
            mChannelRequsetLayout.setVisibility(View.GONE);
            setChannelData(bean.getData(), bean.getSave_time());
        }
        getChannelData();
    }

    /**
     * Mirrors getProgramData: offline only triggers a toast, success is cached under the URL, and
     * failure shows the overlay only when no channels exist yet.
     */
    private void getChannelData() {
        final String url = ConfigureUtils.getUrl(api_data, "ccolumn");
        if (!Util.isConnected()) {
            showToast(R.string.no_connection);
        }
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

            @Override
            public void successResponse(String result) {
                Util.save(fdb, DBListBean.class, result, url);
                mChannelRequsetLayout.setVisibility(View.GONE);
                mChannelList.stopRefresh();

                setChannelData(result, System.currentTimeMillis() + "");

            }
        }, new DataRequestUtil.ErrorResponseListener() {

            @Override
            public void errorResponse(String arg0) {
                mChannelRequsetLayout.setVisibility(View.GONE);
                mChannelList.stopRefresh();
                if (Util.isConnected()) {
                    showToast(R.string.error_connection);
                }
                if (channels == null || channels.size() <= 0) {

                    mChannelFailedLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Same flow as setProgramData, applied to channels and the channel list.
     */
    private void setChannelData(String result, String stoptime) {
        if (result != null) {
            mChannelList.setRefreshTime(stoptime);
            try {
                channels = VodJsonParse.getVodList(result);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            if (channels == null || channels.size() <= 0) {
                return;
            }

            mChannelFailedLayout.setVisibility(View.GONE);

            mChannelAdapter = new ChannelAdapter(channels);
            mChannelList.setAdapter(mChannelAdapter);
            mChannelList.setPullLoadEnable(false);


        }
    }

    /**
     * Holds views for both row types: ProgramAdapter fills logo, name, program, mark and vod
     * layout; ChannelAdapter fills logo, name, arrow, grid and the three layouts.
     */
    static class ViewHolder {
        ImageView mLogo;
        TextView mName;
        TextView mProgram;
        ImageView mMark;
        LinearLayout mVodLayout;
        MyGridView mGrid;
        ImageView mArrow;
        LinearLayout mLayout01, mLayout02;
        FrameLayout mLayout03;
    }

    private class ProgramAdapter extends BaseAdapter {
        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
        private ArrayList<VodBean> list;
        /**
         * Holds the id of the audio item being played, set from onResume; it starts empty, so no
         * row is highlighted at first.
         */
        private String selectedId = "";

        public ProgramAdapter(ArrayList<VodBean> mList) {
            this.list = mList;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Only stores the id; callers must call notifyDataSetChanged for the icons to update.
         */
        private void setSelectedId(String data) {
            selectedId = data;

        }

        @SuppressLint("SimpleDateFormat")
        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            ViewHolder mHolder = null;
            // Recycled rows reuse their tagged holder, so every field set below must be set on
            // each call to overwrite the old row's state.
            if (convertView == null) {
                mHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.vod_live_list_item, null);
                mHolder.mLogo = (ImageView) convertView.findViewById(R.id.item_logo);
                mHolder.mName = (TextView) convertView.findViewById(R.id.item_name);
                mHolder.mProgram = (TextView) convertView.findViewById(R.id.item_program);
                mHolder.mMark = (ImageView) convertView.findViewById(R.id.video_item_mark);
                mHolder.mVodLayout = (LinearLayout) convertView.findViewById(R.id.vod_layout);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            // Left and right padding equal card_horizontal_space in dips, giving the card inset
            // that getContentView's background choice assumes.
            convertView.setPadding(dip2px(ConvertUtils.toInt(ConfigureUtils.getMultiValue(module_data, "attrs/card_horizontal_space", "0"))), 0,
                    dip2px(ConvertUtils.toInt(ConfigureUtils.getMultiValue(module_data, "attrs/card_horizontal_space", "0"))), 0);
            mHolder.mVodLayout.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/listBackground", "#eeeeee"));
            VodBean bean = list.get(position);
            mHolder.mName.setText(bean.getName());

            //显示时间
            if (ConfigureUtils.getMultiValue(module_data, "attrs/showTime", "0").equals("1")) {
                mHolder.mProgram.setVisibility(View.VISIBLE);
                try {
                    String time = bean.getContent_update_time();
                    java.text.DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    time = format.format(new Date(Long.parseLong(time) * 1000));
                    String[] times = time.split("-");
                    time = "最新更新：" + times[1] + "月" + times[2] + "日";
                    mHolder.mProgram.setText(time);
                } catch (Exception e) {
                    mHolder.mProgram.setText("");
                }
            } else {
                mHolder.mProgram.setVisibility(View.INVISIBLE);
            }
            // The icon URL is requested at 80 by 50 dips, matching the logo slot.
            String logoUrl = Util.getImageUrlByWidthHeight(bean.getIcon(), Util.toDip(80), Util.toDip(50));
            ConfigureUtils.loadingImg(logoUrl, mHolder.mLogo);

            // Only is_audio "0" gets the video play mark. Any other value gets a headphone mark,
            // switched to the playing variant when the id matches selectedId.
            if ("0".equals(bean.getIs_audio()))
                mHolder.mMark.setImageResource(R.drawable.vod_icon_play_l_2x);
            else if (selectedId.equals(bean.getId())) {
                mHolder.mMark.setImageResource(R.drawable.vod_icon_headphone_l_playing_2x);
            } else {
                mHolder.mMark.setImageResource(R.drawable.vod_icon_headphone_l_2x);
            }

            return convertView;
        }
    }

    private class ChannelAdapter extends BaseAdapter {
        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
        private ArrayList<VodBean> list;
        /**
         * One flag for the whole adapter, flipped by any row's header tap; it decides whether the
         * next tap on an expandable row collapses it or expands it.
         */
        private boolean isOpen = false;

        public ChannelAdapter(ArrayList<VodBean> mList) {
            this.list = mList;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Each call inflates a new row and issues a sub-column request for that row's id, so the
         * grid is filled asynchronously after the row is returned.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            final ViewHolder holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.vod_channel_list_item, null);
            holder.mLogo = (ImageView) convertView.findViewById(R.id.item_logo);
            holder.mName = (TextView) convertView.findViewById(R.id.item_name);
            holder.mArrow = (ImageView) convertView.findViewById(R.id.item_arrow);
            holder.mGrid = (MyGridView) convertView.findViewById(R.id.item_grid);
            holder.mLayout01 = (LinearLayout) convertView.findViewById(R.id.item_layout_1);
            holder.mLayout02 = (LinearLayout) convertView.findViewById(R.id.item_layout_2);
            holder.mLayout03 = (FrameLayout) convertView.findViewById(R.id.item_layout_3);
            convertView.setPadding(dip2px(ConvertUtils.toInt(ConfigureUtils.getMultiValue(module_data, "attrs/card_horizontal_space", "0"))), 0,
                    dip2px(ConvertUtils.toInt(ConfigureUtils.getMultiValue(module_data, "attrs/card_horizontal_space", "0"))), 0);
            // The expandable grid shows two columns with 10 dip gaps, and its transparent selector
            // hides the press highlight.
            holder.mGrid.setNumColumns(2);
            holder.mGrid.setHorizontalSpacing(dip2px(10));
            holder.mGrid.setVerticalSpacing(dip2px(10));
            holder.mGrid.setSelector(android.R.color.transparent);

            final VodBean bean = list.get(position);
            String logoUrl = Util.getImageUrlByWidthHeight(bean.getIcon(), Util.toDip(80), Util.toDip(50));
            ConfigureUtils.loadingImg(logoUrl, holder.mLogo);
            final String name = bean.getName();
            final String id = bean.getId();
            // Sub-columns are requested by appending the parent channel id as fid to the
            // sub_column URL.
            String gridUrl = ConfigureUtils.getUrl(api_data, "sub_column") + "&fid=" + id;
            holder.mName.setText(name);
            mDataRequestUtil.request(gridUrl, new DataRequestUtil.SuccessResponseListener() {

                @Override
                public void successResponse(String result) {
                    if (!TextUtils.isEmpty(result)) {
                        // Each array element becomes a string map with id, name, content,
                        // is_audio, outlink and img_url, the fields goVodDetail and the grid need.
                        final ArrayList<HashMap<String, String>> data = new ArrayList<>();
                        try {
                            JSONArray jsonArray = new JSONArray(result);
                            int len = jsonArray.length();
                            for (int i = 0; i < len; i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<>();
                                map.put("id", JsonUtil.parseJsonBykey(obj, "id"));
                                map.put("name", JsonUtil.parseJsonBykey(obj, "name"));
                                map.put("content", JsonUtil.parseJsonBykey(obj, "content"));
                                map.put("is_audio", JsonUtil.parseJsonBykey(obj, "is_audio"));
                                map.put("outlink", JsonUtil.parseJsonBykey(obj, "outlink"));

                                String img_url = "";
                                try {
                                    // The image URL is host, dir, filepath and filename joined
                                    // from icon.icon_1.default; if any level is missing, img_url
                                    // stays empty.
                                    JSONObject iconJson = obj.getJSONObject("icon").getJSONObject("icon_1").getJSONObject("default");
                                    img_url = JsonUtil.parseJsonBykey(iconJson, "host") + JsonUtil.parseJsonBykey(iconJson, "dir") + JsonUtil.parseJsonBykey(iconJson, "filepath") + JsonUtil.parseJsonBykey(iconJson, "filename");
                                } catch (Exception e) {
                                }
                                map.put("img_url", img_url);

                                data.add(map);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Binding is skipped once the fragment is detached, since SimpleAdapter
                        // needs the activity as its context.
                        if (getActivity() != null) {
                            if (data != null && data.size() > 0) {
                                // The grid's tag records the item count, which the header click
                                // reads to choose between navigating and expanding; 0 means no
                                // sub-items.
                                holder.mGrid.setTag(data.size());
                                holder.mGrid.setAdapter(new SimpleAdapter(getActivity(), data, R.layout.vod_channel_gridview_item, new String[]{"name"},
                                        new int[]{R.id.vod_2_item_gridview_item_name}) {

                                    @Override
                                    public long getItemId(int position) {
                                        // Grid item ids are the item's "id" field parsed as a
                                        // long.
                                        return Long.parseLong(((HashMap) getItem(position)).get("id").toString());
                                    }
                                });
                            } else {
                                holder.mGrid.setTag(0);
                            }
                            holder.mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                    // arg2 indexes data directly because the grid has no header
                                    // rows, unlike the program list.
                                    HashMap<String, String> map = data.get(arg2);
                                    goVodDetail(map.get("id"), map.get("name"), map.get("outlink"), map.get("is_audio"));
                                }
                            });
                        }

                    }
                }
            }, new DataRequestUtil.ErrorResponseListener() {

                @Override
                public void errorResponse(String arg0) {
                    // On failure, the count is set to 0 so a header tap opens the channel itself.
                    holder.mGrid.setTag(0);
                }
            });

            holder.mLayout01.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Before any response arrives, the grid tag is null. Unboxing it throws, which
                    // is caught, so nums stays 0 and the tap navigates instead of expanding.
                    int nums = 0;

                    try {
                        nums = (Integer) holder.mGrid.getTag();
                    } catch (Exception e) {
                    }
                    // With no sub-items, the channel itself opens. Otherwise the tap toggles
                    // layout 3, the grid container, along with the arrow icon and header
                    // background.
                    if (nums == 0) {
                        goVodDetail(id, name, bean.getOutlink(), bean.getIs_audio());
                    } else if (isOpen) {
                        holder.mArrow.setImageResource(R.drawable.vod_item_collapse_arrow_down_2x);
                        holder.mLayout02.setBackgroundColor(Color.WHITE);
                        holder.mLayout03.setVisibility(View.GONE);
                        isOpen = false;
                    } else {
                        holder.mArrow.setImageResource(R.drawable.vod_item_collapse_arrow_up_2x);
                        holder.mLayout02.setBackgroundColor(0xfffafafa);
                        holder.mLayout03.setVisibility(View.VISIBLE);
                        isOpen = true;
                    }
                }
            });


            return convertView;
        }

    }


    /**
     * Shared by channel header taps and grid item taps. Audio items open VodAudioDetails with
     * go/VodTypeFour, and others open VodDetails with go/VodDetailVodTypeFour, unlike the program
     * list, which uses go/VodTypeFour for both.
     */
    private void goVodDetail(String id, String name, String outlink, String is_audio) {
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("name", name);
        // is_audio must be non-null here; values other than "1" are treated as video.
        if (is_audio.equals("1")) {
            Go2Util.goTo(mContext, Go2Util.join(module_data.get("sign"), "VodAudioDetails", map), outlink, ConfigureUtils.getMultiValue(module_data, "go/VodTypeFour", ""), null);

        } else {
            Go2Util.goTo(mContext, Go2Util.join(module_data.get("sign"), "VodDetails", map), outlink, ConfigureUtils.getMultiValue(module_data, "go/VodDetailVodTypeFour", ""), null);
        }

    }

    @Override
    public void back() {
    }

    /**
     * Converts dips to pixels by density with rounding; e.g. density 2.0 and 10 dips give (int)
     * 20.5 = 20. It returns 0 while detached, so padding and spacing collapse to 0 then.
     */
    private int dip2px(float dipValue) {
        if (getActivity() == null)
            return 0;
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return (int) (metrics.density * dipValue + 0.5f);
    }

}
