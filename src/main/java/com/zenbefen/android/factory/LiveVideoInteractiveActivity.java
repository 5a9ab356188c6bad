/*
 * Shows a live channel's video player above a three-page pager (program list, detail, chat) and
 * keeps the player, the pager and the screen orientation in step. onCreate sends two independent
 * requests. One fetches the chat room id, which is stored both here and in the chat fragment's
 * static field. The other fetches channel details, which set the title, logo, share data and
 * aspect ratio, and then starts the stream. The ratio fields feed every portrait size calculation,
 * playback position is saved in onStop and restored in onResume, and the video layout calls back
 * through the listener interfaces for fullscreen, back and swipe paging.
 */
package com.zenbefen.android.factory;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.bean.LiveChannelBean;
import com.zenbefen.android.factory.live.interfaces.LiveInteractiveListener;
import com.zenbefen.android.factory.parse.LiveJsonParse;
import com.zenbefen.android.factory.ui.views.MyVideoView;
import com.zenbefen.android.factory.ui.views.viewpager.SingleViewPager;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.InjectByName;
import com.zenbefen.android.factory.util.Injection;
import com.zenbefen.android.factory.util.JsonUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.VideoViewLayout;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveVideoInteractiveActivity extends BaseSimpleActivity implements
		LiveInteractiveListener, VideoViewLayout.VideoLayoutListener {

	@InjectByName
	private VideoViewLayout live_video_detail_video_layout;
	@InjectByName
	private SingleViewPager view_pager;
	@InjectByName
	private RelativeLayout live_detail_top_layout, root_layout;

	private String id;
	/**
	 * position holds the playback time saved in onStop, with -1 meaning nothing to restore;
	 * ratioWidth and ratioHeight start at 4:3, and pagerPosition starts at 1 to match the page
	 * opened in init.
	 */
	private int position = -1, ratioWidth = 4, ratioHeight = 3, pagerPosition = 1;
	/**
	 * day and nowPosition are only read when the program fragment is first built.
	 */
	private int nowPosition = 0, day = 0;
	/**
	 * Handed to the program fragment at creation and set true again before a new stream is loaded.
	 */
	private boolean isFirst = true;
	/**
	 * Stays empty until the chat room request answers.
	 */
	private String chatroom_id = "";
	private String channel_name = "";
	/**
	 * Share parameters from the channel detail response; null until that response arrives.
	 */
	private Map<String, String> map;
	private String snap;

	private LiveInteractiveProgramFragment mLiveInteractiveProgramFragment;
	private LiveInteractiveChatFragment mLiveInteractiveChatFragment;
	private LiveInteractiveDetailFragment mLiveInteractiveDetailFragment;

	private MyVideoView mVideoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 碎片由适配器按本页的数据重建，不从保存的状态恢复
		super.onCreate(null);
		setContentView(R.layout.live_video_interactive);
		// id may be null; getChannelData checks for that, getData does not.
		id = bundle.getString("id");

		// Runs before any @InjectByName field is used below, such as root_layout for the guide
		// overlay.
		Injection.init(this);
		boolean isFirstOpen = mSharedPreferenceService.get(
				"live_interactive_is_first_open", true);

		// The guide overlay appears only while the stored flag is true; the first touch clears the
		// flag and removes the overlay, so it shows once per install.
		if (isFirstOpen) {
			final RelativeLayout guide_layout = new RelativeLayout(mContext);
			guide_layout.setBackgroundColor(Color.parseColor("#000000"));
			// An alpha of 230 out of 255 leaves the black backdrop about 90% opaque.
			guide_layout.getBackground().setAlpha(230);
			ImageView img = new ImageView(mContext);
			img.setImageResource(R.drawable.live_interactive_guide_icon);
			// The guide image spans the screen width, with height at 0.234375 of it; for example,
			// a width of 1080 gives 253.
			android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(
					Variable.WIDTH, (int) (Variable.WIDTH * 0.234375));
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			guide_layout.addView(img, lp);
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			guide_layout.setLayoutParams(lp2);
			root_layout.addView(guide_layout);
			guide_layout.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					mSharedPreferenceService.put(
							"live_interactive_is_first_open", false);
					root_layout.removeView(guide_layout);
					// Returning false leaves the touch unconsumed, so the overlay takes no further
					// part in the gesture.
					return false;
				}
			});
		}

		// Both requests are asynchronous, and either response may arrive first.
		getData();
		getChannelData();

		// init sizes the player with the default 4:3 ratio, and the channel response may resize it
		// later.
		init();
		setListeners();

		// Landscape mode turns mCanL2R off again in onConfigurationChanged.
		mCanR2L = true;// 开启滑动退出
		mCanL2R = true;
	}

	@Override
	protected void onResume() {
		// The seek happens once, and the reset to -1 keeps later resumes from seeking again.
		if (position != -1) {
			mVideoView.seekTo(position);
			position = -1;
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		// 释放资源
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
		}
		// The position is captured even when the video was not playing, so onResume always seeks
		// back to it.
		position = mVideoView.getCurrentPosition();
		super.onStop();
	}

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		case -2: // title back
			goBack();
			break;
		case 3:
			String content = "我正通过" + getString(R.string.app_name) + "观看"
					+ channel_name + "的《" + channel_name + "》";
			// This replaces the inherited bundle field, so the extras read in onCreate are no
			// longer held there.
			bundle = new Bundle();
			bundle.putString("content", content);
			bundle.putString("pic_url", snap);
			bundle.putString("module", "common");
			bundle.putString("title", channel_name);
			Go2Util.goShareActivity(mContext, sign, bundle, map);
			break;
		}

	}

	private void init() {
		live_video_detail_video_layout.setOnVideoLayoutListener(this);
		mVideoView = live_video_detail_video_layout.getVideoView();

		// Integer height = WIDTH * ratioHeight / ratioWidth; for example, 1080 * 3 / 4 = 810.
		live_video_detail_video_layout.setLayoutParams(new RelativeLayout.LayoutParams(
				Variable.WIDTH, Variable.WIDTH * ratioHeight / ratioWidth));
		live_video_detail_video_layout.setVideoLayoutSize(Variable.WIDTH, Variable.WIDTH * ratioHeight / ratioWidth);
		
		view_pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		// The pager opens on the middle (detail) page, so the user can swipe either way.
		view_pager.setCurrentItem(1);
	}

	private void setListeners() {
		view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				pagerPosition = arg0;
				// When the chat page is selected, the activity's room id is copied into the chat
				// fragment's static field, but only if the fragment has none yet and this activity
				// has one.
				if (arg0 == 2 && mLiveInteractiveChatFragment != null) {
					if (Util.isEmpty(mLiveInteractiveChatFragment
							.getChatroom_id())
							&& !Util.isEmpty(chatroom_id)) {
						LiveInteractiveChatFragment.chatroom_id = chatroom_id;
					}
				}

			}
		});
	}

	private void getChannelData() {
		// Without a connection, a toast is shown and nothing is retried.
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
			return;
		}

		if (!TextUtils.isEmpty(id)) {
			String url = ConfigureUtils
					.getUrl(api_data, "channel_detail") + "&channel_id=" + id;
			mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

				@Override
				public void successResponse(String json) {
					if (!Util.isEmpty(json)) {
						try {
							JSONArray jsonArray = new JSONArray(json);
							// Only the first array element is used, both for the aspect ratio here
							// and as the bean below; an empty array throws, and the outer catch
							// leaves every field unchanged.
							JSONObject jsonDetail = jsonArray.getJSONObject(0);
							List<LiveChannelBean> mList = LiveJsonParse
									.getChannelData(json);
							LiveChannelBean b = mList.get(0);
							channel_name = b.getName();
							map = b.getShareMap();
							snap = b.getSnap();
							live_video_detail_video_layout.displayLogo(snap);
							actionBar.setTitle(channel_name);
							live_video_detail_video_layout.setProgramName(b
									.getCur_program_name());
							// For example, "16:9" gives 16 and 9 and a height of 1080 * 9 / 16 =
							// 607. A non-positive part falls back on its own, and a malformed
							// value resets both parts to 4:3 without resizing the layout.
							try {
								String ratio = JsonUtil.parseJsonBykey(
										jsonDetail, "aspect");
								String[] ratios = ratio.split(":");
								ratioWidth = Integer.parseInt(ratios[0]);
								ratioHeight = Integer.parseInt(ratios[1]);

								if (ratioWidth <= 0) {
									ratioWidth = 4;
								}
								if (ratioHeight <= 0) {
									ratioHeight = 3;
								}
								live_video_detail_video_layout
										.setLayoutParams(new RelativeLayout.LayoutParams(
												Variable.WIDTH, Variable.WIDTH
														* ratioHeight
														/ ratioWidth));
								live_video_detail_video_layout.setVideoLayoutSize(Variable.WIDTH, Variable.WIDTH * ratioHeight / ratioWidth);
							} catch (Exception e) {
								ratioWidth = 4;
								ratioHeight = 3;
							}
							// The ratio reaches the video layout even after a fallback.
							live_video_detail_video_layout
									.setRatioWidth(ratioWidth);
							live_video_detail_video_layout
									.setRatioHeight(ratioHeight);

							String prePlayId = mSharedPreferenceService.get(
									"live_play_id", "");
							// Playback starts only when this channel id differs from the stored
							// "live_play_id"; a matching id skips loading the stream.
							if (!id.equals(prePlayId)) {
								isFirst = true;
								loadVideoHandler(b.getM3u8());
								day = 0;
							}
						} catch (Exception e) {
						}
					}
				}
			}, new DataRequestUtil.ErrorResponseListener() {

				@Override
				public void errorResponse(String error) {
					// Errors show a toast only while still connected.
					if (Util.isConnected())
						showToast(R.string.error_connection);
				}
			});

		}
	}

	/**
	 * 获取聊天室id
	 */
	private void getData() {
		String channelSetUrl = ConfigureUtils
				.getUrl(api_data, "channel_curr_topic");
		String url = channelSetUrl + "&channel_id=" + id;
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String json) {
				if (!Util.isEmpty(json)) {
					parseData(json);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				if (Util.isConnected())
					showToast(R.string.error_connection);
			}
		});
	}

	private void parseData(String json) {
		try {
			// The response must be an object holding an "info" object; any failure is only logged,
			// so chatroom_id keeps its previous value.
			JSONObject jb = new JSONObject(json).getJSONObject("info");
			chatroom_id = JsonUtil.parseJsonBykey(jb, "chatroom_id");
			// This static field is shared by every chat fragment and is cleared in onDestroy.
			LiveInteractiveChatFragment.chatroom_id = chatroom_id;
		} catch (Exception e) {
			Log.d("cz", "e = " + e);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back in landscape rotates to portrait instead of leaving; in portrait it leaves. The
			// key is consumed in either case.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				goBack();
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏
			mCanL2R = false;
			// 全屏播放
			live_video_detail_video_layout.setFull(true);
			// The player's width and height swap Variable.HEIGHT and Variable.WIDTH so the video
			// fills the rotated screen.
			live_video_detail_video_layout.setLayoutParams(new RelativeLayout.LayoutParams(Variable.HEIGHT, Variable.WIDTH));
			live_video_detail_video_layout.onOrientationLandscape();
			actionBar.setVisibility(View.GONE);
			// The share and comment buttons appear only when the module's attrs enable them; both
			// default to "0", which is off.
			live_video_detail_video_layout
					.setShareBtnVisibility(ConvertUtils.toBoolean(ConfigureUtils
									.getMultiValue(module_data,
											"attrs/isOpenShare", "0"), false));
			live_video_detail_video_layout
					.setCommentBtnVisibility(ConvertUtils.toBoolean(ConfigureUtils
									.getMultiValue(module_data,
											"attrs/isOpenComment", "0"), false));
			view_pager.setVisibility(View.GONE);
			// In landscape the fullscreen flag is set and the system bar tint is turned off;
			// portrait undoes both below.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			Util.enabledSystemBarTintManager(tintManager, this, layout_2, false);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 竖屏
			mCanL2R = true;
			// The portrait height is recomputed from the current ratio fields, so a ratio taken
			// from the channel response survives rotation.
			live_video_detail_video_layout.setLayoutParams(new RelativeLayout.LayoutParams(Variable.WIDTH, Variable.WIDTH
							* ratioHeight / ratioWidth));
			live_video_detail_video_layout.onOrientationPortrait();
			actionBar.setVisibility(View.VISIBLE);
			view_pager.setVisibility(View.VISIBLE);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			Util.enabledSystemBarTintManager(tintManager, this, layout_2, true);
		}
		super.onConfigurationChanged(newConfig);

	}

	@Override
	public void left2Right() {
		// Swipes on the video move the pager one page and stay within pages 0 to 2.
		if (pagerPosition > 0) {
			view_pager.setCurrentItem(pagerPosition - 1);
		}
	}

	@Override
	public void right2Left() {
		if (pagerPosition < 2) {
			view_pager.setCurrentItem(pagerPosition + 1);
		}
	}

	@Override
	public void loadVideoUrl(String url) {
		// An empty or null url is ignored, and errors from setVideoPath are dropped.
		if (!TextUtils.isEmpty(url)) {
			try {
				mVideoView.setVideoPath(url);
				mVideoView.requestFocus();
			} catch (Exception e) {
			}

		}
	}

	@Override
	public void fullScreen() {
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
		// In fullscreen, back only rotates to portrait; otherwise it takes the same path as the
		// hardware back key.
		if (live_video_detail_video_layout.isFull()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(
					KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
	}

	@Override
	public void loadVideoHandler(String url) {
		// The steps match loadVideoUrl; the channel response calls this method directly.
		if (!TextUtils.isEmpty(url)) {
			try {
				mVideoView.setVideoPath(url);
				mVideoView.requestFocus();
			} catch (Exception e) {
			}

		}
	}

	@Override
	public void setProgramText(String name) {
		live_video_detail_video_layout.setProgramName(name);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		live_video_detail_video_layout.unregisterBroadcastReceiver();
		// Clearing the static room id keeps the next chat fragment from reusing this channel's
		// room.
		LiveInteractiveChatFragment.chatroom_id = "";
	}

	/**
	 * Each page's fragment is cached in an activity field, so getItem returns the same instance
	 * every time, and constructor arguments are fixed at first creation.
	 */
	private class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {

			Fragment fragment = null;
			switch (arg0) {
			case 0:
				if (mLiveInteractiveProgramFragment == null) {
					// day, nowPosition and isFirst are read only here, so later changes to these
					// fields do not reach an existing fragment.
					mLiveInteractiveProgramFragment = new LiveInteractiveProgramFragment(
							module_data, id, day, nowPosition, isFirst, false);
					mLiveInteractiveProgramFragment
							.setLiveInteractiveListener(LiveVideoInteractiveActivity.this);
				}
				fragment = mLiveInteractiveProgramFragment;
				break;
			case 1:
				if (mLiveInteractiveDetailFragment == null) {
					// The detail fragment receives the pager itself.
					mLiveInteractiveDetailFragment = new LiveInteractiveDetailFragment(
							module_data, id, view_pager);
				}
				fragment = mLiveInteractiveDetailFragment;
				break;
			case 2:
				if (mLiveInteractiveChatFragment == null) {
					mLiveInteractiveChatFragment = new LiveInteractiveChatFragment(
							module_data, id);
				}
				fragment = mLiveInteractiveChatFragment;
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 3;
		}
	}

}
