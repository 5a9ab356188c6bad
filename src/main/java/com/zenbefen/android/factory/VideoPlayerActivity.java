/*
 * Plays one video full screen in landscape, set up from the activity's bundle extras. onCreate
 * reads the url, title, ids, share data, aspect ratio and a start timestamp, and with no url it
 * shows a toast and closes. When both column_id and id are present, it fetches the item detail to
 * get the comment ids and the start, pause and end ad beans, falling back to loadVideoUrl if the
 * request or the start-ad parse fails. Otherwise it plays url at once with the start ad off.
 * position carries the playback offset: it is set from timestamp, applied in onResume and saved
 * again in onStop.
 */
package com.zenbefen.android.factory;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.bean.AdBean;
import com.zenbefen.android.factory.ui.views.MyVideoView;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.JsonUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.views.VideoViewLayout;
import com.zenbefen.android.factory.widget.CustomToast;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频播放
 */

public class VideoPlayerActivity extends BaseSimpleActivity implements VideoViewLayout.VideoLayoutListener {

	private VideoViewLayout mVideoViewLayout;
	private MyVideoView mVideoView;

	/**
	 * Offset handed to seekTo, so it is in milliseconds. It is set from timestamp, reset to -1
	 * once applied in onResume, and refilled in onStop.
	 */
	private long position;

	private String url;
	private String title;
	private String pic_url;// 分享需要
	private String logo_url;

	private String content_url;// 分享需要
	private String id;
	private String column_id;
	private String module_id;
	private String bundle_id;
	private String content_id;
	private String timestamp;
	private int ratioWidth = 4;
	private int ratioHeight = 3;

	private Map<String, String> share_map;

	private AdBean start_bean;
	private AdBean pause_bean;
	private AdBean end_bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mVideoViewLayout = new VideoViewLayout(VideoPlayerActivity.this);
		mVideoViewLayout.checkNetWork();
		setContentView(mVideoViewLayout, false);
		mVideoView = mVideoViewLayout.getVideoView();
		actionBar.setVisibility(View.GONE);
		// Both ratios fall back together. For example, ratio_width "16" with ratio_height missing
		// makes parseInt(null) throw, giving 4:3 rather than 16:3.
		try {
			ratioWidth = Integer.parseInt(bundle.getString("ratio_width"));
			ratioHeight = Integer.parseInt(bundle.getString("ratio_height"));
		} catch (Exception e) {
			ratioWidth = 4;
			ratioHeight = 3;
		}
		url = bundle.getString("url");
		title = bundle.getString("title");
		id = bundle.getString("id");
		column_id = bundle.getString("column_id");
		timestamp = bundle.getString("timestamp");
		content_url = bundle.getString("content_url");
		pic_url = bundle.getString("pic_url");
		logo_url = bundle.getString("logo_url");
		share_map = (Map<String, String>)bundle.getSerializable("share_map");
		// Normalised to "" so share() never puts a null content_url into its bundle.
		if (TextUtils.isEmpty(content_url)) {
			content_url = "";
		}
		mVideoViewLayout.setRatioWidth(ratioWidth);
		mVideoViewLayout.setRatioHeight(ratioHeight);
		mVideoViewLayout.setFull(true);
		mVideoViewLayout.onOrientationLandscape();
		mVideoViewLayout.setProgramName(title);
		mVideoViewLayout.displayLogo(logo_url);
		mVideoViewLayout.setOnVideoLayoutListener(this);
		if (!"".equals(url) && url != null) {
			// On completion the end ad is shown; end_bean is still null if the detail was never
			// loaded or had no end ad.
			mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					mVideoViewLayout.initAd("end", end_bean);
				}
			});
			// Share and comment buttons follow the module's attrs, and a missing attribute reads
			// as "0".
			mVideoViewLayout.setShareBtnVisibility(ConvertUtils.toBoolean(ConfigureUtils.getMultiValue(module_data,
					"attrs/isOpenShare", "0")));
			mVideoViewLayout.setCommentBtnVisibility(ConvertUtils.toBoolean(ConfigureUtils.getMultiValue(module_data,
					"attrs/isOpenComment", "0")));

			// With both ids, the detail response decides ads and playback; otherwise playback
			// starts right away without a start ad.
			if (!TextUtils.isEmpty(column_id) && !TextUtils.isEmpty(id)) {
				loadData();
			}else {
				loadVideoUrl(url);
				mVideoViewLayout.setStartAd(false);
			}
			// "12345.67" is cut to "12345" before parsing; a null or non-numeric timestamp is
			// caught and leaves position at its initial 0.
			try {
				if (!TextUtils.isEmpty(timestamp) && timestamp.contains(".")) {
					timestamp = timestamp.substring(0, timestamp.indexOf("."));
				}
				position = Long.parseLong(timestamp);
			} catch (Exception e) {
			}

			Util.enabledSystemBarTintManager(tintManager, this, layout_2, false);
		} else {
			CustomToast.showToast(this, "无效地址！");
			goBack();
		}
	}


	/**
	 * Overridden with empty bodies, so none of the base class's behaviour for these two methods
	 * runs here.
	 */
	@Override
	protected void right2Left() {

	}


	@Override
	protected void left2Right() {

	}

	@Override
	protected void onResume() {
		mVideoView.seekTo((int) position);
		position = -1;
		super.onResume();
	}

	@Override
	protected void onStop() {
		// Pausing before reading the position lets the next onResume continue from where playback
		// stopped.
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
		}
		position = mVideoViewLayout.getCurrentPosition();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		mVideoViewLayout.setRun(false);
		mVideoViewLayout.unregisterBroadcastReceiver();
		super.onDestroy();
	}

	@Override
	public void back() {
		goBack();
	}

	@Override
	public void goBack(){
		finish();
	}

	private void loadData(){
		// id and column_id are appended with "&" as extra query parameters to the configured item
		// URL.
		String data_url = ConfigureUtils.getUrl(api_data, "item")  +"&id="+ id +"&column_id="+column_id;
		mDataRequestUtil.request(data_url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String t) {
				// An invalid response closes the player without playing anything.
				if (!ValidateHelper.isValidData(VideoPlayerActivity.this,t)){
					finish();
				}else {
					// The start ad is switched on first and switched off again if the start
					// section below fails.
					mVideoViewLayout.setStartAd(true);
					try {
						JSONObject obj = new JSONObject(t);
						try {
							// The ids used by comment() are read in the same try as the start ad.
							// A failure later in that block still keeps any ids already assigned,
							// but drops the start ad and plays url directly.
							bundle_id = JsonUtil.parseJsonBykey(obj, "bundle_id");
							module_id = JsonUtil.parseJsonBykey(obj, "module_id");
							content_id = JsonUtil.parseJsonBykey(obj, "content_fromid");
							JSONObject adobj = obj.getJSONObject("ad");
							JSONObject startObj = adobj.getJSONArray("mvod_start").getJSONObject(0);
							start_bean = new AdBean();
							start_bean.setLink(JsonUtil.parseJsonBykey(startObj, "link"));
							start_bean.setType(JsonUtil.parseJsonBykey(startObj, "type"));
							try {
								start_bean.setTime(JsonUtil.parseJsonBykey(startObj.getJSONObject("param"), "time"));
							} catch (Exception e) {
							}
							// An image's material is built by joining host, dir, filepath and
							// filename; a video's material is a plain string. Any other type
							// leaves material unset.
							if (JsonUtil.parseJsonBykey(startObj, "type").equals("image")) {
								try {
									JSONObject imgObj = startObj.getJSONObject("material");
									StringBuilder builder = new StringBuilder();
									builder.append(JsonUtil.parseJsonBykey(imgObj, "host")).append(JsonUtil.parseJsonBykey(imgObj, "dir")).append(JsonUtil.parseJsonBykey(imgObj, "filepath")).append(JsonUtil.parseJsonBykey(imgObj, "filename"));
									start_bean.setMaterial(builder.toString());
								} catch (Exception e) {
								}
							}
							if (JsonUtil.parseJsonBykey(startObj, "type").equals("video")) {
								start_bean.setMaterial(JsonUtil.parseJsonBykey(startObj, "material"));
							}
						} catch (Exception e) {
							Log.d("app_factory", "e = "+e);
							start_bean = null;
							mVideoViewLayout.setStartAd(false);
							loadVideoUrl(url);
						}
						try {
							// The pause ad is parsed on its own, and its material is always built
							// from image parts whatever its type. Any failure leaves pause_bean
							// null, which is still handed to the layout.
							JSONObject pauseObj = obj.getJSONObject("ad").getJSONArray("mvod_pause").getJSONObject(0);
							pause_bean = new AdBean();
							pause_bean.setLink(JsonUtil.parseJsonBykey(pauseObj, "link"));
							pause_bean.setType(JsonUtil.parseJsonBykey(pauseObj, "type"));
							try {
								pause_bean.setTime(JsonUtil.parseJsonBykey(pauseObj.getJSONObject("param"), "time"));
							} catch (Exception e) {
							}
							try {
								JSONObject imgObj = pauseObj.getJSONObject("material");
								StringBuilder builder = new StringBuilder();
								builder.append(JsonUtil.parseJsonBykey(imgObj, "host")).append(JsonUtil.parseJsonBykey(imgObj, "dir")).append(JsonUtil.parseJsonBykey(imgObj, "filepath")).append(JsonUtil.parseJsonBykey(imgObj, "filename"));
								pause_bean.setMaterial(builder.toString());
							} catch (Exception e) {
							}
						} catch (Exception e) {
							pause_bean = null;
						}
						mVideoViewLayout.setPause_bean(pause_bean);
						try {
							// The end ad follows the same rules as the start ad; on failure
							// end_bean stays null for the completion listener.
							JSONObject endObj = obj.getJSONObject("ad").getJSONArray("mvod_end").getJSONObject(0);
							end_bean = new AdBean();
							end_bean.setLink(JsonUtil.parseJsonBykey(endObj, "link"));
							end_bean.setType(JsonUtil.parseJsonBykey(endObj, "type"));
							try {
								end_bean.setTime(JsonUtil.parseJsonBykey(endObj.getJSONObject("param"), "time"));
							} catch (Exception e) {
							}
							if (JsonUtil.parseJsonBykey(endObj, "type").equals("image")) {
								try {
									JSONObject imgObj = endObj.getJSONObject("material");
									StringBuilder builder = new StringBuilder();
									builder.append(JsonUtil.parseJsonBykey(imgObj, "host")).append(JsonUtil.parseJsonBykey(imgObj, "dir")).append(JsonUtil.parseJsonBykey(imgObj, "filepath")).append(JsonUtil.parseJsonBykey(imgObj, "filename"));
									end_bean.setMaterial(builder.toString());
								} catch (Exception e) {
								}
							}
							if (JsonUtil.parseJsonBykey(endObj, "type").equals("video")) {
								end_bean.setMaterial(JsonUtil.parseJsonBykey(endObj, "material"));
							}
						} catch (Exception e) {
							end_bean = null;
						}
						// Runs even after a start-ad failure, with start_bean null; in that case
						// loadVideoUrl has already been called.
						mVideoViewLayout.initAd("start", start_bean);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				// On a failed request the video plays straight from url with no start ad.
				mVideoViewLayout.setStartAd(false);
				loadVideoUrl(url);

				if (isFinishing()){
					return;
				}
			}
		});
	}



	@Override
	public void loadVideoUrl(String url) {
		// An empty url is ignored. The ad layout is hidden only when no ad video is playing, so a
		// running ad stays visible. Errors from setVideoPath are swallowed.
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

	}

	@Override
	public void share() {
		String content = "我正通过@" + getString(R.string.app_name) + " 客户端观看《" + title + "》 ";
		// A new local bundle that hides the activity's bundle field inside this method.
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
		// Comments open only when both id and module_id are set. module_id comes only from the
		// detail response, so videos played directly from url cannot be commented on.
		if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(module_id)) {
			Bundle bundle = new Bundle();
			bundle.putString("cmid", id);
			bundle.putString("app_uniqueid", bundle_id);
			bundle.putString("mod_uniqueid", module_id);
			bundle.putString("content_id", content_id);
			bundle.putString("column_id", column_id);

			Go2Util.goToComment(mContext, sign, false, bundle);
		}
	}
}
