/*
 * Shows one video-on-demand item, with a player sized to an aspect ratio above a paged list of
 * related items. onCreate copies the launch extras into fields, builds the views and then starts
 * two independent requests: loadItemData resolves a playable stream and loadData fills the related
 * list. id_2, column_id and video_url are shared state read by every request URL, and tapping a
 * related row rewrites them and reruns loadItemData. Rotation switches the player between a
 * full-screen landscape layout and the ratio-sized portrait one. onStop and onResume carry the
 * playback position across, and the player layout calls back into this class through
 * VideoLayoutListener.
 */
package com.zenbefen.android.factory;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.bean.VideoRateBean;
import com.zenbefen.android.factory.bean.VodDetailBean;
import com.zenbefen.android.factory.parse.VodJsonParse;
import com.zenbefen.android.factory.ui.views.MyVideoView;
import com.zenbefen.android.factory.ui.views.interfaces.IXListViewListener;
import com.zenbefen.android.factory.ui.views.xlistview.XListView;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.ImageOption;
import com.zenbefen.android.factory.util.JsonUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.VideoViewLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VodPlayDetailInfoActivity extends BaseSimpleActivity implements VideoViewLayout.VideoLayoutListener {

	private MyVideoView mVideoView;
	private VideoViewLayout mVideoViewLayout;
	private XListView mListView;
	private MyAdapter adapter;
	private String video_url, id_2, column_id, publish_time, is_audio, title, content_url, pic_url, index_pic, module_id, bundle_id,content_id;
	private Map<String,String> share_map;
	private String program_name;

	/**
	 * Width and height of the player's aspect ratio, 4:3 unless the extras supply both parts. They
	 * are divided as width at the sizing steps.
	 */
	private int ratioWidth = 4;
	private int ratioHeight = 3;

	private View headerView, headerColor;
	private TextView headerText,headerTextEN;
	/**
	 * Playback position saved in onStop and replayed in onResume. It starts at 0, so the first
	 * onResume seeks to the start, and it is set to -1 after each restore.
	 */
	private long position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		id_2 = bundle.getString("id");
		column_id = bundle.getString("column_id");
		publish_time = bundle.getString("publish_time");
		video_url = bundle.getString("url");
		is_audio = bundle.getString("is_audio");
		title = bundle.getString("title");
		content_url = bundle.getString("content_url");
		pic_url = bundle.getString("pic_url");
		share_map = (Map<String, String>) bundle.getSerializable("share_map");
		// parseInt throws on a missing or non-numeric extra. The catch resets both parts, so a
		// width that parsed cannot pair with a default height.
		try {
			ratioWidth = Integer.parseInt(bundle.getString("ratio_width"));
			ratioHeight = Integer.parseInt(bundle.getString("ratio_height"));
		} catch (Exception e) {
			ratioWidth = 4;
			ratioHeight = 3;
		}
		// Reads the same extra as pic_url and hands it to displayLogo on the player layout.
		index_pic = bundle.getString("pic_url");

		View convertView = getLayoutInflater().inflate(R.layout.vod_detail_2, null);
		setContentView(convertView);
		convertView.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "globalBackground", ""));

		// getViews must run before setListeners and before the mVideoViewLayout calls below,
		// because those views are assigned there and would be null otherwise.
		initBaseViews();
		getViews();
		setListeners();

		mVideoViewLayout.setIs_audio(is_audio);
		mVideoViewLayout.setRatioWidth(ratioWidth);
		mVideoViewLayout.setRatioHeight(ratioHeight);
		mVideoViewLayout.displayLogo(index_pic);
		mVideoViewLayout.setOnVideoLayoutListener(this);

		// The two requests are not ordered against each other. Either may finish first.
		loadItemData();
		loadData();
	}

	private void getViews() {
		mVideoViewLayout = (VideoViewLayout) findViewById(R.id.video_layout);
		mVideoView = mVideoViewLayout.getVideoView();
		// Player height is the screen width scaled by the ratio, with the multiplication done
		// first to keep integer precision. For example, a width of 1080 at 4:3 gives 1080*3/4 =
		// 810, and at 16:9 gives 9720/16 = 607.
		mVideoViewLayout.setLayoutParams(new LinearLayout.LayoutParams(Variable.WIDTH, Variable.WIDTH * ratioHeight / ratioWidth));
		mVideoViewLayout.setVideoLayoutSize(Variable.WIDTH, Variable.WIDTH * ratioHeight / ratioWidth);

		mListView = (XListView) findViewById(R.id.list_view);
		mListView.init(0, 0);
		mRequestLayout = (LinearLayout) findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) findViewById(R.id.loading_failure_layout);
		
		headerView = getLayoutInflater().inflate(R.layout.vod_list_header, null);
		headerColor = headerView.findViewById(R.id.vod_header_color);
		headerText = (TextView) headerView.findViewById(R.id.vod_header_text);
		headerTextEN = (TextView) headerView.findViewById(R.id.vod_header_text_en);
		// Horizontal padding comes from the module's card_horizontal_space setting, defaulting to
		// 0. Vertical padding is a fixed 15, and both are converted with toDip.
		headerView.setPadding(Util.toDip(ConvertUtils.toInt(ConfigureUtils.getMultiValue(module_data, "attrs/card_horizontal_space", "0"))), Util.toDip(15), Util.toDip(ConvertUtils.toInt(ConfigureUtils.getMultiValue(module_data, "attrs/card_horizontal_space", "0"))), Util.toDip(15));
		headerColor.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "colorScheme/main", ""));
		// The literal strings are fallbacks used only when api_data has no list_hint or
		// list_hint_en.
		headerText.setText(ConfigureUtils.getMultiValue(api_data, "list_hint", "往期回顾"));
		headerTextEN.setText(ConfigureUtils.getMultiValue(api_data, "list_hint_en", "RELATED NEWS"));
		mListView.addHeaderView(headerView);
	}
   
	private void setListeners() {
		// Retry on the failure view hides it, shows the loading view and reruns both requests.
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLoadingFailureLayout.setVisibility(View.GONE);
				mRequestLayout.setVisibility(View.VISIBLE);
				loadItemData();
				loadData();
			}
		});

		// Refresh reloads the first page and replaces the adapter, while load-more appends the
		// next page to it.
		mListView.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				loadData();
			}

			@Override
			public void onLoadMore() {
				loadMoreData();
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long viewid) {
				// List positions are shifted down by three before indexing the adapter, and taps
				// on the first three positions are ignored. For example, position 5 selects
				// adapter item 2.
				position = position - 3;
				if (position >= 0) {
					VodDetailBean bean = (VodDetailBean) adapter.getItem(position);
					mVideoViewLayout.setProgramName(bean.getTitle());
					video_url = bean.getVideo();
					id_2 = bean.getId();
					column_id = bean.getColumn_id();
					// Only the item data and stream reload; the related list and publish_time stay
					// as they were.
					loadItemData();
				}
			}
		});
	}

	private void loadData() {
		String url = ConfigureUtils.getUrl(api_data, "vod_related") + "&id=" + id_2 + "&column_id=" + column_id + "&count=10&publish_time=" + publish_time;
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String t) {
				mListView.stopRefresh();
				mListView.setRefreshTime("" + System.currentTimeMillis());
				mRequestLayout.setVisibility(View.GONE);
				List<VodDetailBean> list = VodJsonParse.getVodDetailList(t);
				// A null or empty page leaves any previous adapter and the list's visibility
				// unchanged.
				if (list != null && list.size() > 0) {
					module_id = list.get(0).getModule_id();//第一条包含module_id
					adapter = new MyAdapter(list);
					mListView.setAdapter(adapter);
					// Load-more is enabled only when at least ten rows came back, matching
					// count=10. A page of 7 therefore turns it off.
					mListView.setPullLoadEnable((list.size() > 9));
					mListView.setVisibility(View.VISIBLE);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				mListView.stopRefresh();
				mRequestLayout.setVisibility(View.GONE);
				mLoadingFailureLayout.setVisibility(View.VISIBLE);
				// The error toast is shown only while a connection exists, so an offline failure
				// shows just the failure view.
				if (Util.isConnected())
					showToast(R.string.error_connection);
			}
		});
	}

	private void loadMoreData() {
		// The offset is the number of rows already held. After one full page it is 10, and after a
		// second full page it is 20. This relies on adapter having been set by a successful
		// loadData.
		String url = ConfigureUtils.getUrl(api_data, "vod_related") + "&id=" + id_2 + "&column_id=" + column_id + "&count=10&publish_time=" + publish_time + "&offset=" + adapter.getCount();
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String t) {
				mListView.stopLoadMore();
				List<VodDetailBean> more = VodJsonParse.getVodDetailList(t);
				if (null != more && more.size() > 0) {
					// Appends into the list the adapter was built with and redraws the rows.
					adapter.appendItem(more);
					mListView.setPullLoadEnable(more.size() > 9);
				} else {
					mListView.setPullLoadEnable(false);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				mListView.stopLoadMore();
				// After a failed page, load-more stays off until a refresh re-enables it.
				mListView.setPullLoadEnable(false);
				if (Util.isConnected())
					showToast(R.string.error_connection);
			}

		});
	}

	private void loadItemData() {
		String url = ConfigureUtils.getUrl(api_data, "item") + "&id=" + id_2 + "&column_id=" + column_id + "&count=10";
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String t) {
				try {
					JSONObject object = new JSONObject(t);
					// The action bar title is set before the stream parsing, so it survives a
					// later parse failure.
					actionBar.setTitle(JsonUtil.parseJsonBykey(object, "column_name"));
					program_name = JsonUtil.parseJsonBykey(object, "title");
					
					ArrayList<VideoRateBean> rateList = new ArrayList<VideoRateBean>();
					// The video field is itself JSON text that is parsed again. Any failure here
					// or in the stream array jumps to the catch.
					JSONObject videoObj = new JSONObject(JsonUtil.parseJsonBykey(object, "video"));
					JSONArray ratearray = new JSONArray(JsonUtil.parseJsonBykey(videoObj, "stream"));
					int len = ratearray.length();
					for (int i = 0; i < len; i++) {
						JSONObject rateobj = ratearray.getJSONObject(i);
						VideoRateBean rbean = new VideoRateBean();
						rbean.setM3u8(JsonUtil.parseJsonBykey(rateobj, "m3u8"));
						rbean.setName(JsonUtil.parseJsonBykey(rateobj, "name"));
						rbean.setStream_name(JsonUtil.parseJsonBykey(rateobj, "unique_id"));
						rateList.add(rbean);
					}

					// The rate list and the current video_url are passed to the layout, and
					// whatever URL it returns is played.
					loadVideoUrl(mVideoViewLayout.getCurrentRateUrl(rateList, video_url));
					mVideoViewLayout.setProgramName(program_name);
				} catch (Exception e) {
					// On any parse failure, playback falls back to video_url, which comes from the
					// extras or from the last tapped row.
					loadVideoUrl(video_url);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				loadVideoUrl(video_url);
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The check reads the activity's current configuration rather than newConfig. Landscape
		// gives the player Variable.HEIGHT as its width and Variable.WIDTH as its height, hides
		// the action bar and sets the full-screen flag.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mVideoViewLayout.setFull(true);
			mVideoViewLayout.setLayoutParams(new LinearLayout.LayoutParams(Variable.HEIGHT, Variable.WIDTH));
			mVideoViewLayout.onOrientationLandscape();
			actionBar.setVisibility(View.GONE);
			// The share and comment buttons are shown only when the module enables them; a missing
			// setting reads as "0", which means off.
			mVideoViewLayout.setShareBtnVisibility(ConvertUtils.toBoolean(ConfigureUtils.getMultiValue(module_data, "attrs/isOpenShare", "0"), false));
			mVideoViewLayout.setCommentBtnVisibility(ConvertUtils.toBoolean(ConfigureUtils.getMultiValue(module_data, "attrs/isOpenComment", "0"), false));
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			Util.enabledSystemBarTintManager(tintManager, VodPlayDetailInfoActivity.this, layout_2, false);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Portrait restores the ratio-based size from getViews and clears the full-screen
			// flag.
			mVideoViewLayout.setFull(false);
			mVideoViewLayout.setLayoutParams(new LinearLayout.LayoutParams(Variable.WIDTH, Variable.WIDTH * ratioHeight / ratioWidth));
			mVideoViewLayout.onOrientationPortrait();
			actionBar.setVisibility(View.VISIBLE);
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			Util.enabledSystemBarTintManager(tintManager, VodPlayDetailInfoActivity.this, layout_2, true);
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back in landscape rotates to portrait instead of leaving, and back in portrait finishes.
		// The key is reported as handled even in any other orientation, where nothing happens.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				finish();
			}
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void left2Right() {
		// The base swipe behaviour runs only while mCanL2R is set.
		if (mCanL2R) {
			super.left2Right();
		}
	}

	/**
	 * Adapter over the related items. It holds the parsed list directly, so appendItem grows that
	 * same list.
	 */
	private class MyAdapter extends BaseAdapter {

		private List<VodDetailBean> items;

		public MyAdapter(List<VodDetailBean> list) {
			this.items = list;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; item clicks go by position, not by id.
			return 0;
		}

		public void appendItem(List<VodDetailBean> more) {
			items.addAll(more);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.vod_detail_list_item_2, null);
				holder.layout = (LinearLayout) convertView.findViewById(R.id.item_layout);
				holder.img = (ImageView) convertView.findViewById(R.id.item_img);
				holder.title = (TextView) convertView.findViewById(R.id.item_title);
				holder.zan = (TextView) convertView.findViewById(R.id.item_icon_1);
				holder.comment = (TextView) convertView.findViewById(R.id.item_icon_2);
				holder.divider = convertView.findViewById(R.id.item_divider);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Card colour, padding and divider height are applied on every bind, so recycled rows
			// pick up the module's settings too.
			holder.layout.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/card_color", ""));
			convertView.setPadding(Util.toDip(ConvertUtils.toInt(ConfigureUtils.getMultiValue(module_data, "attrs/card_horizontal_space", "0"))), 0, Util.toDip(ConvertUtils.toInt(ConfigureUtils.getMultiValue(module_data, "attrs/card_horizontal_space", "0"))), 0);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.divider.getLayoutParams();
			// Divider height comes from card_vertical_space, in dip, defaulting to 0.
			params.height = Util.toDip(ConvertUtils.toInt(ConfigureUtils.getMultiValue(module_data, "attrs/card_vertical_space", "0")));
			holder.divider.setLayoutParams(params);
			
			VodDetailBean bean = items.get(position);
			ConfigureUtils.loadingImg(bean.getIndexpic(), holder.img, ImageOption.def_50);
			holder.title.setText(bean.getTitle());
			// Both counter views are hidden but keep their space.
			holder.zan.setVisibility(View.INVISIBLE);
			holder.comment.setVisibility(View.INVISIBLE);
			
			return convertView;
		}

		class ViewHolder {
			LinearLayout layout;
			ImageView img;
			TextView title, zan, comment;
			View divider;
		}

	}

	@Override
	public void loadVideoUrl(String url) {
		// Null or empty URLs are ignored. An exception from setVideoPath is swallowed, which
		// leaves the player as it was.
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
		// Only requests landscape; the layout change itself happens in onConfigurationChanged.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	@Override
	public void share() {
		// Uses the title from the launch extras, which a tapped related row does not change.
		String content = "我正通过@" + getString(R.string.app_name) + " 客户端观看《" + title + "》 ";
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("content", content);
		bundle.putString("module", sign);
		bundle.putString("content_url", content_url);
		bundle.putString("pic_url", pic_url);
		Go2Util.goShareActivity(this, sign, bundle, share_map);
	}

	@Override
	public void comment() {
		// Comments open only once module_id is known, which happens after the related list has
		// loaded at least one item.
		if (!TextUtils.isEmpty(id_2) && !TextUtils.isEmpty(module_id)) {
			Bundle bundle = new Bundle();
			bundle.putString("cmid", id_2);
			bundle.putString("app_uniqueid", bundle_id);
			bundle.putString("mod_uniqueid", module_id);
			bundle.putString("content_id", content_id);
			bundle.putString("column_id", column_id);
			Go2Util.goToComment(mContext, sign, false, bundle);
		}
	}

	@Override
	public void back() {
		// In full screen, back returns to portrait. Otherwise it takes the same path as the
		// hardware back key.
		if (mVideoViewLayout.isFull()) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
	}

	// restore the playback position saved in onStop
	@Override
	protected void onResume() {
		mVideoView.seekTo((int) position);
		position = -1;
		super.onResume();
	}

	@Override
	protected void onStop() {
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
		}
		// Read after pausing, so the saved value is where playback stopped.
		position = mVideoViewLayout.getCurrentPosition();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Stops the player layout and unregisters its receiver before the base teardown runs.
		mVideoViewLayout.setRun(false);
		mVideoViewLayout.unregisterBroadcastReceiver();
		super.onDestroy();
	}

}
