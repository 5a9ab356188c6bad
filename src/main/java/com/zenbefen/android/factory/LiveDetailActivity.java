/*
 * Shows one live channel, either as a video player or as an audio bar, above a pager of day tabs
 * that each list that day's programs. onCreate reads the channel id and requests the channel
 * detail, and channel_handler then picks audio or video mode, sets up the player and ads, and
 * builds the tabs through setTagData. Selecting a tab loads that zone's program list: a cached
 * copy is shown first and then replaced by the network result in setProgramData. Audio playback
 * runs in AudioService, which is driven by intents from handler and reports back through three
 * broadcast receivers. The play state, the playing channel id, the zone and the list position are
 * kept in shared preferences so that a later visit can restore them.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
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
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.bean.AdBean;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.bean.LiveProgramBean;
import com.zenbefen.android.factory.bean.TabData;
import com.zenbefen.android.factory.bean.VideoRateBean;
import com.zenbefen.android.factory.parse.LiveJsonParse;
import com.zenbefen.android.factory.service.AudioService;
import com.zenbefen.android.factory.ui.views.MyVideoView;
import com.zenbefen.android.factory.ui.views.xlistview.XListView;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.JsonUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.VideoViewLayout;
import com.zenbefen.android.factory.views.tab.SimplePagerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements VideoLayoutListener so the video layout can call back for full screen, share,
 * comment, back and video URL loading.
 */
public class LiveDetailActivity extends BaseSimpleActivity implements VideoViewLayout.VideoLayoutListener {

    private SimplePagerView mPagerView;
    /**
     * Aspect ratio of the video area. It starts at 4:3 and is replaced by the channel's "aspect"
     * value; the video height is always derived as WIDTH * ratioHeight / ratioWidth.
     */
    private int ratioWidth = 4;
    private int ratioHeight = 3;
    /**
     * Channel id taken from the launching bundle in onCreate. It is used in every request URL and
     * compared with the saved "live_play_id" to tell whether the audio already playing belongs to
     * this channel.
     */
    private String id_2 = "";
    private TextView mProgramName;
    private String snap = "";
    private String video_url;
    private LinearLayout mAudioLayout;
    private ImageView mPlayBtn;
    private MyVideoView mVideoView;
    private VideoViewLayout mVideoViewLayout;
    /**
     * True until the first program list has placed its initial highlight. setProgramData uses it
     * to take the parser's current position only once, and a video item click clears it.
     */
    private boolean isFirst = true;
    private boolean isAudio = false;
    private SeekBar mSeekBar;
    /**
     * Weekday labels indexed 0 to 6 in the same order as Calendar.DAY_OF_WEEK - 1, so Sunday is
     * index 0.
     */
    private final static String[] week = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    /**
     * what codes for handler: start a new URL, resume, or pause the audio service.
     */
    private final static int STATE_PLAY = 0;
    private final static int STATE_PLAYING = 1;
    private final static int STATE_PAUSE = 2;
    private String save_time;
    /**
     * Keyed by zone, not by page index: today is 0, yesterday -1, tomorrow 1, and earlier days are
     * more negative.
     */
    private SparseArray<XListView> mListMap = new SparseArray<>();//Listview的集合
    /**
     * Also tells onPageSelected whether a zone has already been filled, so that only empty zones
     * are requested.
     */
    private SparseArray<ProgramAdapter> mAdapterMap = new SparseArray<>();
    private SparseArray<LinearLayout> mRequestLayoutMap = new SparseArray<>();//荷载圈的集合
    private ArrayList<LiveProgramBean> items = null;
    /**
     * Zone of the audio program that is highlighted as playing. It is restored from
     * "live_play_zone" in onResume and reset to 0 when a different channel starts playing.
     */
    private int day = 0;
    /**
     * Number of day tabs, at least 3.
     */
    private int num;
    private int begin;
    private int dayOfWeek;
    /**
     * Video playback position saved in onStop and restored in onResume; -1 means there is nothing
     * to restore.
     */
    private int position = -1;
    /**
     * Audio state string: "play", "playing", "pause", "stop" or empty. The play button and handler
     * branch on it.
     */
    private String play = "";
    /**
     * Index of the playing audio program within the list of zone day.
     */
    private int nowPosition = -1;
    private String channel_name;
    private MyProgressBroadCastReceiver receiver;
    private TelephoneBroadcastReceiver telReceiver;
    private MediaStateBroadcastReceiver stateReceiver;
    private AdBean start_bean, pause_bean;
    private Map<String, String> map;
    private String program_name;
    private FrameLayout mPagerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_detail_layout);
        initBaseViews();
        getViews();
        setListeners();
        id_2 = bundle.getString("id");
        loadChannelData();
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        // Menu id 4 opens comments and id 3 opens sharing, matching onMenuClick. Each is added
        // only when its module attribute is set, and it defaults to "0" (off).
        if (ConvertUtils.toBoolean(ConfigureUtils.getMultiValue(module_data, "attrs/isOpenComment", "0"))) {
            actionBar.addMenu(4, R.drawable.photo_comment_selector);
        }
        if (ConvertUtils.toBoolean(ConfigureUtils.getMultiValue(module_data, "attrs/isOpenShare", "0"))) {
            actionBar.addMenu(3, R.drawable.photo_share_selector);
        }
    }

    @Override
    public void onMenuClick(int mid, View v) {
        super.onMenuClick(mid, v);
        switch (mid) {
            case 4:
                goComment();
                break;
            case 3:
                goShare();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // These receivers are created in the first onStart and unregistered in onDestroy.
        if (receiver != null) {
            return;
        }
        receiver = new MyProgressBroadCastReceiver();
        IntentFilter progressFilter = new IntentFilter();
        progressFilter.addAction(getPackageName() + ".progress");
        registerReceiver(receiver, progressFilter);
        telReceiver = new TelephoneBroadcastReceiver();
        IntentFilter telFilter = new IntentFilter();
        telFilter.addAction(getPackageName() + ".telephone");
        registerReceiver(telReceiver, telFilter);
        stateReceiver = new MediaStateBroadcastReceiver();
        IntentFilter stateFilter = new IntentFilter();
        stateFilter.addAction(getPackageName() + ".media.state");
        registerReceiver(stateReceiver, stateFilter);
    }

    /**
     * Reloads the audio state, because AudioService and other screens can change it while this
     * activity is not in front.
     */
    @Override
    protected void onResume() {
        play = mSharedPreferenceService.get("audio_play_state", "");
        day = mSharedPreferenceService.get("live_play_zone", 0);
        nowPosition = mSharedPreferenceService.get("live_play_position", -1);
        // Only "play" and "playing" show the pause icon. Every other state, including empty, shows
        // the play icon.
        if ("play".equals(play) || "playing".equals(play)) {
            mPlayBtn.setImageResource(R.drawable.player_icon_pause_2x);
        } else if ("pause".equals(play)) {
            mPlayBtn.setImageResource(R.drawable.player_icon_play_2x);
        } else {
            mPlayBtn.setImageResource(R.drawable.player_icon_play_2x);
        }
        // position holds the value recorded in onStop, so returning to the activity resumes the
        // video where it stopped, and -1 is reset to prevent a second seek.
        if (position != -1) {
            mVideoView.seekTo(position);
            position = -1;
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Pauses the video and records its position so onResume can seek back to it.
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
        }
        position = mVideoView.getCurrentPosition();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Receivers are unregistered only when they were created in onStart. The toast warns that
        // audio keeps playing after the screen closes.
        setResult(0);
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (telReceiver != null) {
            unregisterReceiver(telReceiver);
        }
        if (stateReceiver != null) {
            unregisterReceiver(stateReceiver);
        }
        if (AudioService.playing) {
            showToast("后台播放中，请注意流量!");
        }
        mVideoViewLayout.unregisterBroadcastReceiver();
        super.onDestroy();
    }

    private void getViews() {
        // The pager is created in code and added to its frame. Setting the initial 4:3 size makes
        // a screen width of 1080 give a video height of 810 until the channel data supplies its
        // own aspect.
        mPagerLayout = (FrameLayout) findViewById(R.id.live_detail_pager_layout);
        mPagerView = new SimplePagerView(this, R.layout.default_tag_pager_layout, module_data, actionBar);
        mPagerView.enableTabBar(true);
        mPagerLayout.addView(mPagerView);

        mAudioLayout = (LinearLayout) findViewById(R.id.live_detail_audio_layout);
        mProgramName = (TextView) findViewById(R.id.live_audio_detail_program_name);
        mPlayBtn = (ImageView) findViewById(R.id.footer_left_btn);
        mSeekBar = (SeekBar) findViewById(R.id.footer_seekbar);

        mVideoViewLayout = (VideoViewLayout) findViewById(R.id.live_video_detail_video_layout);
        mVideoViewLayout.setOnVideoLayoutListener(this);
        mVideoView = mVideoViewLayout.getVideoView();
        mVideoViewLayout.setLayoutParams(new LinearLayout.LayoutParams(Variable.WIDTH, Variable.WIDTH * ratioHeight / ratioWidth));
        mVideoViewLayout.setVideoLayoutSize(Variable.WIDTH, Variable.WIDTH * ratioHeight / ratioWidth);
    }

    /**
     * Sends STATE_PLAY with the URL as msg.obj. Nothing is sent when there is no connection or the
     * URL is empty, so the play state stays unchanged.
     */
    private void loadAudioHandler(String url) {
        if (!Util.isConnected()) {
            showToast(R.string.no_connection);
        } else {
            if (!TextUtils.isEmpty(url)) {
                Message msg = new Message();
                msg.what = STATE_PLAY;
                msg.obj = url;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Switches to video mode and also hides the request layout.
     */
    private void showVideoLayout() {
        if (mVideoViewLayout != null && mVideoViewLayout.getVisibility() == View.GONE) {
            mVideoViewLayout.setVisibility(View.VISIBLE);
        }
        if (mAudioLayout != null && mAudioLayout.getVisibility() == View.VISIBLE) {
            mAudioLayout.setVisibility(View.GONE);
        }
        if (mRequestLayout.getVisibility() == View.VISIBLE) {
            mRequestLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Mirror of showVideoLayout for audio-only channels.
     */
    private void showAudioLayout() {
        if (mVideoViewLayout != null && mVideoViewLayout.getVisibility() == View.VISIBLE) {
            mVideoViewLayout.setVisibility(View.GONE);
        }
        if (mAudioLayout != null && mAudioLayout.getVisibility() == View.GONE) {
            mAudioLayout.setVisibility(View.VISIBLE);
        }

        if (mRequestLayout.getVisibility() == View.VISIBLE) {
            mRequestLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs the audio commands on the main thread. Each branch sends one "state" intent to
     * AudioService, switches the play button icon and updates play to match.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STATE_PLAY:
                    // Records which channel owns the audio, so that channel_handler and
                    // setProgramData can recognise it on a later visit.
                    mSharedPreferenceService.put("live_play_id", id_2);
                    AudioService.MODE = "live";
                    Intent played = new Intent(LiveDetailActivity.this, AudioService.class);
                    played.putExtra("state", "play");
                    played.putExtra("url", msg.obj + "");
                    startService(played);
                    mPlayBtn.setImageResource(R.drawable.player_icon_pause_2x);
                    play = "play";
                    break;
                // Resume and pause send no URL and act on whatever the service is already playing.
                case STATE_PLAYING:
                    Intent playing = new Intent(LiveDetailActivity.this, AudioService.class);
                    playing.putExtra("state", "playing");
                    startService(playing);
                    mPlayBtn.setImageResource(R.drawable.player_icon_pause_2x);
                    play = "playing";
                    break;
                case STATE_PAUSE:
                    Intent pause = new Intent(LiveDetailActivity.this, AudioService.class);
                    pause.putExtra("state", "pause");
                    startService(pause);
                    mPlayBtn.setImageResource(R.drawable.player_icon_play_2x);
                    play = "pause";
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void loadVideoUrl(String url) {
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

    /**
     * The response is handled by channel_handler with what 0.
     */
    private void loadChannelData() {
        String url = ConfigureUtils.getUrl(api_data, "channel_detail") + "&channel_id=" + id_2;
        loadData(url, channel_handler, 0);
    }

    /**
     * Parses the channel detail, which is an array whose first object describes the channel. A
     * JSONException at any point before the end skips the rest of the setup, including the tabs.
     */
    private Handler channel_handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        JSONArray arr = new JSONArray(msg.obj.toString());
                        JSONObject obj = arr.getJSONObject(0);
                        save_time = JsonUtil.parseJsonBykey(obj, "save_time");
                        video_url = JsonUtil.parseJsonBykey(obj, "m3u8");
                        channel_name = JsonUtil.parseJsonBykey(obj, "name");
                        isAudio = ConvertUtils.toBoolean(JsonUtil.parseJsonBykey(obj, "audio_only"));
                        map = JsonUtil.getShareMap(obj);
                        // In audio mode the screen is locked to portrait and none of the video,
                        // aspect or ad parsing below runs.
                        if (isAudio) {//audio
                            LiveDetailActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            showAudioLayout();
                            // A different channel starts playing its stream at once from zone 0,
                            // and isFirst lets the first list highlight the parser's current
                            // program. For the channel that is already playing, the saved zone and
                            // position are kept.
                            if (!id_2.equals(mSharedPreferenceService.get("live_play_id", ""))) {
                                isFirst = true;
                                loadAudioHandler(video_url);
                                day = 0;
                            } else {
                                isFirst = false;
                            }
                            setTagData(save_time);
                            actionBar.setTitle(channel_name);
                            return false;
                        }
                        //video
                        ArrayList<VideoRateBean> rateList = new ArrayList<>();
                        // Bit-rate variants from "channel_stream". A parse failure keeps whatever
                        // entries were read before it, and getCurrentRateUrl falls back to
                        // video_url.
                        try {
                            JSONArray ratearray = new JSONArray(JsonUtil.parseJsonBykey(obj, "channel_stream"));
                            int len = ratearray.length();
                            for (int i = 0; i < len; i++) {
                                JSONObject rateobj = ratearray.getJSONObject(i);
                                VideoRateBean rbean = new VideoRateBean();
                                rbean.setM3u8(JsonUtil.parseJsonBykey(rateobj, "m3u8"));
                                rbean.setName(JsonUtil.parseJsonBykey(rateobj, "name"));
                                rbean.setStream_name(JsonUtil.parseJsonBykey(rateobj, "stream_name"));
                                rateList.add(rbean);
                            }
                        } catch (Exception e) {
                        }
                        video_url = mVideoViewLayout.getCurrentRateUrl(rateList, video_url);

                        showVideoLayout();
                        mVideoViewLayout.setVideoUrl(video_url);
                        try {
                            JSONObject json = obj.getJSONObject("cur_program");
                            program_name = JsonUtil.parseJsonBykey(json, "program");
                        } catch (Exception e) {

                        }
                        // "16:9" gives ratioWidth 16 and ratioHeight 9, so a width of 1080 makes
                        // the layout 1080 * 9 / 16 = 607 pixels high. A zero or negative part
                        // falls back to 4 or 3. If parsing fails, the fields reset to 4:3 but the
                        // layout keeps the size it already had.
                        try {
                            String aspect = JsonUtil.parseJsonBykey(obj, "aspect");
                            String[] ratio = aspect.split(":");
                            ratioWidth = Integer.parseInt(ratio[0]);
                            ratioHeight = Integer.parseInt(ratio[1]);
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
                        mVideoViewLayout.setRatioWidth(ratioWidth);
                        mVideoViewLayout.setRatioHeight(ratioHeight);
                        try {
                            JSONObject json = obj.getJSONObject("logo");
                            JSONObject json2 = json.getJSONObject("rectangle");
                            // The logo URL is the concatenation of host, dir, filepath and
                            // filename.
                            snap = JsonUtil.parseJsonBykey(json2, "host") +
                                    JsonUtil.parseJsonBykey(json2, "dir") +
                                    JsonUtil.parseJsonBykey(json2, "filepath") +
                                    JsonUtil.parseJsonBykey(json2, "filename");
                            mVideoViewLayout.displayLogo(snap);
                        } catch (Exception e) {

                        }
                        // Start ad from the first "mlive_start" entry. Image ads get a URL built
                        // from the material parts, and video ads use "material" as the URL
                        // directly. When any required part is missing, the start ad is turned off
                        // and the channel video loads at once.
                        try {
                            JSONObject json = obj.getJSONObject("ad");
                            JSONArray arr2 = json.getJSONArray("mlive_start");
                            JSONObject json2 = arr2.getJSONObject(0);
                            start_bean = new AdBean();
                            start_bean.setLink(JsonUtil.parseJsonBykey(json2, "link"));
                            start_bean.setType(JsonUtil.parseJsonBykey(json2, "type"));
                            try {
                                JSONObject param = json2.getJSONObject("param");
                                start_bean.setTime(JsonUtil.parseJsonBykey(param, "time"));
                            } catch (Exception e) {

                            }
                            if (JsonUtil.parseJsonBykey(json2, "type").equals("image")) {
                                try {
                                    JSONObject material = json2.getJSONObject("material");
                                    String material_url = JsonUtil.parseJsonBykey(material, "host") + JsonUtil.parseJsonBykey(material, "dir")
                                            + JsonUtil.parseJsonBykey(material, "filepath") + JsonUtil.parseJsonBykey(material, "filename");
                                    start_bean.setMaterial(material_url);
                                } catch (Exception e) {

                                }
                            }
                            if (JsonUtil.parseJsonBykey(json2, "type").equals("video")) {
                                String material_url = JsonUtil.parseJsonBykey(json2, "material");
                                start_bean.setMaterial(material_url);
                            }
                        } catch (Exception e) {
                            mVideoViewLayout.setStartAd(false);
                            start_bean = null;
                            loadVideoUrl(video_url);
                        }
                        // Pause ad from the first "mlive_pause" entry. Only image material is read
                        // here, and a missing entry leaves pause_bean null.
                        try {
                            JSONObject json = obj.getJSONObject("ad");
                            JSONArray arr2 = json.getJSONArray("mlive_pause");
                            JSONObject json2 = arr2.getJSONObject(0);
                            pause_bean = new AdBean();
                            pause_bean.setLink(JsonUtil.parseJsonBykey(json2, "link"));
                            pause_bean.setType(JsonUtil.parseJsonBykey(json2, "type"));
                            try {
                                JSONObject param = json2.getJSONObject("param");
                                pause_bean.setTime(JsonUtil.parseJsonBykey(param, "time"));
                            } catch (Exception e) {

                            }
                            if (JsonUtil.parseJsonBykey(json2, "type").equals("image")) {
                                try {
                                    JSONObject material = json2.getJSONObject("material");
                                    String material_url = JsonUtil.parseJsonBykey(material, "host") + JsonUtil.parseJsonBykey(material, "dir")
                                            + JsonUtil.parseJsonBykey(material, "filepath") + JsonUtil.parseJsonBykey(material, "filename");
                                    pause_bean.setMaterial(material_url);
                                } catch (Exception e) {

                                }
                            }
                        } catch (Exception e) {
                            pause_bean = null;
                        }
                        mVideoViewLayout.setPause_bean(pause_bean);
                        mVideoViewLayout.setProgramName(program_name);
                        actionBar.setTitle(channel_name);
                        // When a start ad exists, loadVideoUrl is not called in this handler; the
                        // layout receives the ad bean through initAd.
                        mVideoViewLayout.initAd("start", start_bean);
                        setTagData(save_time);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return false;
                default:
                    return false;
            }
        }

    });

    /**
     * Builds one tab and one list page per day. Empty time gives 3 tabs; otherwise it is time / 24
     * with a floor of 3. For example, "120" gives 5 tabs and "48" gives 3.
     */
    private void setTagData(String time) {
        if (TextUtils.isEmpty(time)) {
            num = 3;
        } else {
            num = Integer.parseInt(time) / 24;
            if (num < 3) {
                num = 3;
            }
        }
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        // begin is the weekday index of the first tab. The last three tabs are always yesterday,
        // today and tomorrow, so the strip starts num - 2 days before today. For example, on a
        // Wednesday (dayOfWeek 3) with num 5, begin is ((3 - 5 + 2) % 7 + 7) % 7 = 0, and the tabs
        // run Sunday, Monday, yesterday, today, tomorrow. Adding 7 after the first modulo keeps
        // begin non-negative for any num.
        begin = ((dayOfWeek - num + 2) % 7 + 7) % 7;
        TabData tabData;
        List<View> views = new ArrayList<View>();
        List<TabData> tabs = new ArrayList<TabData>();
        final int top = Util.toDip(ConvertUtils.toInt(ConfigureUtils.getMultiValue(module_data, "attrs/columnHeight", "35")));
        for (int i = begin; i < num + begin; i++) {
            // The last three tabs are labelled yesterday, today and tomorrow, and earlier tabs
            // show weekday names taken modulo 7 from begin.
            if (i == begin + num - 3) {
                tabData = new TabData("昨天", "昨天");
            } else if (i == begin + num - 2) {
                tabData = new TabData("今天", "今天");
            } else if (i == begin + num - 1) {
                tabData = new TabData("明天", "明天");
            } else {
                tabData = new TabData(week[i % 7], week[i % 7]);
            }
            tabs.add(tabData);
            View view = getLayoutInflater().inflate(R.layout.live_detail_pager, null);
            XListView mListView = (XListView) view.findViewById(R.id.list_view);
            mListView.init(top, 0);
            LinearLayout requestLayout = (LinearLayout) view.findViewById(R.id.request_layout);
            views.add(view);
            // Zone key is i - begin - num + 2. With num 5, the five pages get keys -3, -2, -1, 0
            // and 1, so today, the fourth page, is zone 0.
            mListMap.put(i - begin - num + 2, mListView);
            mRequestLayoutMap.put(i - begin - num + 2, requestLayout);
        }
        mPagerView.getTagLayout().setTags(tabs);
        mPagerView.setViews(views);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Selects today's tab (index num - 2) 50 ms after the views are set.
                mPagerView.getTagLayout().setCurrentIndex(num - 2);
            }
        }, 50);
    }

    private void setListeners() {
        mPagerView.getViewPager().setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                mPagerView.getTagLayout().updatePosition(position, false);
                // Page index to zone is 2 - num + position, the inverse of the key in setTagData.
                // With num 5, page 3 is zone 0. Only zones without an adapter are requested, after
                // a 500 ms delay with the zone as msg.what.
                if (mAdapterMap.get(2 - num + position) == null) {
                    mLoadDataHandler.sendEmptyMessageDelayed(2 - num + position, 500);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                mPagerView.getTagLayout().move(arg0, arg1);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        mPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no known state yet, no program has been started from this screen, so the
                // user is asked to pick one.
                if ("play".equals(play) || "playing".equals(play)) {
                    handler.sendEmptyMessage(STATE_PAUSE);
                } else if ("pause".equals(play)) {
                    handler.sendEmptyMessage(STATE_PLAYING);
                } else {
                    showToast("请选择要播放的节目");
                }
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler mLoadDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int zone = msg.what;
            getProgramDataFromDB(zone);
        }
    };

    /**
     * Shows the cached response stored under the same URL first, if there is one, and then always
     * requests fresh data so the page is refreshed.
     */
    private void getProgramDataFromDB(final int zone) {
        String url = ConfigureUtils.getUrl(api_data, "program") + "&channel_id=" + id_2 + "&zone=" + zone;
        DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
        LinearLayout requestLayout = mRequestLayoutMap.get(zone);
        if (bean != null) {
            requestLayout.setVisibility(View.GONE);
            setProgramData(url, bean.getData(), zone);
        }
        getProgramData(zone);
    }

    /**
     * On success the raw result is cached under the URL before the list is rebuilt. On error only
     * the loading layout is hidden, so the page keeps any cached list.
     */
    private void getProgramData(final int zone) {
        final String url = ConfigureUtils.getUrl(api_data, "program") + "&channel_id=" + id_2 + "&zone=" + zone;
        final LinearLayout requestLayout = mRequestLayoutMap.get(zone);
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String result) {
                requestLayout.setVisibility(View.GONE);
                Util.save(fdb, DBListBean.class, result, url);
                setProgramData(url, result, zone);
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                requestLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fills the page for one zone and highlights the current program. items is a shared field that
     * holds the most recently parsed list, and an empty list sets no adapter.
     */
    private void setProgramData(String url, String jsonStr, final int zone) {
        XListView mListView = mListMap.get(zone);
        try {
            items = LiveJsonParse.parseJsonData(jsonStr);
        } catch (Exception e) {

        }
        if (items != null && items.size() > 0) {
            ProgramAdapter adapter = new ProgramAdapter(items);
            mListView.setAdapter(adapter);
            mListView.setPullLoadEnable(false);
            mListView.setPullRefreshEnable(false);
            mAdapterMap.put(zone, adapter);
            if (isAudio) {
                // On the first list after a channel change, the parser's current program becomes
                // the playing position, and it is saved together with day.
                if (isFirst) {
                    nowPosition = LiveJsonParse.nowPosition;
                    isFirst = false;
                    mSharedPreferenceService.put("live_play_position", nowPosition);
                    mSharedPreferenceService.put("live_play_zone", day);
                }
                // Highlights and names the playing program only on the zone and channel that own
                // the audio.
                if (zone == day && nowPosition >= 0 && nowPosition < items.size()
                        && id_2.equals(mSharedPreferenceService.get("live_play_id", ""))) {
                    adapter.setSelectedItem(nowPosition);
                    adapter.notifyDataSetInvalidated();
                    mListView.setSelection(nowPosition);
                    // nowPosition comes from saved preferences or from the parser, so it is
                    // checked against items above before it is used here.
                    mProgramName.setText("正在播放：" + items.get(nowPosition).getTheme());
                    program_name = items.get(nowPosition).getTheme();
                    mSharedPreferenceService.put("live_play_program", mProgramName.getText().toString());
                }
            } else {
                // In video mode, today's page highlights the parser's current program until the
                // user picks another item.
                if (zone == 0 && isFirst) {
                    adapter.setSelectedItem(LiveJsonParse.nowPosition);
                    adapter.notifyDataSetInvalidated();
                    mListView.setSelection(LiveJsonParse.nowPosition);
                }
            }
        }
        // each page keeps the program list it was filled with
        final ArrayList<LiveProgramBean> zoneItems = items;
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // List position 2 maps to item 0 and lower positions are ignored. Items with
                // display "0" cannot be played, and the adapter draws them greyed out.
                int i = position - 2;
                if (i < 0) {
                    return;
                }
                LiveProgramBean bean = zoneItems.get(i);
                if ("0".equals(bean.getDisplay())) {
                    return;
                }
                String url;
                // Audio starts the program's own stream and saves its zone and index, so the
                // highlight survives leaving and returning. Video picks a rate URL from the
                // program's streams and loads it in place.
                if (isAudio) {
                    url = bean.getM3u8();
                    mProgramName.setText("正在播放：" + bean.getTheme());
                    program_name = bean.getTheme();
                    mSharedPreferenceService.put("live_play_program", mProgramName.getText().toString());
                    loadAudioHandler(url);
                    mAdapterMap.get(zone).setSelectedItem(i);
                    mAdapterMap.get(zone).notifyDataSetInvalidated();
                    day = zone;
                    nowPosition = i;
                    mSharedPreferenceService.put("live_play_position", nowPosition);
                    mSharedPreferenceService.put("live_play_zone", day);
                } else {
                    url = mVideoViewLayout.getCurrentRateUrl(bean.getChannel_stream(), bean.getM3u8());
                    loadVideoUrl(url);
                    program_name = bean.getTheme();
                    mAdapterMap.get(zone).setSelectedItem(i);
                    mAdapterMap.get(zone).notifyDataSetInvalidated();
                    isFirst = false;
                }
            }
        });
    }

    @Override
    protected void left2Right() {


    }

    /**
     * Audio mode never changes layout. Landscape gives the video the whole screen by hiding the
     * pager and action bar and showing the share and comment buttons by configuration. Portrait
     * restores the height from the current ratio and shows the other views again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isAudio) {
            return;
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mVideoViewLayout.setFull(true);
            mVideoViewLayout.setLayoutParams(new LinearLayout.LayoutParams(Variable.HEIGHT, Variable.WIDTH));
            mVideoViewLayout.onOrientationLandscape();
            mPagerLayout.setVisibility(View.GONE);
            actionBar.setVisibility(View.GONE);
            mVideoViewLayout.setShareBtnVisibility(ConvertUtils.toBoolean(ConfigureUtils.getMultiValue(module_data, "attrs/isOpenShare", "0"), false));
            mVideoViewLayout.setCommentBtnVisibility(ConvertUtils.toBoolean(ConfigureUtils.getMultiValue(module_data, "attrs/isOpenComment", "0"), false));
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            Util.enabledSystemBarTintManager(tintManager, this, layout_2, false);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mVideoViewLayout.setFull(false);
            mVideoViewLayout.setLayoutParams(new LinearLayout.LayoutParams(Variable.WIDTH, Variable.WIDTH * ratioHeight / ratioWidth));
            mVideoViewLayout.onOrientationPortrait();
            mPagerLayout.setVisibility(View.VISIBLE);
            actionBar.setVisibility(View.VISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            Util.enabledSystemBarTintManager(tintManager, this, layout_2, true);
        }
    }

    @Override
    public void fullScreen() {
        if(isAudio){
            return;
        }
        // Only video mode can go full screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void share() {
        goShare();
    }

    @Override
    public void comment() {
        goComment();
    }

    /**
     * Shares a text built from the channel name and the current program name, with the share map
     * parsed from the channel JSON.
     */
    private void goShare() {
        String content = "我正通过" + getString(R.string.app_name) + "观看" + channel_name + "的《" + program_name + "》";
        Bundle bundle = new Bundle();
        bundle.putString("title", channel_name);
        bundle.putString("content", content);
        bundle.putString("module", sign);
        Go2Util.goShareActivity(mContext, sign, bundle, map);
    }

    private void goComment() {
        Bundle bundle = new Bundle();
        // The channel id serves as both cid and content_id, and sign serves as both module and app
        // id.
        bundle.putString("cid", id_2);
        bundle.putString("content_id", id_2);
        bundle.putString("content_title", channel_name);
        bundle.putString("mod_uniqueid", sign);
        bundle.putString("app_uniqueid", sign);
        Go2Util.goToComment(mContext, sign, false, bundle);
    }

    /**
     * In full screen, back returns to portrait. Otherwise it is passed on as a back key press. It
     * does nothing in audio mode.
     */
    @Override
    public void back() {
        if (isAudio) {
            return;
        }
        if (mVideoViewLayout.isFull()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
    }

    /**
     * Program list for one zone. selectedItem is the highlighted row, and -1 means none.
     */
    private class ProgramAdapter extends BaseAdapter {

        private ArrayList<LiveProgramBean> list;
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
        public long getItemId(int position) {
            return 0;
        }

        public void setSelectedItem(int position) {
            this.selectedItem = position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row and does not reuse convertView.
            View view = getLayoutInflater().inflate(R.layout.live_detail_list_item, null);
            ImageView mImg = (ImageView) view.findViewById(R.id.list_item_icon);
            TextView mName = (TextView) view.findViewById(R.id.list_item_name);
            TextView mTime = (TextView) view.findViewById(R.id.list_item_time);
            View mLine = view.findViewById(R.id.list_item_line);
            LiveProgramBean bean = list.get(position);
            mName.setText(bean.getTheme());
            mTime.setText(bean.getStart_time());
            // The selected row uses the configured button colour and the "now playing" icon. Other
            // rows are black with a play icon for display "1", grey without an icon for "0", and
            // keep the layout defaults for any other value.
            if (selectedItem == position) {
                mImg.setVisibility(View.VISIBLE);
                mImg.setImageResource(R.drawable.live_item_play_now_2x);
                mName.setTextColor(ConfigureUtils.getMultiColor(module_data,"attrs/button_backgroundcolor", ""));
                mTime.setTextColor(ConfigureUtils.getMultiColor(module_data,"attrs/button_backgroundcolor", ""));
                mLine.setBackgroundColor(ConfigureUtils.getMultiColor(module_data,"attrs/button_backgroundcolor", ""));
            } else {
                mLine.setBackgroundColor(0xffe1e1e1);
                if ("1".equals(bean.getDisplay())) {
                    mName.setTextColor(Color.BLACK);
                    mTime.setTextColor(Color.BLACK);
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

    /**
     * Called on the ".telephone" broadcast. Only the button and play state switch to paused, and
     * no intent is sent to the service.
     */
    private class TelephoneBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            mPlayBtn.setImageResource(R.drawable.player_icon_play_2x);
            play = "pause";
        }

    }

    /**
     * Turns the service's position and total into a percentage: 30000 of 120000 gives 25. A total
     * of zero or less is skipped, which avoids division by zero.
     */
    private class MyProgressBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            long position = intent.getLongExtra("position", 0);
            long total = intent.getLongExtra("total", 0);
            if (total > 0) {
                int progress = (int) (100 * position / total);
                mSeekBar.setProgress(progress);
                mSeekBar.invalidate();
            }
        }
    }

    /**
     * Takes the state reported by the service. "pause" and "stop" show the play icon and "playing"
     * shows pause, while any other value changes only play.
     */
    private class MediaStateBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            play = intent.getStringExtra("state");
            if (play.equals("pause")) {
                mPlayBtn.setImageResource(R.drawable.player_icon_play_2x);
            }
            if (play.equals("playing")) {
                mPlayBtn.setImageResource(R.drawable.player_icon_pause_2x);
            }
            if (play.equals("stop")) {
                mPlayBtn.setImageResource(R.drawable.player_icon_play_2x);
            }
        }
    }

}
