/*
 * Shows one on-demand video item with its comment list. onCreate reads the item and column ids
 * from the launch bundle and calls loadData. loadData fills the header texts, stores the bundle,
 * module and content ids, sizes the player from the video aspect, then starts the first comment
 * page and the video. Those ids are shared state: onResume, the retry view, pull-to-refresh,
 * load-more and the comment button all reuse them. The VideoViewLayout callbacks switch
 * orientation, and onConfigurationChanged then resizes the player and toggles the action bar and
 * the fullscreen flag.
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
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.bean.CommentBean;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.ui.views.MyVideoView;
import com.zenbefen.android.factory.ui.views.imageview.CircleImageView;
import com.zenbefen.android.factory.ui.views.interfaces.IXListViewListener;
import com.zenbefen.android.factory.ui.views.xlistview.XListView;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.JsonUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.VideoViewLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 互动说详情
 */
public class VodChatDetailActivity extends BaseSimpleActivity implements VideoViewLayout.VideoLayoutListener {

	// 组件
	private VideoViewLayout mVideoViewLayout;
	private XListView mListView;
	private TextView mTitleText, mTimeText, mSourceText;
	private MyVideoView mVideoView;
	private RelativeLayout mCommentBtn, mEmptyLayout;
	// UI
	private MyAdapter adapter;
	/**
	 * Both come from the launching bundle and are sent with every item and comment request.
	 */
	private String itemId, column_id;
	private String video_url;
	/**
	 * Filled by loadData; while module_id is still empty, onResume skips comments and the retry
	 * view reloads the item instead.
	 */
	private String bundle_id, module_id, content_id;// 评论id信息
	private String program_name;
	/**
	 * Player height is WIDTH * ratioHeight / ratioWidth, so a 720 px width gives 540 at the 4:3
	 * default and 405 at 16:9.
	 */
	private int ratioWidth = 4, ratioHeight = 3;// 默认为4:3

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View view = getLayoutInflater().inflate(R.layout.vod_detail, null);
		setContentView(view);
		view.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "globalBackground", ""));

		// setListeners must follow getViews, because it registers on the views that getViews looks
		// up.
		initBaseViews();
		getViews();
		setListeners();

		// Read before loadData, which builds its URL from these two values.
		itemId = bundle.getString("id");
		column_id = bundle.getString("column_id");
		loadData();
	}
	
	@Override
	protected void onResume() {
		// On the first resume module_id is empty, and loadData requests the first comments itself;
		// every later resume reloads the first page.
		if (!TextUtils.isEmpty(module_id))
			loadCommentData();
		super.onResume();
	}

	private void getViews() {
		mVideoViewLayout = (VideoViewLayout) findViewById(R.id.video_layout);
		mVideoView = mVideoViewLayout.getVideoView();
		// The player starts at the 4:3 default and is resized once loadData knows the real aspect.
		mVideoViewLayout.setLayoutParams(new LinearLayout.LayoutParams(Variable.WIDTH, Variable.WIDTH * ratioHeight / ratioWidth));
		mVideoViewLayout.setVideoLayoutSize(Variable.WIDTH, Variable.WIDTH * ratioHeight / ratioWidth);
		
		mListView = (XListView) findViewById(R.id.list_view);
		mListView.init(0, 0);
		
		mRequestLayout = (LinearLayout) findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) findViewById(R.id.loading_failure_layout);
		mTitleText = (TextView) findViewById(R.id.vod_detail_title);
		mTimeText = (TextView) findViewById(R.id.vod_detail_time);
		mSourceText = (TextView) findViewById(R.id.vod_detail_source);
		mCommentBtn = (RelativeLayout) findViewById(R.id.vod_comment_btn);
		mEmptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
	}

	private void setListeners() {
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry swaps the failure view for the loading view, then repeats whichever stage
				// has not yet succeeded.
				mLoadingFailureLayout.setVisibility(View.GONE);
				mRequestLayout.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(module_id))
					loadData();
				else
					loadCommentData();
			}
		});
		
		mListView.setXListViewListener(new IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// Pull-to-refresh reloads the first page and replaces the adapter; load-more
				// appends to the current one.
				loadCommentData();
			}
			
			@Override
			public void onLoadMore() {
				loadMoreCommentData();
			}
		});
		
		mCommentBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				comment();
			}
		});
	}

	private void loadData() {
		String url = ConfigureUtils.getUrl(api_data, "item");
		url += "&id=" + itemId + "&column_id=" + column_id;

		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String data) {
				// If the item JSON does not parse, the handler returns early and neither comments
				// nor video are loaded.
				JSONObject obj = null;
				try {
					obj = new JSONObject(data);
					actionBar.setTitle(JsonUtil.parseJsonBykey(obj, "column_name"));
					program_name = JsonUtil.parseJsonBykey(obj, "title");
					mVideoViewLayout.setProgramName(program_name);
					mTitleText.setText(program_name);
					mTimeText.setText(JsonUtil.parseJsonBykey(obj, "publish_time_format"));
					String source = JsonUtil.parseJsonBykey(obj, "source");
					bundle_id = JsonUtil.parseJsonBykey(obj, "bundle_id");
					module_id = JsonUtil.parseJsonBykey(obj, "module_id");
					content_id = JsonUtil.parseJsonBykey(obj, "content_fromid");
					// The source label is only set when a source value is present; otherwise it
					// keeps the layout's text.
					if (!Util.isEmpty(source)) {
						mSourceText.setText("来源：" + source);
					}
				} catch (Exception e) {
					return;
				}

				// A missing or unreadable video object skips both the comment load and the video
				// start.
				try {
					JSONObject videoObj = obj.getJSONObject("video");
					// The path is host, dir, a slash, then filepath and filename joined directly.
					video_url = JsonUtil.parseJsonBykey(videoObj, "host") + JsonUtil.parseJsonBykey(videoObj, "dir") + "/" + JsonUtil.parseJsonBykey(videoObj, "filepath")
							+ JsonUtil.parseJsonBykey(videoObj, "filename");
					
					try {
						// An aspect such as "16:9" is split on the colon. A non-positive side
						// falls back to its own default, so "0:9" becomes 4:9. A non-number or
						// missing part resets both sides to 4:3 in the catch and leaves the layout
						// at its earlier size.
						String aspect = JsonUtil.parseJsonBykey(videoObj, "aspect");
						String[] ratio = aspect.split(":");
						ratioWidth = Integer.parseInt(ratio[0]);
						ratioHeight = Integer.parseInt(ratio[1]);
						if (ratioWidth <= 0) 
							ratioWidth = 4;
						if (ratioHeight <= 0)					
							ratioHeight = 3;
						mVideoViewLayout.setLayoutParams(new LinearLayout.LayoutParams(Variable.WIDTH, Variable.WIDTH * ratioHeight / ratioWidth));
						mVideoViewLayout.setVideoLayoutSize(Variable.WIDTH, Variable.WIDTH * ratioHeight / ratioWidth);
					} catch (Exception e) {
						ratioWidth = 4;
						ratioHeight = 3;
					}
					
					mVideoViewLayout.setRatioWidth(ratioWidth);
					mVideoViewLayout.setRatioHeight(ratioHeight);
					
					// Comments are requested before the video path is set.
					loadCommentData();
					loadVideoUrl(video_url);
				} catch (Exception e) {

				}
			}

		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				// On item failure the failure view replaces the loading view; the toast appears
				// only when a network is reported connected.
				mRequestLayout.setVisibility(View.GONE);
				mLoadingFailureLayout.setVisibility(View.VISIBLE);
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
			}
		});
	}

	private void loadCommentData() {
		// Each call asks for the first 10 comments for the five ids. The URL is final so the error
		// handler can reuse it as the cache key.
		Map<String, String> param = new HashMap<String, String>();
		param.put("cmid", itemId);
		param.put("column_id", column_id);
		param.put("content_id", content_id);
		param.put("mod_uniqueid", module_id);
		param.put("app_uniqueid", bundle_id);
		
		final String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "comment/comment_url", param) + "&count=10";
		
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String data) {
				mListView.stopRefresh();
				// Stored as a raw millisecond string; the cache fallback uses the saved time
				// instead.
				mListView.setRefreshTime("" + System.currentTimeMillis());
				
				mRequestLayout.setVisibility(View.GONE);
				if (Util.isValidData(mContext, data)) {
					// A valid response is cached under its URL before parsing, so a later failed
					// request can show it.
					Util.save(fdb, DBListBean.class, data, url);
					List<CommentBean> itemList = JsonUtil.getCommentBeanList(data);
					if (itemList != null && itemList.size() > 0) {
						// A new adapter replaces the old one, so a refresh drops any pages
						// appended by load-more.
						adapter = new MyAdapter(itemList);
						mListView.setAdapter(adapter);
						// Load-more is only offered after a full page of 10; 7 comments, for
						// example, leave it off.
						mListView.setPullLoadEnable(itemList.size() > 9);
						
						mListView.setVisibility(View.VISIBLE);
						mEmptyLayout.setVisibility(View.GONE);
						mLoadingFailureLayout.setVisibility(View.GONE);
					} else {
						// An empty result only shows the empty view, and the list keeps its
						// current visibility.
						mEmptyLayout.setVisibility(View.VISIBLE);
					}
				}
			}

		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				mListView.stopRefresh();
				mRequestLayout.setVisibility(View.GONE);
				
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}

				// On failure the cached response for the same URL is shown with its save time;
				// with no cache entry the failure view is shown for retry.
				DBListBean temp = (DBListBean) Util.find(fdb, DBListBean.class, url);
				if (temp != null) {
					mListView.setRefreshTime(temp.getSave_time());
					List<CommentBean> itemList = JsonUtil.getCommentBeanList(temp.getData());
					if (itemList != null && itemList.size() > 0) {
						adapter = new MyAdapter(itemList);
						mListView.setAdapter(adapter);
						mListView.setPullLoadEnable(itemList.size() > 9);
						
						mListView.setVisibility(View.VISIBLE);
						mEmptyLayout.setVisibility(View.GONE);
						mLoadingFailureLayout.setVisibility(View.GONE);
					}
				} else {
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
				}
				
			}
		});
	}
	
	/**
	 * Uses the adapter built by the first page; the offset is the number of comments already
	 * shown.
	 */
	private void loadMoreCommentData() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("cmid", itemId);
		param.put("column_id", column_id);
		param.put("content_id", content_id);
		param.put("mod_uniqueid", module_id);
		param.put("app_uniqueid", bundle_id);
		
		String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "comment/comment_url", param);
		// After two full pages the offset is 20, and each request asks for 10 more.
		url += "&count=10&offset=" + adapter.getCount();
		
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String data) {
				mListView.stopLoadMore();
				
				List<CommentBean> itemList = JsonUtil.getCommentBeanList(data);
				if (itemList != null && itemList.size() > 0) {
					adapter.appendItem(itemList);
					// A short page (under 10) turns load-more off, and an empty page does the
					// same.
					mListView.setPullLoadEnable(itemList.size() > 9);
				} else {
					mListView.setPullLoadEnable(false);
				}
			}

		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				mListView.stopLoadMore();
				// A failed load-more turns paging off until the next successful first-page load
				// turns it back on.
				mListView.setPullLoadEnable(false);
				
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
			}
		});
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The orientation is read from the current resources, not from newConfig.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mVideoViewLayout.setFull(true);
			
			// In landscape the player takes the whole screen, HEIGHT by WIDTH, with the action bar
			// hidden.
			mVideoViewLayout.setLayoutParams(new LinearLayout.LayoutParams(Variable.HEIGHT, Variable.WIDTH));
			mVideoViewLayout.onOrientationLandscape();
			
			actionBar.setVisibility(View.GONE);
			// Share and comment buttons follow the module attrs, and both default to hidden when
			// an attr is absent.
			mVideoViewLayout.setShareBtnVisibility(ConvertUtils.toBoolean(ConfigureUtils.getMultiValue(module_data, "attrs/isOpenShare", "0"), false));
			mVideoViewLayout.setCommentBtnVisibility(ConvertUtils.toBoolean(ConfigureUtils.getMultiValue(module_data, "attrs/isOpenComment", "0"), false));

			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			Util.enabledSystemBarTintManager(tintManager, this, layout_2, false);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mVideoViewLayout.setFull(false);
			
			// Portrait restores the ratio-based height computed from the item's aspect.
			mVideoViewLayout.setLayoutParams(new LinearLayout.LayoutParams(Variable.WIDTH, Variable.WIDTH * ratioHeight / ratioWidth));
			mVideoViewLayout.onOrientationPortrait();
			
			actionBar.setVisibility(View.VISIBLE);
			
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			Util.enabledSystemBarTintManager(tintManager, this, layout_2, true);
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void loadVideoUrl(String url) {
		// An empty URL is ignored, and any exception from the player is swallowed.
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
		// Only requests landscape; the player is resized later in onConfigurationChanged.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	@Override
	public void share() {
		
	}

	@Override
	public void comment() {
		// Passes the same five ids, under the same names that the comment requests use.
		Bundle bundle = new Bundle();
		bundle.putString("cmid", itemId);
		bundle.putString("column_id", column_id);
		bundle.putString("content_id", content_id);
		bundle.putString("mod_uniqueid", module_id);
		bundle.putString("app_uniqueid", bundle_id);
		Go2Util.goToComment(mContext, sign, true, bundle);
	}

	@Override
	public void back() {
		// In full mode back returns to portrait; otherwise it is handled as a back key press.
		if (mVideoViewLayout.isFull()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy, so the layout's receiver is released last.
		mVideoViewLayout.unregisterBroadcastReceiver();
	}

	/**
	 * Holds the given list itself, and appendItem adds new pages into that same list.
	 */
	private class MyAdapter extends BaseAdapter {

		private List<CommentBean> list;

		public MyAdapter(List<CommentBean> list) {
			this.list = list;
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
		
		public void appendItem(List<CommentBean> itemList) {
			list.addAll(itemList);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, and the holder is stored as the view tag so lookups happen only
			// on inflate.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(VodChatDetailActivity.this, R.layout.comment_list_item, null);
				holder.item_header = (CircleImageView) convertView.findViewById(R.id.item_header);
				holder.item_name = (TextView) convertView.findViewById(R.id.item_name);
				holder.item_content = (TextView) convertView.findViewById(R.id.item_content);
				holder.item_time = (TextView) convertView.findViewById(R.id.item_time);
				holder.item_zan = (TextView) convertView.findViewById(R.id.item_zan);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			CommentBean commentBean = list.get(position);
			holder.item_name.setText(commentBean.getUserName());
			
			// The formatted time is trimmed, and any text starting with "0" is shown as a fixed
			// label instead.
			String time = (String) Util.converTime(commentBean.getPubTime(), "yyyy-MM-dd HH:mm");
			time = time.trim();
			if (time.startsWith("0"))
				time = "刚刚";
			holder.item_time.setText(time);
			
			holder.item_content.setText(commentBean.getContent());
			// The like count view is hidden for every row.
			holder.item_zan.setVisibility(View.GONE);
			
			// Avatars are requested at 78 dp square; rows without an avatar show the default icon.
			if(!TextUtils.isEmpty(commentBean.getAvatar())){
				ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(commentBean.getAvatar(), Util.toDip(78), Util.toDip(78)), holder.item_header);
			} else {
				holder.item_header.setImageResource(R.drawable.vod_user_default_icon);
			}

			return convertView;
		}

		class ViewHolder {
			CircleImageView item_header;
			TextView item_name;
			TextView item_content;
			TextView item_time;
			TextView item_zan;
		}
	}

}
