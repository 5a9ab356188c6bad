/*
 * Shows one live channel: a video player on top and a row of swipeable day tabs below, each
 * listing that day's programs. onCreate reads the channel id and requests the channel details.
 * channel_handler then gives the VideoViewLayout the stream URL, aspect ratio, logo and start and
 * pause ads, and calls setTagData, which builds one page per day. Each page's list, adapter and
 * loading view are keyed by a zone number: 0 is today, -1 yesterday, 1 tomorrow, and lower numbers
 * go further back. Selecting a page that has no adapter yet queues a delayed load, which shows any
 * cached program list and then refreshes it from the server. The activity is also the
 * VideoViewLayout listener, so it handles fullscreen and back and switches the layout between
 * portrait and landscape.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.bean.AdBean;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.bean.LiveProgramBean;
import com.zenbefen.android.factory.bean.TabData;
import com.zenbefen.android.factory.parse.LiveJsonParse;
import com.zenbefen.android.factory.ui.views.MyVideoView;
import com.zenbefen.android.factory.ui.views.xlistview.XListView;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.JsonUtil;
import com.zenbefen.android.factory.util.LogUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.VideoViewLayout;
import com.zenbefen.android.factory.views.tab.SimplePagerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 直播视频详情
 */
public class LiveVideoDetailActivity extends BaseSimpleActivity implements VideoViewLayout.VideoLayoutListener {


    private MyVideoView mVideoView;
    private VideoViewLayout mVideoViewLayout;
    private FrameLayout mPagerLayout;

    private SimplePagerView mPagerView;

    private String channel_name;//频道名字
    private String program_name;//节目名字
    private String video_url;//视频播放地址
    private String save_time;//回看支持多少小时
    /**
     * Number of day tabs: save_time hours divided by 24, never fewer than 3. It also converts page
     * positions into zone keys.
     */
    private int num;//天数
    private int dayOfWeek;
    private int begin;
    private String id_2 = "";//频道id

    /**
     * Logo URL made of host, dir, filepath and filename; it stays empty if the channel has no
     * usable logo.
     */
    private String snap = "";

    /**
     * True until the user taps a program. While true, loading today's list highlights and scrolls
     * to the program now on air.
     */
    private boolean isFirst = true;

    private AdBean start_bean;//开始广告
    private AdBean pause_bean;//暂停广告

    /**
     * The three maps share the zone key 2 - num + page position, so keys run from 2 - num for the
     * oldest tab up to 1 for tomorrow. mAdapterMap gets an entry only once a zone's list has data,
     * and onPageSelected checks it to decide whether to load.
     */
    private SparseArray<XListView> mListMap = new SparseArray<XListView>();
    private SparseArray<ProgramAdapter> mAdapterMap = new SparseArray<ProgramAdapter>();
    private SparseArray<LinearLayout> mRequestLayoutMap = new SparseArray<LinearLayout>();

    /**
     * Indexed by weekday with 0 = Sunday, matching Calendar.DAY_OF_WEEK - 1.
     */
    private static final String[] week = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /**
     * Holds the program list most recently parsed by setProgramData, whichever zone it came from.
     */
    private ArrayList<LiveProgramBean> items = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_video_detail_layout);
        // Views and listeners must exist before loadChannelData, because its response fills the
        // video layout and builds the tabs.
        getViews();
        setListeners();
        // Must be set before loadChannelData, which appends it to the request URL.
        id_2 = bundle.getString("id");
        loadChannelData();
    }


    /**
     * Aspect ratio used for the portrait video height; 4:3 until the channel's aspect value
     * arrives.
     */
    private int ratioWidth = 4;
    private int ratioHeight = 3;

    /**
     * 获取控件
     */
    private void getViews() {
        mVideoViewLayout = (VideoViewLayout) findViewById(R.id.live_video_detail_video_layout);
        mVideoViewLayout.setOnVideoLayoutListener(this);
        mVideoView = mVideoViewLayout.getVideoView();
        // Height follows width with integer division: a 1080-pixel-wide screen gives 1080 * 3 / 4
        // = 810.
        mVideoViewLayout.setLayoutParams(new LinearLayout.LayoutParams(Variable.WIDTH, Variable.WIDTH * ratioHeight / ratioWidth));
        mVideoViewLayout.setVideoLayoutSize(Variable.WIDTH, Variable.WIDTH * ratioHeight / ratioWidth);

        mPagerLayout = (FrameLayout) findViewById(R.id.live_video_detail_pager_layout);
        mPagerView = new SimplePagerView(this, R.layout.default_tag_pager_layout, module_data, actionBar);
        mPagerView.enableTabBar(true);
        mPagerLayout.addView(mPagerView);
    }


    /**
     * 设置监听器
     */
    private void setListeners() {
        mPagerView.getViewPager().setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                mPagerView.getTagLayout().updatePosition(position, false);
                // Maps the page to its zone: with num = 5, position 3 gives 2 - 5 + 3 = 0, today.
                // A zone that returned no programs never gets an adapter, so it is requested again
                // on every visit. The zone travels in Message.what.
                if (mAdapterMap.get(2 - num + position) == null) {
                    mLoadDataHandler.sendEmptyMessageDelayed(2 - num + position, 500);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Moves the tab indicator along with the swipe offset.
                mPagerView.getTagLayout().move(position, positionOffset);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler mLoadDataHandler = new Handler() {
        // msg.what is the zone key and may be negative for past days.
        public void handleMessage(android.os.Message msg) {
            getProgramDataFromDB(msg.what);
        }

        ;
    };

    /**
     * 加载频道数据
     */
    private void loadChannelData() {
        String url = ConfigureUtils.getUrl(api_data, "channel_detail") + "&channel_id=" + id_2;
        // The response arrives at channel_handler as message what 0.
        loadData(url, channel_handler, 0);
    }

    private Handler channel_handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Only what 0 is handled; other messages just return false.
            switch (msg.what) {
                case 0:
                    JSONObject json;
                    JSONObject imgObj;
                    JSONArray array;
                    try {
                        // The response is a JSON array, and only its first object is used. Any
                        // throw here, from the required cur_program, or from setTagData's number
                        // parsing lands in the outer catch, which logs it and leaves the tabs
                        // unbuilt.
                        array = new JSONArray(msg.obj.toString());
                        json = array.getJSONObject(0);
                        save_time = JsonUtil.parseJsonBykey(json, "save_time");
                        video_url = JsonUtil.parseJsonBykey(json, "m3u8");
                        mVideoViewLayout.setVideoUrl(video_url);
                        channel_name = JsonUtil.parseJsonBykey(json, "name");
                        JSONObject programObj = json.getJSONObject("cur_program");
                        program_name = JsonUtil.parseJsonBykey(programObj, "program");

                        try {
                            // An aspect of "16:9" gives 16 and 9, so a 1080-wide screen gets
                            // height 1080 * 9 / 16 = 607. A value with no colon, or a part that is
                            // not a number, throws. The catch then restores 4:3 without resizing,
                            // which keeps the size set in getViews.
                            String ratio = JsonUtil.parseJsonBykey(json, "aspect");
                            String[] ratios = ratio.split(":");
                            ratioWidth = Integer.parseInt(ratios[0]);
                            ratioHeight = Integer.parseInt(ratios[1]);
                            // Each side is checked on its own, so "0:9" becomes 4:9; this also
                            // keeps the width divisor above zero.
                            if (ratioWidth <= 0) {
                                ratioWidth = 4;
                            }
                            if (ratioHeight <= 0) {
                                ratioHeight = 3;
                            }
                            mVideoViewLayout.setLayoutParams(new LinearLayout.LayoutParams(Variable.WIDTH, Variable.WIDTH * ratioHeight / ratioWidth));
                            mVideoViewLayout.setVideoLayoutSize(Variable.WIDTH, Variable.WIDTH * ratioHeight / ratioWidth);
                        } catch (Exception e) {
                            ratioWidth = 4;
                            ratioHeight = 3;
                        }
                        // Runs on both paths, so the layout always gets the ratio that is finally
                        // in effect.
                        mVideoViewLayout.setRatioWidth(ratioWidth);
                        mVideoViewLayout.setRatioHeight(ratioHeight);

                        try {
                            // A missing logo is ignored, and snap keeps its earlier value.
                            JSONObject logoObj = json.getJSONObject("logo");
                            imgObj = logoObj.getJSONObject("rectangle");
                            snap = JsonUtil.parseJsonBykey(imgObj, "host") + JsonUtil.parseJsonBykey(imgObj, "dir") + JsonUtil.parseJsonBykey(imgObj, "filepath") + JsonUtil.parseJsonBykey(imgObj, "filename");
                            mVideoViewLayout.displayLogo(snap);
                        } catch (Exception e) {
                        }

                        try {
                            // Any failure here, such as no ad object or an empty mlive_start
                            // array, means no start ad: the flag is cleared and the channel stream
                            // loads at once. When a start ad parses, this handler does not load
                            // the stream itself.
                            JSONObject adObj = json.getJSONObject("ad");
                            array = adObj.getJSONArray("mlive_start");
                            JSONObject startObj = array.getJSONObject(0);
                            start_bean = new AdBean();
                            start_bean.setLink(JsonUtil.parseJsonBykey(startObj, "link"));
                            start_bean.setType(JsonUtil.parseJsonBykey(startObj, "type"));
                            // The display time is optional; without it the time is simply not set.
                            try {
                                JSONObject paramObj = startObj.getJSONObject("param");
                                start_bean.setTime(JsonUtil.parseJsonBykey(paramObj, "time"));
                            } catch (Exception e) {
                            }
                            // An image ad gets its material as a URL built from four parts. A
                            // video ad takes material as a plain string. Any other type leaves
                            // material unset.
                            if (JsonUtil.parseJsonBykey(startObj, "type").equals("image")) {
                                try {
                                    imgObj = startObj.getJSONObject("material");
                                    String snap_start = JsonUtil.parseJsonBykey(imgObj, "host") + JsonUtil.parseJsonBykey(imgObj, "dir") + JsonUtil.parseJsonBykey(imgObj, "filepath") + JsonUtil.parseJsonBykey(imgObj, "filename");
                                    start_bean.setMaterial(snap_start);
                                } catch (Exception e) {

                                }
                            }
                            if (JsonUtil.parseJsonBykey(startObj, "type").equals("video")) {
                                start_bean.setMaterial(JsonUtil.parseJsonBykey(startObj, "material"));
                            }
                        } catch (Exception e) {
                            mVideoViewLayout.setStartAd(false);
                            start_bean = null;
                            loadVideoUrl(video_url);
                        }
                        try {
                            // The pause ad is parsed the same way, except that only image material
                            // is filled in. It is null on any failure and is passed to the layout
                            // either way.
                            JSONObject adObj = json.getJSONObject("ad");
                            array = adObj.getJSONArray("mlive_pause");
                            JSONObject pauseObj = array.getJSONObject(0);
                            pause_bean = new AdBean();
                            pause_bean.setLink(JsonUtil.parseJsonBykey(pauseObj, "link"));
                            pause_bean.setType(JsonUtil.parseJsonBykey(pauseObj, "type"));
                            try {
                                JSONObject paramObj = pauseObj.getJSONObject("param");
                                pause_bean.setTime(JsonUtil.parseJsonBykey(paramObj, "time"));
                            } catch (Exception e) {
                            }
                            if (JsonUtil.parseJsonBykey(pauseObj, "type").equals("image")) {
                                try {
                                    imgObj = pauseObj.getJSONObject("material");
                                    String snap_pause = JsonUtil.parseJsonBykey(imgObj, "host") + JsonUtil.parseJsonBykey(imgObj, "dir") + JsonUtil.parseJsonBykey(imgObj, "filepath") + JsonUtil.parseJsonBykey(imgObj, "filename");
                                    pause_bean.setMaterial(snap_pause);
                                } catch (Exception e) {
                                }
                            }
                        } catch (Exception e) {
                            pause_bean = null;
                        }
                        mVideoViewLayout.setPause_bean(pause_bean);
                        mVideoViewLayout.setProgramName(program_name);

                        actionBar.setTitle(channel_name);
                        // initAd also receives a null bean when the start ad failed to parse.
                        mVideoViewLayout.initAd("start", start_bean);
                        setTagData(save_time);
                    } catch (Exception e) {
                        LogUtil.e(e.getMessage());
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well; here that is the
            // default, which does nothing.
            return false;
        }
    });

    /**
     * 设置tab数据
     */
    private void setTagData(String s) {
        // Converts retention hours to day tabs: "168" gives 7, "48" gives 2 and is raised to 3,
        // and an empty value gives 3. A value that is not a number throws NumberFormatException
        // out to channel_handler's catch.
        if (TextUtils.isEmpty(s)) {
            num = 3;
        } else if (Integer.parseInt(s) / 24 < 3) {
            num = 3;
        } else {
            num = Integer.parseInt(s) / 24;
        }
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1; // 获取指定日期为星期几 1=星期日 7=星期六
        // Weekday (0 = Sunday) of the first tab, so the last tab falls on tomorrow. Example: today
        // Wednesday (3), num = 5 gives ((3 - 5 + 2) % 7 + 7) % 7 = 0, so the tabs run Sun, Mon,
        // 昨天, 今天, 明天. Adding 7 after the first % 7 keeps the result non-negative for any num.
        begin = ((dayOfWeek - num + 2) % 7 + 7) % 7;
        List<View> views = new ArrayList<View>();
        List<TabData> tabs = new ArrayList<TabData>();
        TabData tab;
        // The columnHeight attribute, default "35", goes through ConvertUtils.toInt and Util.toDip
        // and is passed to each list's init.
        int top = Util.toDip(ConvertUtils.toInt(ConfigureUtils.getMultiValue(module_data, "attrs/columnHeight", "35")));
        // i can pass 6, so weekday names use i % 7. With today Monday and num = 7, begin is 3 and
        // i runs 3..9: 周三, 周四, 周五, 周六, 昨天, 今天, 明天.
        for (int i = begin; i < num + begin; i++) {
            // The last three pages get relative labels; earlier pages get weekday names.
            if (i == begin + num - 3) {
                tab = new TabData("昨天", "昨天");
            } else if (i == begin + num - 2) {
                tab = new TabData("今天", "今天");
            } else if (i == begin + num - 1) {
                tab = new TabData("明天", "明天");
            } else {
                tab = new TabData(week[i % 7], week[i % 7]);
            }
            tabs.add(tab);

            View view = getLayoutInflater().inflate(R.layout.live_detail_pager, null);
            XListView mListView = (XListView) view.findViewById(R.id.list_view);
            mListView.init(top, 0);
            LinearLayout requestLayout = (LinearLayout) view.findViewById(R.id.request_layout);
            views.add(view);
            // i - begin is the page position, so this key equals onPageSelected's 2 - num +
            // position. In the Monday example the keys run -5..1.
            mListMap.put(i - begin - num + 2, mListView);
            mRequestLayoutMap.put(i - begin - num + 2, requestLayout);
        }
        mPagerView.getTagLayout().setTags(tabs);
        mPagerView.setViews(views);
        // Selects position num - 2, which is today's tab (zone 0). Posting it delays the call
        // until after this handler has returned and the new tags and pages are in place.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                mPagerView.getTagLayout().setCurrentIndex(num - 2);
            }
        }, 50);
    }

    /**
     * 从缓存中获取节目数据
     */
    private void getProgramDataFromDB(final int zone) {
        // Same URL string as getProgramData, so a cache lookup finds exactly what a successful
        // request saved.
        String url = ConfigureUtils.getUrl(api_data, "program") + "&channel_id=" + id_2 + "&zone=" + zone;
        final DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
        LinearLayout requestLayout = mRequestLayoutMap.get(zone);
        // A cache hit is shown at once and hides the loading view. The server request below always
        // follows and redraws the list with fresh data.
        if (bean != null) {
            requestLayout.setVisibility(View.GONE);
            setProgramData(url, bean.getData(), zone);
        }
        getProgramData(zone);
    }

    /**
     * 从服务器获取节目数据
     */
    private void getProgramData(final int zone) {
        final String url = ConfigureUtils.getUrl(api_data, "program") + "&channel_id=" + id_2 + "&zone=" + zone;
        final LinearLayout requestLayout = mRequestLayoutMap.get(zone);
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

            @Override
            public void successResponse(String response) {
                requestLayout.setVisibility(View.GONE);
                // The raw response is stored under its URL before rendering, for later visits.
                Util.save(fdb, DBListBean.class, response, url);
                setProgramData(url, response, zone);
            }
        }, new DataRequestUtil.ErrorResponseListener() {

            @Override
            public void errorResponse(String error) {
                // A failure only hides the loading view; any cached list already shown stays.
                requestLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 设置节目数据
     */
    private void setProgramData(String url, String data, final int zone) {
        final XListView mListView = mListMap.get(zone);
        try {
            // Parse errors are swallowed.
            items = LiveJsonParse.parseJsonData(data);
        } catch (Exception e1) {
        }
        // The adapter is set and recorded only when at least one program parsed. Pull-to-load and
        // pull-to-refresh are turned off because the whole day arrives in one response.
        if (items != null && items.size() > 0) {
            final ProgramAdapter adapter = new ProgramAdapter(items);
            mListView.setAdapter(adapter);
            mListView.setPullLoadEnable(false);
            mListView.setPullRefreshEnable(false);
            mAdapterMap.put(zone, adapter);
            // Applies only to today's list, and only before any tap: it highlights and scrolls to
            // LiveJsonParse.nowPosition, which is read right after parsing.
            if (zone == 0 && isFirst) {
                adapter.setSelectedItem(LiveJsonParse.nowPosition);
                adapter.notifyDataSetInvalidated();
                mListView.setSelection(LiveJsonParse.nowPosition);
            }
        }
        // The click listener is attached even when no programs were parsed.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int arg2 = position - 2;//减去列表头部的偏移
                Log.d("cz", "arg2 = " + arg2);
                // Header positions 0 and 1 map below zero and are ignored. Taps are also ignored
                // while the start ad is showing.
                if (arg2 < 0 || mVideoViewLayout.isStartAd()) {
                    return;
                }
                LiveProgramBean bean = (LiveProgramBean) mAdapterMap.get(zone).getItem(arg2);
                // Programs with display "0" cannot be played; any other value, including "1",
                // plays the program's m3u8 stream.
                if (!"0".equals(bean.getDisplay())) {
                    program_name = bean.getTheme();
                    loadVideoUrl(bean.getM3u8());
                    // The highlight changes only in this zone's adapter. Clearing isFirst stops
                    // later reloads of today's list from jumping back to the live program.
                    mAdapterMap.get(zone).setSelectedItem(arg2);
                    mAdapterMap.get(zone).notifyDataSetInvalidated();
                    isFirst = false;
                }
            }
        });
    }

    /**
     * Lists one day's programs and marks the row chosen with setSelectedItem.
     */
    private class ProgramAdapter extends BaseAdapter {

        private ArrayList<LiveProgramBean> list;
        /**
         * -1 means no row is highlighted.
         */
        private int selectedItem = -1;

        public ProgramAdapter(ArrayList<LiveProgramBean> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int arg0) {
            // Every id is 0; the click handler works by position.
            return 0;
        }

        public void setSelectedItem(int selection) {
            selectedItem = selection;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row on every call instead of reusing convertView.
            View view = getLayoutInflater().inflate(R.layout.live_detail_list_item, null);
            ImageView mImg = (ImageView) view.findViewById(R.id.list_item_icon);
            TextView mName = (TextView) view.findViewById(R.id.list_item_name);
            TextView mTime = (TextView) view.findViewById(R.id.list_item_time);
            View mLine = view.findViewById(R.id.list_item_line);
            LiveProgramBean bean = list.get(position);
            mName.setText(bean.getTheme());
            mTime.setText(bean.getStart_time());
            // The selected row gets the play-now icon and the configured button color on both
            // texts and the divider line.
            if (selectedItem == position) {
                mImg.setVisibility(View.VISIBLE);
                mImg.setImageResource(R.drawable.live_item_play_now_2x);
                mName.setTextColor(ConfigureUtils.getMultiColor(module_data, "attrs/button_backgroundcolor", ""));
                mTime.setTextColor(ConfigureUtils.getMultiColor(module_data, "attrs/button_backgroundcolor", ""));
                mLine.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/button_backgroundcolor", ""));
            } else {
                mLine.setBackgroundColor(0xffe1e1e1);
                // Display "1" gives black text and a play icon. Display "0" gives grey text and
                // hides the icon. Other values keep the layout's defaults apart from the line
                // color.
                if ("1".equals(bean.getDisplay())) {
                    mName.setTextColor(0xff000000);
                    mTime.setTextColor(0xff000000);
                    mImg.setVisibility(View.VISIBLE);
                    mImg.setImageResource(R.drawable.live_item_play_2x);
                } else if ("0".equals(bean.getDisplay())) {
                    mImg.setVisibility(View.INVISIBLE);
                    mName.setTextColor(0xffaaaaaa);
                    mTime.setTextColor(0xffaaaaaa);
                }
            }
            return view;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in landscape returns to portrait instead of leaving; in portrait it finishes the
        // activity. Either way the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape passes Variable.HEIGHT as width and Variable.WIDTH as height, hides the pager
        // and action bar, goes fullscreen, and shows the share and comment buttons according to
        // the module attributes.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mVideoViewLayout.setFull(true);
            mVideoViewLayout.setLayoutParams(new LinearLayout.LayoutParams(Variable.HEIGHT, Variable.WIDTH));
            mVideoViewLayout.onOrientationLandscape();
            mPagerLayout.setVisibility(View.GONE);
            actionBar.setVisibility(View.GONE);
            mVideoViewLayout.setShareBtnVisibility(ConvertUtils.toBoolean(ConfigureUtils.getMultiValue(module_data, "attrs/isOpenShare", "0"), false));
            mVideoViewLayout.setCommentBtnVisibility(ConvertUtils.toBoolean(ConfigureUtils.getMultiValue(module_data, "attrs/isOpenComment", "0"), false));
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            Util.enabledSystemBarTintManager(tintManager, this, layout_2, false);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mVideoViewLayout.setFull(false);
            // Portrait restores the width-based height using the current ratio, so the channel's
            // aspect survives rotation.
            mVideoViewLayout.setLayoutParams(new LinearLayout.LayoutParams(Variable.WIDTH, Variable.WIDTH * ratioHeight / ratioWidth));
            mVideoViewLayout.onOrientationPortrait();
            mPagerLayout.setVisibility(View.VISIBLE);
            actionBar.setVisibility(View.VISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            Util.enabledSystemBarTintManager(tintManager, this, layout_2, true);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void left2Right() {

    }

    @Override
    public void loadVideoUrl(String url) {
        // A null or empty URL is ignored, and exceptions from setVideoPath are swallowed. The ad
        // layout is hidden unless an ad video is playing.
        if (!TextUtils.isEmpty(url)) {
            try {
                mVideoView.setVideoPath(url);
                mVideoView.requestFocus();
                if (!mVideoViewLayout.isPlayAdVideo()) {
                    mVideoViewLayout.setAdLayoutVisibility(false);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void fullScreen() {
        // The orientation change this causes is handled in onConfigurationChanged.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void share() {

    }

    @Override
    public void comment() {

    }

    @Override
    public void back() {
        // In fullscreen, back returns to portrait. Otherwise it sends a synthetic back key, which
        // finishes the activity when in portrait.
        if (mVideoViewLayout.isFull()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
        }
    }

    @Override
    public void onMenuClick(int mid, View v) {
        // Menu ids 3 and 4 call share and comment, which do nothing here; every id then reaches
        // the base class.
        switch (mid) {
            case 3:
                share();
                break;
            case 4:
                comment();
                break;
        }
        super.onMenuClick(mid, v);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The video layout's broadcast receiver is unregistered after the base class has run its
        // teardown.
        mVideoViewLayout.unregisterBroadcastReceiver();
    }

}
