/*
 * Static helpers around the AVOS Cloud SDK for client initialisation, push subscription, analytics
 * sessions and events, and opening the feedback screen. Push uses one channel name, read from
 * api_map at avos/android_channel_name with "android" as the fallback. Notifications that are
 * opened go to JumpActivity.
 */
package com.zenbefen.android.factory;

import android.content.Context;
import android.content.Intent;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.SaveCallback;
import com.zenbefen.android.factory.file.SharedPreferenceService;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.variable.Variable;

public class AvosInitUtil {
	/**
	 * Reads the saved is_receive_notify choice into Variable.IS_RECEIVE_NOTIFY, defaulting to true
	 * when it was never set. It then subscribes to or unsubscribes from the push channel to match,
	 * and finally saves the current installation.
	 */
	public static void initAvPush(Context mContext,SharedPreferenceService sf) {
		//是否接收推送
		Variable.IS_RECEIVE_NOTIFY = sf.get("is_receive_notify", true);

		// 设置默认打开的 Activity
		PushService.setDefaultPushCallback(mContext, JumpActivity.class);
		// 订阅或取消订阅推送频道
		if (Variable.IS_RECEIVE_NOTIFY) {
			PushService.subscribe(mContext, ConfigureUtils.getMultiValue(ConfigureUtils.api_map, "avos/android_channel_name", "android"), JumpActivity.class);
		} else {
			PushService.unsubscribe(mContext, ConfigureUtils.getMultiValue(ConfigureUtils.api_map, "avos/android_channel_name", "android"));
		}

		// 保存installation至Leancloud
		AVInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
			// Runs once the first save finishes, whatever its outcome, since the exception is not
			// checked, and saves the installation a second time.
			public void done(AVException e) {
				AVInstallation.getCurrentInstallation().saveInBackground();
			}
		});
	}
	
	/**
	 * Subscribes without touching Variable.IS_RECEIVE_NOTIFY or the stored preference. closePush
	 * likewise leaves both alone.
	 */
	public static void openPush(Context mContext){
		PushService.subscribe(mContext, ConfigureUtils.getMultiValue(ConfigureUtils.api_map, "avos/android_channel_name", "android"), JumpActivity.class);
	}

	public static void closePush(Context mContext){
		PushService.unsubscribe(mContext, ConfigureUtils.getMultiValue(ConfigureUtils.api_map, "avos/android_channel_name", "android"));
	}

	public static void initAVOS(Context mContext, String app_id, String app_key) {

		AVOSCloud.initialize(mContext, app_id, app_key);
	}

	public static void initAVAnalytics(Context mContext) {
		AVAnalytics.enableCrashReport(mContext, true);
	}

	/**
	 * Paired with resumeAVOfActivity to bracket an activity session. The fragment pair does the
	 * same, keyed by tag.
	 */
	public static void pauseAVOfActivity(Context mContext) {
		AVAnalytics.onPause(mContext);
	}

	public static void resumeAVOfActivity(Context mContext) {
		AVAnalytics.onResume(mContext);
	}

	public static void resumeAVOfFragment(String tag) {
		AVAnalytics.onFragmentStart(tag);
	}

	public static void pauseAVOfFragment(String tag) {
		AVAnalytics.onFragmentEnd(tag);
	}

	public static void event(Context mContext, String event) {
		AVAnalytics.onEvent(mContext, event);
	}
	
	public static void enableAnalytics(boolean enable) {
		AVAnalytics.setAnalyticsEnabled(enable);
	}
	
	/**
	 * 意见反馈
	 */
	public static void feedBack(Context context){
		Intent intent = new Intent(context,FeedBackActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * 检查更新
	 */
	public static void checkUpdate(Context mContext){
		
	}

}
