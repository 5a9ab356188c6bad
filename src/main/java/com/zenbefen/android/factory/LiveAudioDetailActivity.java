/*
 * Shows one live audio channel as a set of swipeable day pages listing its programs, with a footer
 * play button and progress bar that drive a background audio service. On creation it fetches the
 * channel record, which supplies the stream URL, the title and a save_time value that sets how
 * many day pages exist; if this channel differs from the last one played, its live stream starts
 * at once. Each page is keyed by a zone number relative to today, and a page selected without an
 * adapter loads its programs from the local cache first and then from the network. Tapping a
 * program or the play button sends a message to a handler that starts the service with a play,
 * resume or pause command, while shared preferences keep the played channel, zone, position and
 * state for later visits. Three broadcast receivers, registered in onStart and removed in
 * onDestroy, report progress, player state and phone interruptions.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.bean.LiveProgramBean;
import com.zenbefen.android.factory.bean.TabData;
import com.zenbefen.android.factory.parse.LiveJsonParse;
import com.zenbefen.android.factory.service.AudioService;
import com.zenbefen.android.factory.ui.views.xlistview.XListView;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.JsonUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.views.tab.SimplePagerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on fields inherited from BaseSimpleActivity, such as bundle, module_data, api_data,
 * actionBar, fdb, mSharedPreferenceService and mDataRequestUtil, none of which are declared here.
 */
public class LiveAudioDetailActivity extends BaseSimpleActivity
{

	/**
	 * Channel id from the launching bundle; it forms every request URL and is compared with the
	 * saved live_play_id to tell whether this channel is the one playing.
	 */
	private String id_2 = "";
	private ImageView mPlayBtn;
	private TextView mProgramName;
	private SeekBar mSeekBar;
	private MyProgressBroadCastReceiver receiver;
	private TelephoneBroadcastReceiver telReceiver;
	private MediaStateBroadcastReceiver stateReceiver;
	/**
	 * Message.what codes for handler; the play button sends the literal values 1 and 2, which
	 * match STATE_PLAYING and STATE_PAUSE.
	 */
	private static final int STATE_PLAY = 0;
	private static final int STATE_PLAYING = 1;
	private static final int STATE_PAUSE = 2;
	private String live_url = "";
	private String channel_name;
	/**
	 * Mirrors the player state as a string, one of empty, play, playing, pause or stop; the play
	 * button chooses its action from it.
	 */
	private String play = "";
	private String save_time;
	/**
	 * Set when this screen starts a new channel, so that the next program list parsed saves its
	 * current-program position once.
	 */
	private boolean isFirst = false;
	/**
	 * Zone of the page holding the playing program, with 0 meaning today; nowPosition is that
	 * program's index in the zone's list, or -1 when unknown.
	 */
	private int day = 0;
	private int nowPosition = -1;

	private SimplePagerView mPagerView;
	private FrameLayout mPagerLayout;
	/**
	 * num is the number of day pages; begin is the weekday index of the first page, with 0 meaning
	 * Sunday.
	 */
	private int num;
	private int begin;
	private int dayOfWeek;
	private static final String[] week = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
	/**
	 * These maps are keyed by zone, from 2 - num for the first page up to 1 for tomorrow, not by
	 * page index.
	 */
	private SparseArray<XListView> mListMap = new SparseArray<XListView>();
	private SparseArray<ProgramAdapter> mAdapterMap = new SparseArray<LiveAudioDetailActivity.ProgramAdapter>();
	private SparseArray<LinearLayout> mRequestLayoutMap = new SparseArray<LinearLayout>();

	private ArrayList<LiveProgramBean> items = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Views and listeners are set up before the channel request, because the channel handler
		// fills mPagerView and may change mPlayBtn.
		setContentView(R.layout.live_audio_detail_layout);
		getViews();
		setListeners();

		id_2 = bundle.getString("id");
		loadChannelData();
	}

	protected void onStart()
	{
		super.onStart();

		// The null check stops the three receivers from being registered again when onStart runs
		// after the activity was stopped; they stay registered until onDestroy.
		if (receiver == null) {
			receiver = new MyProgressBroadCastReceiver();
			// Actions are prefixed with the package name, so only broadcasts carrying these
			// package-scoped actions reach the receivers.
			IntentFilter filter = new IntentFilter(getPackageName() + ".progress");
			registerReceiver(receiver, filter);

			telReceiver = new TelephoneBroadcastReceiver();
			IntentFilter filter1 = new IntentFilter(getPackageName() + ".telephone");
			registerReceiver(telReceiver, filter1);

			stateReceiver = new MediaStateBroadcastReceiver();
			IntentFilter f = new IntentFilter(getPackageName() + ".media.state");
			registerReceiver(stateReceiver, f);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Saved playback state is reloaded on each resume, so the button and later highlighting
		// reflect changes made while this screen was hidden.
		play = mSharedPreferenceService.get("audio_play_state", "");
		day = mSharedPreferenceService.get("live_play_zone", 0);
		nowPosition = mSharedPreferenceService.get("live_play_position", -1);

		// Any state other than play or playing, including empty, shows the play icon.
		if ("play".equals(play) || "playing".equals(play)) {
			mPlayBtn.setImageResource(R.drawable.player_icon_pause_2x);
		} else if ("pause".equals(play)) {
			mPlayBtn.setImageResource(R.drawable.player_icon_play_2x);
		} else {
			mPlayBtn.setImageResource(R.drawable.player_icon_play_2x);
		}
	}

	@Override
	protected void onDestroy()
	{
		// Result code 0 is RESULT_CANCELED.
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
		// Nothing here stops playback, so if the service is still playing, the user is warned that
		// it continues in the background and uses data.
		if (AudioService.playing) {
			showToast("后台播放中，请注意流量!");
		}
		super.onDestroy();
	}

	private void getViews()
	{
		mPagerLayout = (FrameLayout) findViewById(R.id.live_audio_detail_pager_layout);
		// The pager is built from module_data and added to its frame before any tabs or pages
		// exist; setTagData fills those in later.
		mPagerView = new SimplePagerView(this, R.layout.default_tag_pager_layout, module_data, actionBar);
		mPagerView.enableTabBar(true);
		mPagerLayout.addView(mPagerView);
		mProgramName = (TextView) findViewById(R.id.live_audio_detail_program_name);
		mPlayBtn = (ImageView) findViewById(R.id.footer_left_btn);
		mSeekBar = (SeekBar) findViewById(R.id.footer_seekbar);
	}

	private void setListeners()
	{
		mPagerView.getViewPager().setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position)
			{
				// Page position maps to zone 2 - num + position, so with num 5, position 3 is zone
				// 0 (today). A zone is loaded only if it has no adapter yet, with the zone carried
				// as the message what after a 500 ms delay.
				mPagerView.getTagLayout().updatePosition(position, false);
				if (mAdapterMap.get(2 - num + position) == null) {
					mLoadDataHandler.sendEmptyMessageDelayed(2 - num + position, 500);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				mPagerView.getTagLayout().move(position, positionOffset);
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{}
		});
		mPlayBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v)
			{
				// While playing, a tap sends STATE_PAUSE; while paused it sends STATE_PLAYING to
				// resume; with no state yet, or after stop, a toast asks the user to pick a
				// program.
				if ("play".equals(play) || "playing".equals(play)) {
					handler.sendEmptyMessage(2);
				} else if ("pause".equals(play)) {
					handler.sendEmptyMessage(1);
				} else {
					showToast("请选择要播放的节目");
				}
			}
		});
	}

	private void loadAudioHandler(String url)
	{
		// Without a connection only a toast is shown, and an empty URL is ignored; otherwise the
		// URL is carried on a STATE_PLAY message.
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		} else if (!TextUtils.isEmpty(url)) {
			Message msg = new Message();
			msg.what = STATE_PLAY;
			msg.obj = url;
			handler.sendMessage(msg);
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
			case STATE_PLAY:
				// Only a fresh play records this channel as live_play_id, which the channel
				// handler and setProgramData compare against id_2.
				mSharedPreferenceService.put("live_play_id", id_2);
				AudioService.MODE = "live";
				Intent intent = new Intent(LiveAudioDetailActivity.this, AudioService.class);
				intent.putExtra("state", "play");
				intent.putExtra("url", msg.obj + "");
				startService(intent);
				mPlayBtn.setImageResource(R.drawable.player_icon_pause_2x);
				play = "play";
				break;
			case STATE_PLAYING:
				intent = new Intent(LiveAudioDetailActivity.this, AudioService.class);
				intent.putExtra("state", "playing");
				startService(intent);
				mPlayBtn.setImageResource(R.drawable.player_icon_pause_2x);
				play = "playing";
				break;
			case STATE_PAUSE:
				intent = new Intent(LiveAudioDetailActivity.this, AudioService.class);
				intent.putExtra("state", "pause");
				startService(intent);
				mPlayBtn.setImageResource(R.drawable.player_icon_play_2x);
				play = "pause";
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		};
	};

	private Handler channel_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what) {
			case 0:
				try {
					// Only the first object of the returned JSON array is read.
					JSONObject obj = new JSONArray(msg.obj.toString()).getJSONObject(0);
					save_time = JsonUtil.parseJsonBykey(obj, "save_time");
					live_url = JsonUtil.parseJsonBykey(obj, "m3u8");
					channel_name = JsonUtil.parseJsonBykey(obj, "name");
					// A channel other than the last one played starts its live stream at once and
					// resets day to today's zone 0, and isFirst makes the first program list
					// rendered afterwards record its current-program position.
					if (!id_2.equals(mSharedPreferenceService.get("live_play_id", ""))) {
						isFirst = true;
						loadAudioHandler(live_url);
						day = 0;
					}
					setTagData(save_time);
					actionBar.setTitle(channel_name);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});

	private void loadChannelData()
	{
		// The case 0 branch of channel_handler parses the reply to this request.
		String url = ConfigureUtils.getUrl(api_data, "channel_detail") + "&channel_id=" + id_2;
		loadData(url, channel_handler, 0L);
	}

	private void setTagData(String time)
	{
		// num is save_time divided by 24, rounded down, with a floor of 3: empty gives 3, 48 gives
		// 2 raised to 3, and 120 gives 5.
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
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives an index
		// into week.
		dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		// Chooses the first page's weekday so that page num - 2 lands on today. For example, on a
		// Wednesday (dayOfWeek 3) with num 5, begin is ((3 - 5 + 2) % 7 + 7) % 7 = 0, so the pages read
		// Sun, Mon, yesterday, today, tomorrow.
		begin = ((dayOfWeek - num + 2) % 7 + 7) % 7;
		List<View> views = new ArrayList<View>();
		List<TabData> tabs = new ArrayList<TabData>();
		// Top offset for each list: the configured columnHeight converted to dip, with a default
		// of 35.
		int top = Util.toDip(ConvertUtils.toInt(ConfigureUtils.getMultiValue(module_data, "attrs/columnHeight", "35")));

		for (int i = begin; i < num + begin; i++) {
			TabData tab;
			// The last three pages get the labels yesterday, today and tomorrow; earlier pages use
			// weekday names, wrapped with i % 7 because i can exceed 6.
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
			// Zone key example: with num 5 and begin 0, i = 0 maps to zone -3 and i = 3 (today)
			// maps to zone 0.
			mListMap.put(i - begin - num + 2, mListView);
			mRequestLayoutMap.put(i - begin - num + 2, requestLayout);
		}

		mPagerView.getTagLayout().setTags(tabs);
		mPagerView.setViews(views);
		// Selecting today's page, index num - 2, is posted 50 ms later instead of done at once, so
		// it runs after this method and the current message have finished.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run()
			{
				mPagerView.getTagLayout().setCurrentIndex(num - 2);
			}
		}, 50);
	}

	@SuppressLint("HandlerLeak")
	private Handler mLoadDataHandler = new Handler() {

		public void handleMessage(android.os.Message msg)
		{
			// msg.what carries the zone, which is negative for past days.
			getProgramDataFromDB(msg.what);
		};
	};

	private void getProgramDataFromDB(int zone)
	{

		String url = ConfigureUtils.getUrl(api_data, "program") + "&channel_id=" + id_2 + "&zone=" + zone;
		// The request URL doubles as the cache key. Any cached copy is shown first, and the
		// network request always follows to refresh it.
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		LinearLayout requestLayout = mRequestLayoutMap.get(zone);
		if (bean != null) {
			requestLayout.setVisibility(View.GONE);
			setProgramData(url, bean.getData(), zone);
		}

		getProgramData(zone);
	}

	private void getProgramData(final int zone)
	{
		final String url = ConfigureUtils.getUrl(api_data, "program") + "&channel_id=" + id_2 + "&zone=" + zone;
		final LinearLayout requestLayout = mRequestLayoutMap.get(zone);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response)
			{
				requestLayout.setVisibility(View.GONE);
				// The fresh response replaces the cached copy under the same URL key before it is
				// rendered.
				Util.save(fdb, DBListBean.class, response, url);
				setProgramData(url, response, zone);
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error)
			{
				// On failure only the loading layout is hidden, and any cached list already shown
				// stays in place.
				requestLayout.setVisibility(View.GONE);
			}
		});

	}

	private void setProgramData(String url, String response, final int zone)
	{
		final XListView mListView = mListMap.get(zone);
		try {
			items = LiveJsonParse.parseJsonData(response);
		} catch (Exception e) {}
		// An empty list leaves the zone without an adapter, so selecting its page again requests
		// it again.
		if (items != null && items.size() > 0) {
			ProgramAdapter adapter = new ProgramAdapter(items);
			mListView.setAdapter(adapter);
			mListView.setPullLoadEnable(false);
			mListView.setPullRefreshEnable(false);
			mAdapterMap.put(zone, adapter);

			// Only the first list rendered after a new channel starts takes the position
			// LiveJsonParse.nowPosition holds from the parse just done, and saves it together with
			// day, which the channel handler reset to 0.
			if (isFirst) {
				nowPosition = LiveJsonParse.nowPosition;
				isFirst = false;
				mSharedPreferenceService.put("live_play_position", nowPosition);
				mSharedPreferenceService.put("live_play_zone", day);
			}

			// The playing row is highlighted only on the page whose zone matches the saved day,
			// and only for the channel being played, when nowPosition is a valid index into this
			// page's items.
			if (zone == day && nowPosition >= 0 && nowPosition < items.size()
					&& id_2.equals(mSharedPreferenceService.get("live_play_id", ""))) {
				adapter.setSelectedItem(nowPosition);
				adapter.notifyDataSetInvalidated();
				mListView.setSelection(nowPosition);
				mProgramName.setText("正在播放：" + items.get(nowPosition).getTheme());
				mSharedPreferenceService.put("live_play_program", mProgramName.getText().toString());
			}
		}

		// items is shared by all pages, so keep the list shown on this page
		final ArrayList<LiveProgramBean> zoneItems = items;
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The first two list positions are treated as non-program rows, so position 2 is
				// program 0 of zoneItems.
				int i = position - 2;
				if (i >= 0) {
					LiveProgramBean bean = zoneItems.get(i);

					// Programs whose display flag is 0 are shown greyed out and ignore taps.
					if (!"0".equals(bean.getDisplay())) {
						String url = bean.getM3u8();
						Log.d("wuxi", "zhi play = " + bean.getZhi_play());
						mProgramName.setText("正在播放：" + bean.getTheme());
						mSharedPreferenceService.put("live_play_program", mProgramName.getText().toString());
						loadAudioHandler(url);
						mAdapterMap.get(zone).setSelectedItem(i);
						mAdapterMap.get(zone).notifyDataSetInvalidated();
						// Records the tapped program's zone and index so later renders and resumes
						// highlight it.
						day = zone;
						nowPosition = i;
						mSharedPreferenceService.put("live_play_position", nowPosition);
						mSharedPreferenceService.put("live_play_zone", day);
					}
				}
			}
		});
	}

	/**
	 * List adapter for one zone's programs; selectedItem marks the playing row, or -1 for none.
	 */
	private class ProgramAdapter extends BaseAdapter
	{

		private ArrayList<LiveProgramBean> list;
		private int selectedItem = -1;

		public ProgramAdapter(ArrayList<LiveProgramBean> list)
		{
			this.list = list;
		}

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		public void setSelectedItem(int position)
		{
			selectedItem = position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A fresh row is inflated on every call instead of reusing convertView, so no colours
			// or icon visibility carry over from another row.
			View view = getLayoutInflater().inflate(R.layout.live_detail_list_item, null);

			ImageView mImg = (ImageView) view.findViewById(R.id.list_item_icon);
			TextView mName = (TextView) view.findViewById(R.id.list_item_name);
			TextView mTime = (TextView) view.findViewById(R.id.list_item_time);
			View mLine = view.findViewById(R.id.list_item_line);

			LiveProgramBean bean = list.get(position);

			mName.setText(bean.getTheme());
			mTime.setText(bean.getStart_time());

			// The playing row uses the configured button background colour for its text and
			// divider; otherwise display 1 is black with a play icon, display 0 is grey with the
			// icon hidden, and any other value keeps the layout's defaults.
			if (selectedItem == position) {
				mImg.setVisibility(View.VISIBLE);
				mImg.setImageResource(R.drawable.live_item_play_now_2x);
				mName.setTextColor(ConfigureUtils.getMultiColor(module_data, "attrs/button_backgroundcolor", ""));
				mTime.setTextColor(ConfigureUtils.getMultiColor(module_data, "attrs/button_backgroundcolor", ""));
				mLine.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/button_backgroundcolor", ""));
			} else {
				mLine.setBackgroundColor(0XFFE1E2E1);
				if ("1".equals(bean.getDisplay())) {
					mName.setTextColor(Color.BLACK);
					mTime.setTextColor(Color.BLACK);
					mImg.setVisibility(View.VISIBLE);
					mImg.setImageResource(R.drawable.live_item_play_2x);
				} else if ("0".equals(bean.getDisplay())) {
					mImg.setVisibility(View.INVISIBLE);
					mName.setTextColor(0XFFAAAAAA);
					mTime.setTextColor(0XFFAAAAAA);
				}
			}

			return view;
		}
	}

	/*
	 * 广播接受声音播放事件
	 */
	private class MyProgressBroadCastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Progress is a percentage computed in long arithmetic: position 30000 of total 120000
			// gives 25. A total of 0, or a missing extra, is skipped so there is no division by
			// zero.
			long position = intent.getLongExtra("position", 0);
			long total = intent.getLongExtra("total", 0);
			if (total > 0) {
				int progress = (int) (100 * position / total);
				mSeekBar.setProgress(progress);
				mSeekBar.invalidate();
			}
		}
	}

	private class MediaStateBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The raw state is stored in play, so after stop the button falls into its
			// pick-a-program branch; states other than pause, playing and stop update play without
			// changing the icon.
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

	/**
	 * 电话接听与挂断时的广播接受器
	 *
	 */
	private class TelephoneBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// A phone interruption is treated as a pause, so the next tap sends STATE_PLAYING to
			// resume.
			mPlayBtn.setImageResource(R.drawable.player_icon_play_2x);
			play = "pause";
		}
	}

}
