// Stands in for Umeng analytics' MobclickAgent. The served com.umeng.analytics:analytics 6.x has no
// online parameters, which the code reads, so this replaces it: page and event statistics are only
// logged; updateOnlineConfig fetches the online parameters (a JSON object of names to values) from
// the URL that the system property "umeng.online_config" names, and getConfigParams answers from
// what was last fetched ("" for a name never fetched).
package com.umeng.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONObject;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	/**
	 * Only logs and sends nothing to Umeng, as do onPause and onEvent.
	 */
	public static void onResume(Context context) {
		Log.d(TAG, "resume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "pause " + context.getClass().getName());
	}

	public static void onEvent(Context context, String eventId) {
		Log.d(TAG, "event " + eventId);
	}

	public static void updateOnlineConfig(Context context) {
		final String url = System.getProperty("umeng.online_config");
		if (url == null || url.length() == 0) {
			return;
		}
		final SharedPreferences prefs = prefs(context);
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) > 0; ) {
						out.write(buf, 0, n);
					}
					in.close();
					JSONObject params = new JSONObject(out.toString("UTF-8"));
					SharedPreferences.Editor editor = prefs.edit();
					for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
						String key = keys.next();
						editor.putString(key, params.getString(key));
					}
					editor.commit();
				} catch (Exception e) {
					Log.w(TAG, "online config not fetched: " + e);
				}
			}
		}.start();
	}

	public static String getConfigParams(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("umeng_online_config", Context.MODE_PRIVATE);
	}
}
