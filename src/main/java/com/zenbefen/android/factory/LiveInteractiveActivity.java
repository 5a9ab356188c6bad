/*
 * Shows one live radio channel: a top area with cover image, program name, play/pause button and
 * progress bar, above a three-page pager with the program list, detail and chat fragments. On
 * create it requests the channel's current topic and its detail. The detail response fills the
 * header and share data, and it starts playback when this channel is not the one stored as
 * "live_play_id". Play commands pass through a Handler that sends "state" intents to AudioService
 * and updates the `play` string, while three receivers registered in onStart update the button and
 * seek bar from broadcasts.
 */
package com.zenbefen.android.factory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenbefen.android.factory.base.BaseFragment;
import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.bean.LiveChannelBean;
import com.zenbefen.android.factory.live.interfaces.LiveInteractiveListener;
import com.zenbefen.android.factory.parse.LiveJsonParse;
import com.zenbefen.android.factory.service.AudioService;
import com.zenbefen.android.factory.ui.views.viewpager.SingleViewPager;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.InjectByName;
import com.zenbefen.android.factory.util.Injection;
import com.zenbefen.android.factory.util.JsonUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.Map;

import org.json.JSONObject;

public class LiveInteractiveActivity extends BaseSimpleActivity implements LiveInteractiveListener{

    /**
     * These annotated views are set by Injection.init(this) in onCreate, so nothing may touch them
     * before that call.
     */
    @InjectByName
    private TextView header_title, program_name, indicator;
    @InjectByName
    private ImageView header_left, header_right, play_pause_btn, top_bg;
    @InjectByName
    private SingleViewPager view_pager;
    @InjectByName
    private RelativeLayout top_layout,control_layout,root_layout;
    @InjectByName
    private SeekBar seekbar;

    /**
     * Created lazily by MyPagerAdapter.getItem and kept here so repeated getItem calls return the
     * same instance; onPageSelected reads the chat fragment.
     */
    private LiveInteractiveChatFragment mLiveInteractiveChatFragment;
    private LiveInteractiveDetailFragment mLiveInteractiveDetailFragment;
    private LiveInteractiveProgramFragment mLiveInteractiveProgramFragment;

    /**
     * Channel id from the launch bundle; it is appended to both request URLs, passed to every
     * fragment and compared with the stored "live_play_id".
     */
    private String id = "";
    private Animation anim_top_in, anim_top_out;

    private MyProgressBroadCastReceiver receiver;//音频进度广播
    private TelephoneBroadcastReceiver telReceiver;//电话广播
    private MediaStateBroadcastReceiver stateReceiver;//播放状态广播
    /**
     * Known values are "play", "playing", "pause" and, from the state broadcast, "stop"; any other
     * value makes the button click ask the user to pick a program.
     */
    private String play;
    /**
     * Read from preferences in onResume (default -1) and handed to the program fragment only when
     * getItem(0) first builds it.
     */
    private int nowPosition = 0;//播放的节目位置
    private int day = 0;//选择的日期位置
    private boolean isFirst = true;//是否是第一次请求播放节目
    /**
     * Filled from the topic response and copied into the chat fragment's static room id.
     */
    private String chatroom_id = "";

    private Map<String, String> map;
    private String channel_name = "", snap = "";

    /**
     * Starts at 1 to match setCurrentItem(1) in init; left2Right and right2Left keep it within
     * 0..2.
     */
    private int pagerPosition = 1;//当前viewpager所选中位置
    /**
     * Handler message codes: STATE_PLAY starts a new stream URL, STATE_PLAYING resumes it and
     * STATE_PAUSE pauses it.
     */
    private static final int STATE_PLAY = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 碎片由适配器按本页的数据重建，不从保存的状态恢复
        super.onCreate(null);
        setContentView(R.layout.live_interactive);
        // bundle is inherited from the base class; if "id" is absent, getChannelData returns early
        // because of its empty check.
        id = bundle.getString("id");
        // Must come before the guide block below, which adds to root_layout.
        Injection.init(this);
        actionBar.setVisibility(View.GONE);

        // First-open guide: a full-screen black layer at alpha 230 of 255 with an image as wide as
        // the screen and 0.234375 of that as height, e.g. 1080 wide gives 253 px. The first touch
        // stores false so it never shows again and removes the layer; returning false leaves the
        // touch unconsumed.
        if (mSharedPreferenceService.get("live_interactive_is_first_open", true)) {
            final RelativeLayout guide_layout = new RelativeLayout(mContext);
            guide_layout.setBackgroundColor(Color.parseColor("#000000"));
            guide_layout.getBackground().setAlpha(230);
            ImageView img = new ImageView(mContext);
            img.setImageResource(R.drawable.live_interactive_guide_icon);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Variable.WIDTH, (int) (Variable.WIDTH * 0.234375));
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            guide_layout.addView(img, params);
            guide_layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            root_layout.addView(guide_layout);
            guide_layout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mSharedPreferenceService.put("live_interactive_is_first_open", false);
                    root_layout.removeView(guide_layout);
                    return false;
                }
            });
        }

        // Both requests run asynchronously, so init builds the pager before their data arrives;
        // the callbacks later update the already injected views.
        getData();
        getChannelData();
        init();
        setListeners();
        mCanR2L = true;
        mCanL2R = true;
    }

    @Override
    protected void onStart() {
        // The null check registers the receivers once even though onStart runs again after each
        // stop; they are released only in onDestroy, so they keep updating the views while the
        // activity is in the background. Each action is the package name plus a suffix, such as
        // "<package>.progress".
        if (receiver == null) {
            receiver = new MyProgressBroadCastReceiver();//注册广播接收进度
            registerReceiver(receiver, new IntentFilter(this.getPackageName() + ".progress"));
            stateReceiver = new MediaStateBroadcastReceiver();//注册监听播放暂停的广播接收
            registerReceiver(stateReceiver, new IntentFilter(this.getPackageName() + ".media.state"));
            telReceiver = new TelephoneBroadcastReceiver();//注册广播监听电话
            registerReceiver(telReceiver, new IntentFilter(this.getPackageName() + ".telephone"));
        }
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume so the values match what playback stored while this screen was
        // away; a missing position yields -1.
        day = mSharedPreferenceService.get("live_play_zone", 0);
        nowPosition = mSharedPreferenceService.get("live_play_position", -1);

        play = mSharedPreferenceService.get("audio_play_state", "");
        // "play" and "playing" show the pause icon; "pause" and any other stored state show the
        // play icon.
        if ("play".equals(play) || "playing".equals(play)) {
            play_pause_btn.setImageResource(R.drawable.player_icon_pause_2x);
        } else if ("pause".equals(play)) {
            play_pause_btn.setImageResource(R.drawable.player_icon_play_2x);
        } else {
            play_pause_btn.setImageResource(R.drawable.player_icon_play_2x);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (telReceiver != null) {
            unregisterReceiver(telReceiver);
        }
        if (stateReceiver != null) {
            unregisterReceiver(stateReceiver);
        }
        // AudioService.playing is static, and the service keeps playing after this screen closes,
        // so the toast warns about mobile data use.
        if (AudioService.playing) {
            showToast("后台播放中，请注意流量!");
        }

        // Clears the shared static room id so a later chat fragment does not start in this
        // channel's room.
        LiveInteractiveChatFragment.chatroom_id = "";
    }

    private void init() {
        // Fade animations used by setTopLayout when it shows or hides control_layout.
        anim_top_in = AnimationUtils.loadAnimation(this, R.anim.abc_fade_in);
        anim_top_out = AnimationUtils.loadAnimation(this, R.anim.abc_fade_out);

        // Builds three dots as HTML font tags: index 1 is blue and the rest white, matching the
        // first page shown.
        StringBuilder sb = new StringBuilder();
        for (int i=0;i<3;i++) {
            sb.append("<font color='").append(1==i?"#2f8dd4":"#ffffff").append("'+>● </font>");
        }
        indicator.setText(Html.fromHtml(sb.toString()));

        // Expanded top area for the starting page, set before the adapter is attached.
        setTopLayout(0);
        view_pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        // Opens on page 1, which getItem maps to the detail fragment through its default branch.
        view_pager.setCurrentItem(1);
    }

    /**
     * State 0 sets the top area to 0.625 of the screen width with controls shown, e.g. 1080 gives
     * 675 px; any other state sets it to 0.198, e.g. 1080 gives 213 px, with controls hidden.
     */
    private void setTopLayout(int state) {
        RelativeLayout.LayoutParams params;
        if (state==0) {
            params = new RelativeLayout.LayoutParams(Variable.WIDTH,(int) (Variable.WIDTH * 0.625));
            control_layout.setVisibility(View.VISIBLE);
            control_layout.startAnimation(anim_top_in);
        }else {
            params = new RelativeLayout.LayoutParams(Variable.WIDTH,(int) (Variable.WIDTH * 0.198));
            control_layout.setVisibility(View.GONE);
            control_layout.startAnimation(anim_top_out);
        }
        top_layout.setLayoutParams(params);
    }

    private void setListeners() {
        view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int position) {
                // If the chat page opens before the chat fragment has a room id but the topic
                // response already gave one, hand it over through the static field.
                if (mLiveInteractiveChatFragment != null && 2 == position) {
                    if (Util.isEmpty(mLiveInteractiveChatFragment.getChatroom_id()) && !Util.isEmpty(chatroom_id)) {
                        LiveInteractiveChatFragment.chatroom_id = chatroom_id;
                    }
                }
                pagerPosition = position;
                // Recolours the dots so the selected page's dot is blue.
                StringBuilder sb = new StringBuilder();
                for (int i=0;i<3;i++) {
                    sb.append("<font color='").append(position==i?"#2f8dd4":"#ffffff").append("'+>● </font>");
                }
                indicator.setText(Html.fromHtml(sb.toString()));

                // The chat page collapses the top area to give the chat more room; pages 0 and 1
                // expand it again.
                if (2 == position) {
                    setTopLayout(1);
                }else {
                    setTopLayout(0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        header_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
        header_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Share text uses the channel name and the shown program name with the "正在播放："
                // prefix removed; channel_name, snap and map stay at their initial values until
                // the detail response arrives.
                String content = "我正通过" + getString(R.string.app_name) + "收听" + channel_name + "的《"
                        + program_name.getText().toString().replace("正在播放：","") + "》";
                // Replaces the inherited bundle; id has already been read from it in onCreate.
                bundle = new Bundle();
                bundle.putString("content", content);
                bundle.putString("pic_url",snap);
                bundle.putString("module", "common");
                bundle.putString("title", channel_name);
                Go2Util.goShareActivity(mContext, sign, bundle, map);
            }
        });
        play_pause_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggle: while playing it pauses, while paused it resumes, and any other state
                // (empty, null or "stop") shows a hint instead of sending a command.
                if ("play".equals(play) || "playing".equals(play)) {
                    handler.sendEmptyMessage(STATE_PAUSE);
                }else if ("pause".equals(play)) {
                    handler.sendEmptyMessage(STATE_PLAYING);
                }else {
                    showToast("请选择要播放的节目");
                }
            }
        });
    }

    /**
     * Callback from the program fragment; the name is shown exactly as given.
     */
    @Override
    public void setProgramText(String name) {
        if (program_name != null) {
            program_name.setText(name);
        }
    }

    /**
     * Offline it only shows a toast; an empty URL is ignored; otherwise the URL rides in a
     * STATE_PLAY message so the Handler performs the service start.
     */
    @Override
    public void loadVideoHandler(String m3u8) {
        if (!Util.isConnected()) {
            showToast(R.string.no_connection);
            return;
        }
        if (!TextUtils.isEmpty(m3u8)) {
            Message msg = new Message();
            msg.what = STATE_PLAY;
            msg.obj = m3u8;
            handler.sendMessage(msg);
        }
    }

    /**
     * Created as a field on the main thread, so messages run on the UI thread. Each case sends
     * AudioService an intent whose "state" extra names the command, then sets the button icon and
     * the `play` string to match.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent audioIntent;
            switch (msg.what) {
                case STATE_PLAY:
                    // Storing this id makes later visits to the same channel skip the automatic
                    // start in getChannelData.
                    mSharedPreferenceService.put("live_play_id", id);
                    AudioService.MODE = "live";
                    audioIntent = new Intent(LiveInteractiveActivity.this, AudioService.class);
                    audioIntent.putExtra("state", "play");
                    // Prefixing "" turns the message object into a String for the extra.
                    audioIntent.putExtra("url", "" + msg.obj);
                    startService(audioIntent);
                    play_pause_btn.setImageResource(R.drawable.live_radio_button_play_on);
                    play = "play";
                    break;
                case STATE_PLAYING:
                    audioIntent = new Intent(LiveInteractiveActivity.this, AudioService.class);
                    audioIntent.putExtra("state", "playing");
                    startService(audioIntent);
                    play_pause_btn.setImageResource(R.drawable.live_radio_button_play_on);
                    play = "playing";
                    break;
                case STATE_PAUSE:
                    audioIntent = new Intent(LiveInteractiveActivity.this, AudioService.class);
                    audioIntent.putExtra("state", "pause");
                    startService(audioIntent);
                    play_pause_btn.setImageResource(R.drawable.live_radio_button_play_off);
                    play = "pause";
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void getChannelData() {
        if (!Util.isConnected()) {
            showToast(R.string.no_connection);
            return;
        }
        if (TextUtils.isEmpty(id)) {
            return;
        }
        // The detail URL is the configured "channel_detail" address plus "&channel_id=" and the
        // id.
        String curr_url = ConfigureUtils.getUrl(api_data, "channel_detail");
        String url = curr_url + "&channel_id=" + id;
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String result) {
                if (!Util.isEmpty(result)) {
                    try {
                        // Only the first parsed channel is used; an empty list throws here and the
                        // catch leaves the screen unchanged.
                        LiveChannelBean bean = LiveJsonParse.getChannelData(result).get(0);
                        channel_name = bean.getName();//分享需要用的标题
                        map = bean.getShareMap();
                        snap = bean.getSnap();

                        header_title.setText(bean.getName());
                        program_name.setText(bean.getCur_program_name());
                        // Autoplay happens only when a different channel (or none) was stored,
                        // e.g. reopening the channel already playing leaves playback as it is; the
                        // date position is reset to the first day.
                        if (!id.equals(mSharedPreferenceService.get("live_play_id", ""))) {
                            isFirst = true;
                            loadVideoHandler(bean.getM3u8());
                            day = 0;
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String arg0) {
                // The error toast is shown only while connected, so an offline failure does not
                // add a second message.
                if (Util.isConnected()) {
                    showToast(R.string.error_connection);
                }
            }
        });
    }

    /**
     * Requests the channel's current topic, which supplies the cover image and chat room id.
     */
    private void getData() {
        String topic_url = ConfigureUtils.getUrl(api_data, "channel_curr_topic");
        String url = topic_url + "&channel_id=" + id;
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String result) {
                if (!Util.isEmpty(result)) {
                    parseData(result);
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String arg0) {
                if (Util.isConnected()) {
                    showToast(R.string.error_connection);
                }
            }
        });
    }

    /**
     * Joins host, dir, filepath and filename into the cover image URL and stores the chat room id;
     * a missing "info" or "indexpic_url" object throws, and the catch only logs, leaving the cover
     * and room id unset.
     */
    private void parseData(String result) {
        try {
            JSONObject response = new JSONObject(result);
            JSONObject info = response.getJSONObject("info");
            JSONObject indexpic_url = info.getJSONObject("indexpic_url");//图片路径
            StringBuilder indexpic_path = new StringBuilder();
            indexpic_path.append(JsonUtil.parseJsonBykey(indexpic_url, "host"))
                    .append(JsonUtil.parseJsonBykey(indexpic_url, "dir"))
                    .append(JsonUtil.parseJsonBykey(indexpic_url, "filepath"))
                    .append(JsonUtil.parseJsonBykey(indexpic_url, "filename"));
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.live_avatar_bg)//设置图片下载期间显示的图片
                    .showImageForEmptyUri(R.drawable.live_avatar_bg)//设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(R.drawable.live_avatar_bg)  //设置图片加载/解码过程中错误时候显示的图片
                    .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                    .cacheOnDisc(true)//设置下载的图片是否缓存在SD卡中
                    .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)//设置图片以如何的编码方式显示
                    .build();
            // Every failure path shows live_avatar_bg; RGB_565 uses two bytes per pixel instead of
            // four.
            ConfigureUtils.loadingImg(indexpic_path.toString(), top_bg, options);
            this.chatroom_id = JsonUtil.parseJsonBykey(info, "chatroom_id");
            // Also written to the static field so a chat fragment reads it even when created
            // later.
            LiveInteractiveChatFragment.chatroom_id = chatroom_id;

        } catch (Exception e) {
            Log.d("cz","e = " + e);
        }
    }

    /**
     * Moves one page left and stops at page 0; right2Left moves one page right and stops at page
     * 2.
     */
    @Override
    public void left2Right() {
        if (pagerPosition>0) {
            view_pager.setCurrentItem(pagerPosition-1);
        }
    }

    @Override
    public void right2Left() {
        if (pagerPosition<2) {
            view_pager.setCurrentItem(pagerPosition+1);
        }
    }

    /**
     * Maps position 0 to the program list, 2 to chat and any other position to detail. The cached
     * fields make each position yield one fragment instance per activity.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment;
            switch (position) {
                case 0:
                    if (mLiveInteractiveProgramFragment == null) {
                        // day, nowPosition and isFirst are captured at construction, so later
                        // changes to those fields do not reach an existing program fragment.
                        mLiveInteractiveProgramFragment = new LiveInteractiveProgramFragment(module_data, id, day, nowPosition, isFirst, true);
                        mLiveInteractiveProgramFragment.setLiveInteractiveListener(LiveInteractiveActivity.this);
                    }
                    fragment = mLiveInteractiveProgramFragment;
                    break;
                case 2:
                    if (mLiveInteractiveChatFragment == null) {
                        mLiveInteractiveChatFragment = new LiveInteractiveChatFragment(module_data, id);
                    }
                    fragment = mLiveInteractiveChatFragment;
                    break;
                default:
                    if (mLiveInteractiveDetailFragment == null) {
                        // The detail fragment receives the pager itself.
                        mLiveInteractiveDetailFragment = new LiveInteractiveDetailFragment(module_data, id, view_pager);
                    }
                    fragment = mLiveInteractiveDetailFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    /**
     * 接收播放暂停状态的广播
     */
    private class MediaStateBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast's state replaces `play`; "pause" and "stop" show the off icon,
            // "playing" the on icon, and other values leave the icon unchanged.
            play = intent.getStringExtra("state");

            if (play.equals("pause")) {
                play_pause_btn.setImageResource(R.drawable.live_radio_button_play_off);
            }
            if (play.equals("playing")) {
                play_pause_btn.setImageResource(R.drawable.live_radio_button_play_on);
            }
            if (play.equals("stop")) {
                play_pause_btn.setImageResource(R.drawable.live_radio_button_play_off);
            }
        }
    }

    /**
     * 电话中断接收广播
     */
    private class TelephoneBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An incoming-call broadcast is treated as a pause, so the next button click sends
            // STATE_PLAYING to resume.
            play_pause_btn.setImageResource(R.drawable.live_radio_button_play_off);
            play = "pause";
        }
    }

    /**
     * 接收音频进度广播
     */
    private class MyProgressBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Progress is the percentage played, e.g. position 30000 of total 120000 gives
            // 100*30000/120000 = 25. A total of 0 is skipped to avoid dividing by zero, and the
            // product is computed in long before the cast.
            long now = intent.getLongExtra("position", 0);
            long total = intent.getLongExtra("total", 0);
            if (total > 0) {
                int progress = (int) (100 * now / total);
                seekbar.setProgress(progress);
                seekbar.invalidate();
            }
        }
    }
}
