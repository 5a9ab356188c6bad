/*
 * Runs a video player screen inside a FrameLayout: it inflates the player layout and wires the
 * video view, a 0–1000 playback seek bar, a vertical volume bar, auto-hiding top and bottom bars,
 * a bitrate popup, and image or video ads shown before playback, on pause and after playback. Two
 * main-thread handlers carry the timing. mHandler hides the loading screen, refreshes progress
 * once a second while controls show, auto-hides them and syncs volume from a polling thread.
 * adHandler starts ad countdowns once a gif ad has loaded. Touch drags reuse the same seek bars
 * for seeking and volume, and loading URLs, fullscreen, share, comment, back and finish are handed
 * to the host through VideoLayoutListener.
 */
package com.zenbefen.android.factory.views;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.bean.AdBean;
import com.zenbefen.android.factory.bean.VideoRateBean;
import com.zenbefen.android.factory.service.AudioService;
import com.zenbefen.android.factory.ui.views.MyVideoView;
import com.zenbefen.android.factory.ui.views.VerticalSeekBar;
import com.zenbefen.android.factory.util.AsyncImageLoader2;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ImageOption;
import com.zenbefen.android.factory.util.InjectByName;
import com.zenbefen.android.factory.util.Injection;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class VideoViewLayout extends FrameLayout {
	private Context context;

	private SimpleAdapter adapter;
	@InjectByName
	private ImageView logo;
	@InjectByName
	private RelativeLayout bottom_bar, top_bar, share_layout,volume_layout;
	@InjectByName
	private MyVideoView video_view;
	@InjectByName
	private SeekBar seek_bar;
	@InjectByName
	private ImageView back_btn, share_btn, comment_btn, volume_icon;
	@InjectByName
	private TextView channel_name, cur_time, end_time;
	@InjectByName
	private Button full_screen;
	@InjectByName
	private VerticalSeekBar  vertical_seek_bar;
	@InjectByName
	private Button pause_btn;
	@InjectByName
	private CheckedTextView switch_videorate;
	@InjectByName
	private TextView tip_tv;
	@InjectByName
	private LinearLayout loading_layout;
	@InjectByName
	private RelativeLayout loading_pager;
	@InjectByName
	private RelativeLayout ad_layout;
	@InjectByName
	private LinearLayout controller_layout;
	@InjectByName
	private ImageView ad_img;// 广告图片或gif
	@InjectByName
	private ProgressBar ad_progressbar;
	@InjectByName
	private TextView ad_time;
	
	/**
	 * Host callback set by setOnVideoLayoutListener; each call site checks it for null, so without
	 * a listener clicks, ad ends and errors only change local views.
	 */
	private VideoLayoutListener mVideoLayoutListener;
	private PopupWindow switchrate_pop;
	private View video_pop_layout;
	private ArrayList<VideoRateBean> mLiveChannelRateList;

	/**
	 * What codes for mHandler: hide the loading screen, refresh progress, auto-hide the control
	 * bars, and copy the system music volume into the volume bar.
	 */
	private static final int HIDE_LOADING = 0;
	private static final int PROGRESS_CHANGED = 1;
	private static final int HIDE_CONTROLBAR = 2;
	private static final int VOLUME_CHANGED = 3;
	private int currentVolume;
	private int maxVolume;
	/**
	 * Milliseconds the control bars stay up after show() before HIDE_CONTROLBAR hides them.
	 */
	private static final int DEFAULT_TIMEOUT = 5000;
	private Timer mTimer;
	private Animation anim_bottom_in, anim_bottom_out, anim_top_in, anim_top_out;
	private boolean mDragging;
	private long mDuration;
	private int videoVieWidth, videoVieHight;
	private String videoUrl;
	/**
	 * Aspect ratio used by both orientation methods to size the video; the default 4:3 gives a
	 * portrait height of three quarters of the width.
	 */
	private int ratioWidth = 4;
	private int ratioHeight = 3;
	/**
	 * Ad countdown length in milliseconds; initAd overwrites it from the ad bean and falls back to
	 * 5000 when the parsed value is zero or negative.
	 */
	private long count_time = 5000;
	/**
	 * "1" makes HIDE_LOADING hide loading_layout; any other value hides loading_pager instead.
	 */
	private String is_audio = "0";
	private boolean isStartAd = false; // 是否开始播放广告，false播放节目，true播放广告
	private boolean isPlayAdVideo = false; // 是否播放的是视频广告
	private boolean isEndPlayAdVideo = false; // 是否是停在广告上的视频广告
	/**
	 * Static, so the double-tap window is shared by every instance of this layout.
	 */
	private static long lastClickTime;

	/**
	 * Loop condition of MyVolumeThread; setRun(false) lets the thread end after its current 100 ms
	 * sleep.
	 */
	private boolean isRun = true;
	private boolean isFull = false;
	private boolean isShow = false;
	private boolean isMute = false;
	/**
	 * Volume saved when the mute icon mutes, restored when it unmutes; -1 until the first mute.
	 */
	private int savecurrentVolume = -1;
	private AdBean pause_bean;

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			long pos;
			switch (msg.what) {
			case HIDE_LOADING: {
				if (is_audio.equals("1")) {
					loading_layout.setVisibility(View.GONE);
				} else {
					loading_pager.setVisibility(View.GONE);
				}
				break;
			}
			case PROGRESS_CHANGED:
				pos = setProgress();
				if (!mDragging && isShow) {
					msg = obtainMessage(PROGRESS_CHANGED);
					// Delay is aligned to the next whole second of playback: at position 12,340 ms
					// it waits 660 ms. The chain stops once the bars hide or a drag begins,
					// because no new message is queued then.
					sendMessageDelayed(msg, 1000 - (pos % 1000));
					updatePausePlay();
				}
				break;
			case HIDE_CONTROLBAR:
				hide();
				break;
			case VOLUME_CHANGED:
				setVolume();
				break;
			}
			super.handleMessage(msg);
		}
	};


	/**
	 * Ad codes: 0 is a start gif ad that has loaded (countdown, then load the program), 1 a pause
	 * gif that has loaded (only hides the spinner), 2 an end gif (countdown, then finish), and 3
	 * is sent by MyTime when an ad video starts playing (hides the image and counts down, then
	 * loads the program).
	 */
	private Handler adHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				ad_progressbar.setVisibility(View.GONE);
				MyCount mc = new MyCount(count_time, 1000, 0);
				mc.start();
			} else if (msg.what == 1) {
				ad_progressbar.setVisibility(View.GONE);
			} else if (msg.what == 2) {
				ad_progressbar.setVisibility(View.GONE);
				MyCount mc = new MyCount(count_time, 1000, 2);
				mc.start();
			} else if (msg.what == 3) {
				ad_progressbar.setVisibility(View.GONE);
				ad_img.setVisibility(View.GONE);
				MyCount mc = new MyCount(count_time, 1000, 0);
				mc.start();
			}
			return false;
		}
	});

	public VideoViewLayout(Context context) {
		super(context);
		init(context);
	}

	public VideoViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public VideoViewLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Order matters: the views must be injected before initView and setListeners use them, and the
	 * receiver and volume thread start only after the listeners exist.
	 */
	private void init(Context context) {
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.video_layout, null);
		Injection.init(this, view);
		initAnim();
		initView(view);
		setListeners();
		
		// The receiver stays registered until unregisterBroadcastReceiver is called.
		registerNetChangeReceiver();
		// Background thread that only posts VOLUME_CHANGED every 100 ms, so the actual view update
		// happens on mHandler's thread.
		new Thread(new MyVolumeThread()).start();
		
		// 横屏及竖屏播放时都关闭后台播放
		if (Util.isServiceRunning(context, "com.zenbefen.android.factory.service.AudioService")) {
			// Any running AudioService is stopped so background audio does not play alongside this
			// player.
			context.stopService(new Intent(context, AudioService.class));
		}
	}

	
	private void initView(View view) {
		// 音量+进度条
		mAM = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		maxVolume = mAM.getStreamMaxVolume(AudioManager.STREAM_MUSIC);// 音量最大值
		vertical_seek_bar.setMax(maxVolume);
		// Half-max is only a placeholder; the first VOLUME_CHANGED replaces it with the real
		// stream volume.
		vertical_seek_bar.setProgress(maxVolume/2);
		// Playback position is kept in per-mille: setProgress, onProgressChanged, buffering and
		// the drag gestures all convert with a factor of 1000.
		seek_bar.setMax(1000);
		ad_layout = (RelativeLayout) view.findViewById(R.id.ad_layout);
		tip_tv = (TextView)view.findViewById(R.id.tip_tv);
	
		// The inflated tree is attached only here, after all lookups on it are done.
		addView(view);
	}

	
	/**
	 * 初始化动画
	 */
	private void initAnim(){
		anim_top_in = AnimationUtils.loadAnimation(context, R.anim.anim_top_in);
		anim_top_out = AnimationUtils.loadAnimation(context, R.anim.anim_top_out);
		anim_bottom_in = AnimationUtils.loadAnimation(context, R.anim.anim_bottom_in);
		anim_bottom_out = AnimationUtils.loadAnimation(context, R.anim.anim_bottom_out);
	}
	
	
	private void setListeners(){
		tip_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hidTip();
			}
		});
		
		pause_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				doPauseResume();
			}
		});
		full_screen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mVideoLayoutListener != null) {
					mVideoLayoutListener.fullScreen();
				}
			}
		});
		
		share_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mVideoLayoutListener != null) {
					mVideoLayoutListener.share();
				}
			}
		});
		
		comment_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mVideoLayoutListener != null) {
					mVideoLayoutListener.comment();
				}
			}
		});
		
		back_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mVideoLayoutListener != null) {
					mVideoLayoutListener.back();
				}
			}
		});
		
		seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Restores the normal 5 s auto-hide and restarts the progress loop after one
				// second, so the bar is not overwritten before the seek takes effect.
				show(DEFAULT_TIMEOUT);
				mHandler.removeMessages(PROGRESS_CHANGED);
				mDragging = false;
				mHandler.sendEmptyMessageDelayed(PROGRESS_CHANGED, 1000);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// mDragging stops setProgress from moving the thumb, and the one-hour timeout
				// keeps the bars up while the finger is down.
				mDragging = true;
				show(3600000);
				mHandler.removeMessages(PROGRESS_CHANGED);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					// Maps per-mille back to milliseconds: with mDuration 600,000 and progress 250
					// the seek goes to 150,000 ms. mDuration comes from the last setProgress and
					// is 0 before the first refresh.
					long newposition = (mDuration * progress) / 1000L;
					video_view.seekTo((int) newposition);
					String time = Util.generateTime(newposition);
					if (cur_time != null) {
						cur_time.setText(time);
					}
				}
			}
		});
		
		vertical_seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				show(DEFAULT_TIMEOUT);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				show(3600000);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Runs on programmatic setProgress as well, so the 100 ms volume poll, the mute
				// toggle and the gestures all end up writing the stream volume here.
				if (progress == 0) {
					volume_icon.setImageResource(R.drawable.video_mute_btn_select_bg);
					isMute = true;
				} else {
					mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);
					volume_icon.setImageResource(R.drawable.video_volume_btn_select_bg);
					isMute = false;
				}
				// FLAG_REMOVE_SOUND_AND_VIBRATE applies the change without the system sound or
				// vibration.
				mAM.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			}

		});

		volume_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Muting goes through the volume bar: setting progress 0 makes the bar listener
				// set the stream volume to 0, and unmuting puts the saved level back the same way.
				if (isMute) {
					currentVolume = savecurrentVolume;
					vertical_seek_bar.setProgress(currentVolume);
					volume_icon.setImageResource(R.drawable.video_volume_btn_select_bg);
					isMute = false;
				} else {
					savecurrentVolume = currentVolume;
					vertical_seek_bar.setProgress(0);
					volume_icon.setImageResource(R.drawable.video_mute_btn_select_bg);
					isMute = true;
				}
			}
		});
		
		//视频加载
		video_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// Loading is not hidden on prepare; MyTime polls every 300 ms and only hides it,
				// or starts the ad countdown, once the position passes 0.
				video_view.start();
				mHandler.removeMessages(HIDE_LOADING);
				mTimer = new Timer();
				mTimer.schedule(new MyTime(), 300, 300);
				mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
					@Override
					public void onBufferingUpdate(MediaPlayer mp, int percent) {
						// Buffer percent is scaled to the 0–1000 bar: 45% becomes 450.
						seek_bar.setSecondaryProgress(percent * 10);
					}
				});
			}
		});
		
		// 视频不能加载时的处理
		video_view.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Only a failing ad video is handled: the ad is dropped and the program URL is
				// loaded instead. Program errors are passed on by returning false.
				if (isPlayAdVideo) {// 视频广告加载失败的处理
					ad_layout.setVisibility(View.GONE);
					isStartAd = false;
					isPlayAdVideo = false;
					if (mVideoLayoutListener != null) {
						mVideoLayoutListener.loadVideoUrl(videoUrl);
					}
				}
				return false;
			}
		});
		
		//切换码率
		switch_videorate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				initRatePop();
			}
		});
	
	}
	
	/**
	 * 暂停及播放状态的切换
	 */
	private void updatePausePlay() {
		if (pause_btn != null) {
			if (video_view.isPlaying()) {
				pause_btn.setBackgroundResource(R.drawable.video_pause_btn_select_bg);
			} else {
				pause_btn.setBackgroundResource(R.drawable.video_play_btn_select_bg);
			}
		}
	}

	
	/**
	 * 点击暂停和播放按钮
	 */
	private void doPauseResume() {
		// Pausing also shows the pause ad; a null pause_bean makes initAd do nothing. Resuming
		// always hides the ad layout.
		if (video_view.isPlaying()) {
			video_view.pause();
			initAd("pause", pause_bean);
		} else {
			video_view.start();
			ad_layout.setVisibility(View.GONE);
		}
		updatePausePlay();
	}

	
	private void show() {
		show(DEFAULT_TIMEOUT);
	}

	private void show(int timeout) {
		// Bars are animated in only when they were hidden; later calls just extend the timeout and
		// restart the progress refresh.
		if (!isShow) {
			if (isFull) {
				top_bar.setVisibility(View.VISIBLE);
				top_bar.startAnimation(anim_top_in);
			}
			
			// The volume bar is shown in fullscreen, or in any orientation while a drag gesture is
			// in progress (isMove).
			if(isFull || isMove){
				volume_layout.setVisibility(View.VISIBLE);
			}
			
			bottom_bar.setVisibility(View.VISIBLE);
			bottom_bar.startAnimation(anim_bottom_in);
		}
		isShow = true;
		updatePausePlay();
		mHandler.sendEmptyMessage(PROGRESS_CHANGED);
		// A timeout of 0 leaves the bars up until hide() is called.
		if (timeout != 0) {
			mHandler.removeMessages(HIDE_CONTROLBAR);
			mHandler.sendMessageDelayed(mHandler.obtainMessage(HIDE_CONTROLBAR), timeout);
		}
	}

	private void hide() {
		// Stops the progress loop first so no refresh runs on hidden bars; closing the rate popup
		// and unchecking its button keeps them in step with the bars.
		if (isShow) {
			if (isFull) {
				top_bar.setVisibility(View.GONE);
				top_bar.startAnimation(anim_top_out);
			}
			mHandler.removeMessages(PROGRESS_CHANGED);
			bottom_bar.setVisibility(View.GONE);
			volume_layout.setVisibility(View.INVISIBLE);
			bottom_bar.startAnimation(anim_bottom_out);
			switch_videorate.setChecked(false);
			if(switchrate_pop != null && switchrate_pop.isShowing()){
				switchrate_pop.dismiss();
			}
		}
		isShow = false;
	}

	
	/**
	 * Returns the player position in milliseconds, or 0 while the user drags. Example: 90,000 of
	 * 360,000 ms gives progress 250. When the duration is 0 or less the bar is left unchanged, but
	 * mDuration is still updated.
	 */
	private long setProgress() {
		if (mDragging) {
			return 0;
		}
		long position = video_view.getCurrentPosition();
		long duration = video_view.getDuration();
		if (duration > 0) {
			long pos = 1000L * position / duration;
			seek_bar.setProgress((int) pos);
		}
		mDuration = duration;

		if (end_time != null) {
			end_time.setText(Util.generateTime(mDuration));
		}
		if (cur_time != null) {
			cur_time.setText(Util.generateTime(position));
		}

		return position;
	}

	private void setVolume() {
		// Copies the system volume into the bar, which also fires the bar listener and refreshes
		// the mute icon.
		currentVolume = mAM.getStreamVolume(AudioManager.STREAM_MUSIC);
		vertical_seek_bar.setProgress(currentVolume);
	}
	
	
	/** videoplayer controls **/

	private boolean isMove;
	private AudioManager mAM;
	/**
	 * Bar values taken at ACTION_DOWN; each move event measures from them, so a drag sets an
	 * absolute value instead of adding up steps.
	 */
	int curVolume;
	int curPlayRate;

	/** gesture */
	int x1 = 0, y1 = 0, x2 = 0, y2 = 0;

	
	/** videorate **/
	private List<Map<String, String>> switchratelist = new ArrayList<Map<String, String>>();
	private static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
	private NetChangeReceiver mNetChangeReceiver;
	/**
	 * stream_name of the selected rate; empty until setLiveChannelRateList or a popup choice sets
	 * it.
	 */
	private String currentRateType = "";
	private class NetChangeReceiver extends BroadcastReceiver {

		/**
		 * A connectivity change only shows a tip; playback is not changed.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (TextUtils.equals(intent.getAction(), CONNECTIVITY_CHANGE_ACTION)) {
				checkNetWork();
			}
		}
	}
	class MyVolumeThread implements Runnable
	{
		@Override
		public void run() {
			// Stops when isRun is false. An interrupt is printed and the loop keeps going.
			while(isRun)
			{
				 mHandler.sendEmptyMessage(VOLUME_CHANGED);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	/**
	 * Runs on the Timer thread, so it only posts messages. It cancels its own timer at the first
	 * position above 0, so the result is reported once per prepare.
	 */
	private class MyTime extends TimerTask {

		@Override
		public void run() {
			if (video_view.getCurrentPosition() > 0) {
				mTimer.cancel();
				if (isPlayAdVideo) {
					adHandler.sendEmptyMessage(3);
				} else {
					mHandler.sendEmptyMessage(HIDE_LOADING);
				}
			}

		}
	}
	
	private void registerNetChangeReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(CONNECTIVITY_CHANGE_ACTION);
		// Priority 1000 is applied to the filter for this dynamically registered receiver.
		filter.setPriority(1000);
		mNetChangeReceiver = new NetChangeReceiver();
		context.registerReceiver(mNetChangeReceiver, filter);
	}
	private void unregisterNetChangeReceiver() {
		if (mNetChangeReceiver != null) {
			context.unregisterReceiver(mNetChangeReceiver);
		}
	}
	private void showTip() {
		if(tip_tv != null){
			// Shows the tip only if it is not already visible, and removes it again after 2 s.
			if(tip_tv.getVisibility() != View.VISIBLE){
				tip_tv.setVisibility(View.VISIBLE);
				tip_tv.startAnimation(anim_top_in);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						hidTip();
					}
				}, 2000);
			}
		}
	}
	/**
	 * Hides the tip with an animation only if it is not already GONE; tapping the tip also calls
	 * this.
	 */
	private void hidTip(){
		if(tip_tv != null){
			if(View.GONE != tip_tv.getVisibility()){
				tip_tv.setVisibility(View.GONE);
				tip_tv.startAnimation(anim_top_out);
			}
		}
	}

	/* getter and setter */
	public void setVideoUrl(String url) {
		videoUrl = url;
	}

	public int getRatioWidth() {
		return ratioWidth;
	}

	public void setRatioWidth(int ratioWidth) {
		this.ratioWidth = ratioWidth;
	}

	public int getRatioHeight() {
		return ratioHeight;
	}

	public void setRatioHeight(int ratioHeight) {
		this.ratioHeight = ratioHeight;
	}

	public boolean isFull() {
		return isFull;
	}

	public void setFull(boolean isFull) {
		this.isFull = isFull;
	}

	public boolean isStartAd() {
		return isStartAd;
	}

	public void setStartAd(boolean isStartAd) {
		this.isStartAd = isStartAd;
	}

	public boolean isPlayAdVideo() {
		return isPlayAdVideo;
	}

	public void setPlayAdVideo(boolean isPlayAdVideo) {
		this.isPlayAdVideo = isPlayAdVideo;
	}

	public boolean isEndPlayAdVideo() {
		return isEndPlayAdVideo;
	}

	public void setEndPlayAdVideo(boolean isEndPlayAdVideo) {
		this.isEndPlayAdVideo = isEndPlayAdVideo;
	}

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	public RelativeLayout getAdLayout() {
		return ad_layout;
	}

	public void setPause_bean(AdBean pause_bean) {
		this.pause_bean = pause_bean;
	}

	public void setIs_audio(String is_audio) {
		this.is_audio = is_audio;
	}

	public void setRun(boolean isRun) {
		this.isRun = isRun;
	}

	public Handler getAdHandler() {
		return adHandler;
	}
	
	public MyVideoView getVideoView() {
		return video_view;
	}
	
	/** 返回当前播放进度 */
	public long getCurrentPosition() {
		long l = 0L;
		try {
			l = (mDuration * seek_bar.getProgress()) / 1000L;
		} catch (Exception e) {}

		return l;
	}
	
	public void setProgramName(String name){
		// Empty names leave the previous title in place.
		if(!Util.isEmpty(name)){
			channel_name.setText(name);
		}
	}
	
	public void setAdLayoutVisibility(boolean flag){
		ad_layout.setVisibility(flag?View.VISIBLE:View.GONE);
	}
	
	public void setShareBtnVisibility(boolean flag){
		share_btn.setVisibility(flag?View.VISIBLE:View.GONE);
	}
	
	public void setCommentBtnVisibility(boolean flag){
		comment_btn.setVisibility(flag?View.VISIBLE:View.GONE);
	}
	
	/**
	 * Makes the top bar transparent and hides the channel name while keeping its space; the
	 * argument is not read.
	 */
	public void setTopBarShowBack(boolean flag){
		top_bar.setBackgroundColor(Color.TRANSPARENT);
		channel_name.setVisibility(View.INVISIBLE);
	}
	
	public void displayLogo(String url){
		logo.setVisibility(View.VISIBLE);
		// Requests the logo scaled to 100 dp square.
		ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(url, Util.toDip(100), Util.toDip(100)), logo, ImageOption.def_50);
	}
	
	public void setOnVideoLayoutListener(VideoLayoutListener videoLayoutListener){
		this.mVideoLayoutListener = videoLayoutListener;
	}
	
	public void unregisterBroadcastReceiver(){
		
		unregisterNetChangeReceiver();
	}
	
	public void checkNetWork() {
		// No connection shows one tip, a mobile connection shows a data-use tip, and Wi-Fi shows
		// nothing.
		if (!Util.isConnected()) {
			tip_tv.setText("网络异常，请打开网络");
			showTip();
		} else {
			if (!Util.isWifiActive(context)) {
				tip_tv.setText("您正在使用非WIFI网络，请注意流量");
				showTip();
			}
		}
	}

	public void setVideoLayoutSize(int width, int height){
		// Sets both the view's dimensions and the surface's buffer size, so the video is drawn at
		// exactly this size.
		video_view.setDimensions(width, height);
		video_view.getHolder().setFixedSize(width, height);
	}

	/**
	 * 横屏设置
	 */
	public void onOrientationLandscape() {
		// Fullscreen swaps the stored WIDTH and HEIGHT: the overlays span HEIGHT x WIDTH, and the
		// video is WIDTH tall with its width taken from the ratio. With WIDTH 1080 and 4:3 the
		// video is 1440 x 1080.
		isFull = true;
		videoVieWidth = Variable.HEIGHT;
		videoVieHight = Variable.WIDTH;
		setVideoLayoutSize(videoVieHight * ratioWidth / ratioHeight, videoVieHight);
		controller_layout.setLayoutParams(new RelativeLayout.LayoutParams(videoVieWidth, videoVieHight));
		loading_pager.setLayoutParams(new FrameLayout.LayoutParams(videoVieWidth, videoVieHight));
		ad_layout.setLayoutParams(new RelativeLayout.LayoutParams(videoVieWidth, videoVieHight));
		
		share_layout.setVisibility(View.VISIBLE);
		top_bar.setVisibility(View.VISIBLE);
		full_screen.setVisibility(View.GONE);
		// The bitrate button appears only when more than one rate exists.
		if (mLiveChannelRateList != null && mLiveChannelRateList.size() > 1) {
			Util.setVisibility(switch_videorate, View.VISIBLE);
		}
		show();
	}

	/**
	 * 竖屏设置
	 */
	public void onOrientationPortrait() {
		isFull = false;
		videoVieWidth = Variable.WIDTH;
		// Integer math: WIDTH 1080 at 4:3 gives a height of 810.
		videoVieHight = Variable.WIDTH * ratioHeight / ratioWidth;
		setVideoLayoutSize(videoVieWidth, videoVieHight);
		controller_layout.setLayoutParams(new RelativeLayout.LayoutParams(videoVieWidth, videoVieHight));
		loading_pager.setLayoutParams(new FrameLayout.LayoutParams(videoVieWidth, videoVieHight));
		ad_layout.setLayoutParams(new RelativeLayout.LayoutParams(videoVieWidth, videoVieHight));
		
		share_layout.setVisibility(View.INVISIBLE);
		full_screen.setVisibility(View.VISIBLE);
		top_bar.setVisibility(View.GONE);
		if (mLiveChannelRateList != null && mLiveChannelRateList.size() > 1) {
			Util.setVisibility(switch_videorate, View.VISIBLE);
		}
		hide();
	}

	
	/* video control */
	
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent ev) {
		// Always returns true, so this layout takes the whole gesture and its children get no
		// click events from it.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			x1 = (int) ev.getX();
			y1 = (int) ev.getY();
			curVolume = vertical_seek_bar.getProgress();
			curPlayRate = seek_bar.getProgress();
			isMove = false;
			break;
		case MotionEvent.ACTION_UP:
			// A second tap within 200 ms toggles play and pause instead of the bars.
			if (isFastDoubleClick()) {
				doPauseResume();
				break;
			}
			// While a start ad is running, taps do not toggle the controls.
			if (!isStartAd) {
				if (isShow) {
					hide();
				} else {
					show();
				}
			}
			isMove = false;
			break;
		case MotionEvent.ACTION_MOVE:
			x2 = (int) ev.getX();
			y2 = (int) ev.getY();
			int absy = Math.abs(y1 - y2);
			int absx = Math.abs(x1 - x2);
			double angle, tan;

			// A drag counts as horizontal when it passes LEFT_RIGHT_DISTANCE and dy/dx is below
			// tan 15° (about 0.268). For example, dx 200 with dy 40 gives 0.2 and seeks.
			angle = Math.toRadians(15);
			// level move
			if (absx > Variable.LEFT_RIGHT_DISTANCE) {
				isMove = true;
				show();
				tan = (double) absy / absx;
				if (tan < Math.tan(angle)) {
					if (x1 > x2) {
						right2Left(x1 - x2);
					} else {
						left2Right(x2 - x1);
					}
				}
			}
			// vertical move
			else if (absy > 50) {
				isMove = true;
				 show();
				tan = (double) absx / absy;
				if (tan < Math.tan(angle)) {
					if (y1 > y2) {
						down2up(y1 - y2);
					} else {
						up2down(y2 - y1);
					}
				}
			}
			isMove = false;
			break;
		}
		return true;
	}

	// decrease the sound
	protected void up2down(int distance) {
		if (Variable.VIDEO_CAN_GESTURE) {
			// Scales the drag to the full volume range over the video height: with max 15, a drag
			// of 270 px on an 810 px video is 5, so volume 10 becomes 5. Results below 0 are
			// dropped, leaving the last value.
			double pro = (maxVolume * distance * 1.0) / videoVieHight;
			int setpro = (int) (curVolume - pro);
			if (setpro >= 0) {
				vertical_seek_bar.setProgress(setpro);
			}
		}
	}

	// increase the sound
	protected void down2up(int distance) {
		if (Variable.VIDEO_CAN_GESTURE) {
			// Same scaling upward; results above maxVolume are dropped rather than clamped.
			double pro = (maxVolume * distance * 1.0) / videoVieHight;
			int setpro = (int) (curVolume + pro);
			if (setpro <= maxVolume) {
				vertical_seek_bar.setProgress(setpro);
			}
		}
	}

	// fast forward
	protected void left2Right(int distance) {
		if (Variable.VIDEO_CAN_GESTURE) {
			// A drag across the full video width is the whole 1000 per-mille range: 192 px of 1920
			// adds 100, so 300 becomes 400, and the player then seeks to 400 * mDuration / 1000
			// ms.
			double pro = 1000 * distance * 1.0 / videoVieWidth;
			int setpro = (int) (curPlayRate + pro);
			if (setpro < 1000) {
				seek_bar.setProgress(setpro);
				video_view.seekTo((int) (setpro * mDuration / 1000));
			}
		}
	}

	// fast rewind
	protected void right2Left(int distance) {
		if (Variable.VIDEO_CAN_GESTURE) {
			// Rewind mirror of left2Right; results of 0 or below are dropped, so a drag cannot
			// seek right to the start.
			double pro = 1000 * distance * 1.0 / videoVieWidth;
			int setpro = (int) (curPlayRate - pro);
			if (setpro > 0) {
				seek_bar.setProgress(setpro);
				video_view.seekTo((int) (setpro * mDuration / 1000));
			}
		}
	}
	
	
	private String getCurrentRateType() {
		return currentRateType;
	}
	
	/**
	 * @return 返回当前码率对应的url，如果没有多个码率则返回默认的url
	 */
	public String getCurrentRateUrl(ArrayList<VideoRateBean> mLiveChannelRateList,String defaultUrl){
		String video_url = defaultUrl;		
		if (mLiveChannelRateList != null && mLiveChannelRateList.size() > 1) {
			String currentRateType = getCurrentRateType();
			if(TextUtils.isEmpty(currentRateType)){
				video_url = mLiveChannelRateList.get(0).getM3u8();
			}else {
				for(VideoRateBean ratebean:mLiveChannelRateList){
					if(currentRateType.equals(ratebean.getStream_name())){
						video_url = ratebean.getM3u8();
					}
				}				 
			}
			
			setLiveChannelRateList(mLiveChannelRateList);
		}
		return video_url;
	}
	/**
	 *设置实时流码率列表，默认选中第一个，多于一个时显示码率切换按钮 
	 */
	public void setLiveChannelRateList(ArrayList<VideoRateBean> mLiveChannelRateList) {
		this.mLiveChannelRateList = mLiveChannelRateList;
		// Only sets a selection when none exists, so a new list keeps the earlier choice; the
		// button is shown only for more than one rate.
		if(TextUtils.isEmpty(currentRateType) && mLiveChannelRateList != null && mLiveChannelRateList.size()>0){
			VideoRateBean bean = mLiveChannelRateList.get(0);
			currentRateType = bean.getStream_name();
			switch_videorate.setText(bean.getName());
			if(mLiveChannelRateList.size() > 1){
				Util.setVisibility(switch_videorate, View.VISIBLE);
			}
		}
	}
	/**码率切换*/
	private void initRatePop() {
		// A second tap on the button while the popup is open only closes it.
		if(mLiveChannelRateList == null || mLiveChannelRateList.size() == 0)
			return;
		if (switchrate_pop != null && switchrate_pop.isShowing()) {
			switchrate_pop.dismiss();
			return;
		}else{
			switchratelist.clear();
			for(VideoRateBean bean:mLiveChannelRateList){
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("title", bean.getName());
				switchratelist.add(map);			
			}
		}
		// The popup content and adapter are built once; later opens only refresh the adapter from
		// the refilled list.
		if (video_pop_layout == null) {
			video_pop_layout = LayoutInflater.from(context).inflate(R.layout.video_pop_layout, null, false);
			ListView videoplayer_poplist = (ListView) video_pop_layout.findViewById(R.id.videoplayer_poplist);
			adapter = new SimpleAdapter(context, switchratelist, R.layout.video_pop_item, new String[] { "title" }, new int[] { R.id.videorate_type });
			videoplayer_poplist.setAdapter(adapter);
			videoplayer_poplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// Picking a rate updates the selection and label and asks the host to load
					// that stream.
					VideoRateBean bean = mLiveChannelRateList.get(position);
					currentRateType = bean.getStream_name();
					switch_videorate.setText(bean.getName());
					switchrate_pop.dismiss();
					if (mVideoLayoutListener != null) {
						mVideoLayoutListener.loadVideoUrl(bean.getM3u8());
					}
				}
			});
		}else{
			adapter.notifyDataSetChanged();
		}
		// Height is 32 dp per row: three rates give 96 dp.
		switchrate_pop = new PopupWindow(video_pop_layout, Util.toDip(60), Util.toDip(32) * switchratelist.size(), true);
		switchrate_pop.setFocusable(true);
		switchrate_pop.setBackgroundDrawable(new ColorDrawable(0));
		switchrate_pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Clearing the field means a later tap builds a new PopupWindow instead of reusing
				// a dismissed one.
				if (switchrate_pop != null) {
					switch_videorate.setChecked(false);
					switchrate_pop = null;
				}

			}
		});
		switchrate_pop.setAnimationStyle(R.style.popAnimationFade);
		int[] location = new int[2];
		switch_videorate.getLocationOnScreen(location);
		// Placed directly above the button by subtracting the popup height from the button's
		// screen y.
		switchrate_pop.showAtLocation(switch_videorate, Gravity.NO_GRAVITY, location[0], location[1] - switchrate_pop.getHeight());
		switch_videorate.setChecked(true);
	}

	
	public interface VideoLayoutListener {
		public void fullScreen();
		public void share();
		public void comment();
		public void back();
		public void finish();
		public void loadVideoUrl(String url);
	}
	
	private class MyCount extends CountDownTimer {

		/**
		 * Chooses what onFinish does; any value other than 0 or 2 only hides the ad.
		 */
		private int position = -1;// -1默认不操作，主要用于回调接口，0表示广告结束是正常跳转，2需要退出播放器

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public MyCount(long millisInFuture, long countDownInterval, int position) {
			super(millisInFuture, countDownInterval);
			this.position = position;
		}

		@Override
		public void onFinish() {
			// isEndPlayAdVideo takes precedence over position: an end video ad always stops
			// playback and finishes, whatever position holds.
			ad_layout.setVisibility(View.GONE);
			isStartAd = false;
			isPlayAdVideo = false;
			if (isEndPlayAdVideo) {// 广告结束并且需要停在广告界面，需要退出播放器
				isEndPlayAdVideo = false;
				video_view.stopPlayback();
				if (mVideoLayoutListener != null) {
					mVideoLayoutListener.finish();
				}
				return;
			}

			if (position == 0) {
				if (mVideoLayoutListener != null) {
					mVideoLayoutListener.loadVideoUrl(videoUrl);
				}
				return;
			}

			if (position == 2) {
				if (mVideoLayoutListener != null) {
					mVideoLayoutListener.finish();
				}
				return;
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			ad_time.setVisibility(View.VISIBLE);
			// Rounds up, so 4,300 ms left shows 5 and the last tick never shows 0.
			int time = (int) Math.ceil(millisUntilFinished / 1000.0);//向上取整
			StringBuilder sb = new StringBuilder();
			sb.append("<font color='#ff0000'>").append(time).append("</font>").append("<font color='#000000'>秒</font>");
			ad_time.setText(Html.fromHtml(sb.toString()));
		}

	}
	
	/**
	 * 初始化广告数据
	 * @param state start、pause、end
	 * @param bean
	 */
	public void initAd(String state, AdBean bean) {
		// A null bean does nothing for any state. getTime is parsed as milliseconds, and a
		// non-numeric value throws NumberFormatException.
		if (state.equals("start")) { // 开始播放之前
			if (bean != null) {
				isStartAd = true;
				ad_layout.setVisibility(View.VISIBLE);
				count_time = Long.parseLong(bean.getTime());
				if (count_time <= 0) {
					count_time = 5 * 1000;
				}
				if (bean.getType().equals("image")) {
					// Text after the last '.'; without a dot the whole string is compared with
					// "gif".
					String type = bean.getMaterial().substring(bean.getMaterial().lastIndexOf(".") + 1);
					ad_img.setVisibility(View.VISIBLE);
					if (type.equals("gif")) {
						AsyncImageLoader2 mLoader = new AsyncImageLoader2(context);
						mLoader.setmPercentCallBack(new AsyncImageLoader2.loadPercentCallBack() {
							@Override
							public void setPercent(int mpercent) {
								if (mpercent == 100) {
									adHandler.sendEmptyMessage(0);
								}
							}

							@Override
							public void onFailure() {
								ad_layout.setVisibility(View.GONE);
								isStartAd = false;
								if (mVideoLayoutListener != null) {
									mVideoLayoutListener.loadVideoUrl(videoUrl);
								}
							}
						});
						mLoader.loadImageView(bean.getMaterial(), ad_img);
					} else {

						ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(bean.getMaterial(), Variable.HEIGHT, Variable.WIDTH), ad_img,
								ImageOption.def_50, new SimpleImageLoadingListener() {
									@Override
									public void onLoadingStarted(String imageUri, View view) {

									}

									@Override
									public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
										ad_layout.setVisibility(View.GONE);
										isStartAd = false;
										if (mVideoLayoutListener != null) {
											mVideoLayoutListener.loadVideoUrl(videoUrl);
										}
									}

									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										ad_progressbar.setVisibility(View.GONE);
										MyCount mc = new MyCount(count_time, 1000, 0);
										mc.start();
									}

									@Override
									public void onLoadingCancelled(String imageUri, View view) {
										ad_layout.setVisibility(View.GONE);
										isStartAd = false;
										if (mVideoLayoutListener != null) {
											mVideoLayoutListener.loadVideoUrl(videoUrl);
										}
									}
								});
					}
				} else if (bean.getType().equals("video")) {
					// The ad video is played through the host; isPlayAdVideo makes MyTime post
					// code 3 so the countdown starts when the ad actually plays.
					isPlayAdVideo = true;
					if (mVideoLayoutListener != null) {
						mVideoLayoutListener.loadVideoUrl(bean.getMaterial());
					}
				}
			}
		} else if (state.equals("pause")) {// 暂停界面是图片广告
			if (bean != null) {
				// Pause ads have no countdown and no timer text; the ad stays until doPauseResume
				// hides it on resume.
				isStartAd = false;
				if (bean.getType().equals("image")) {
					String type = bean.getMaterial().substring(bean.getMaterial().lastIndexOf(".") + 1);
					ad_layout.setVisibility(View.VISIBLE);
					ad_img.setVisibility(View.VISIBLE);
					ad_time.setVisibility(View.GONE);
					if (type.equals("gif")) {
						AsyncImageLoader2 mLoader = new AsyncImageLoader2(context);
						mLoader.setmPercentCallBack(new AsyncImageLoader2.loadPercentCallBack() {
							@Override
							public void setPercent(int mpercent) {
								if (mpercent == 100) {
									adHandler.sendEmptyMessage(1);
								}
							}

							@Override
							public void onFailure() {
								ad_layout.setVisibility(View.GONE);
							}
						});
						mLoader.loadImageView(bean.getMaterial(), ad_img);
					} else {
						ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(bean.getMaterial(), Variable.HEIGHT, Variable.WIDTH), ad_img,
								ImageOption.def_50, new SimpleImageLoadingListener() {
									@Override
									public void onLoadingStarted(String imageUri, View view) {
										ad_progressbar.setVisibility(View.VISIBLE);
									}

									@Override
									public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
										ad_layout.setVisibility(View.GONE);
									}

									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										ad_progressbar.setVisibility(View.GONE);
									}

									@Override
									public void onLoadingCancelled(String imageUri, View view) {
										ad_layout.setVisibility(View.GONE);
									}
								});
					}
				}
			}
		} else if (state.equals("end")) {// 播放结束后的广告
			if (bean != null) {
				isStartAd = false;
				ad_layout.setVisibility(View.VISIBLE);
				// End ads count down and then finish through code 2, or through MyCount with
				// position 2 for static images.
				count_time = Long.parseLong(bean.getTime());
				if (count_time <= 0) {
					count_time = 5 * 1000;
				}
				if (bean.getType().equals("image")) {
					String type = bean.getMaterial().substring(bean.getMaterial().lastIndexOf(".") + 1);
					ad_img.setVisibility(View.VISIBLE);
					if (type.equals("gif")) {
						AsyncImageLoader2 mLoader = new AsyncImageLoader2(context);
						mLoader.setmPercentCallBack(new AsyncImageLoader2.loadPercentCallBack() {
							@Override
							public void setPercent(int mpercent) {
								if (mpercent == 100) {
									adHandler.sendEmptyMessage(2);
								}
							}

							@Override
							public void onFailure() {
								ad_layout.setVisibility(View.GONE);
							}
						});
						mLoader.loadImageView(bean.getMaterial(), ad_img);
					} else {

						ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(bean.getMaterial(), Variable.HEIGHT, Variable.WIDTH), ad_img,
								ImageOption.def_50, new SimpleImageLoadingListener() {
									@Override
									public void onLoadingStarted(String imageUri, View view) {
										ad_progressbar.setVisibility(View.VISIBLE);
									}

									@Override
									public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
										ad_layout.setVisibility(View.GONE);
									}

									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										ad_progressbar.setVisibility(View.GONE);
										MyCount mc = new MyCount(count_time, 1000, 2);
										mc.start();
									}

									@Override
									public void onLoadingCancelled(String imageUri, View view) {
										ad_layout.setVisibility(View.GONE);
									}
								});
					}
				} else if (bean.getType().equals("video")) {
					// All three flags are set so MyCount.onFinish stops playback and finishes,
					// while a load error still falls back to the program URL.
					isEndPlayAdVideo = true;
					isPlayAdVideo = true;
					isStartAd = true;
					if (mVideoLayoutListener != null) {
						mVideoLayoutListener.loadVideoUrl(bean.getMaterial());
					}
				}
			}
		}
	}
	
	/**
	 * 判断是否快速点击
	 * @return
	 */
	public static boolean isFastDoubleClick() 
	{  
	    long time = System.currentTimeMillis();   
	    // lastClickTime is updated only on taps that are not fast, so a third quick tap is still
	    // measured from the first one.
	    if ( time - lastClickTime < 200) {
	    	
	        return true;   
	    }   
	    lastClickTime = time;   
	    return false;   
	}  
	
}
