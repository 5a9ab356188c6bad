// Stand-in for the Tencent Weibo SDK's Util: keeps the sign-in values (token, expiry...) in the
// app's shared preferences, as the SDK's persistent store.
package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Util {
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("tencent_weibo_sdk", Context.MODE_PRIVATE);
	}

	public static String getSharePersistent(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	public static void saveSharePersistent(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static void clearSharePersistent(Context context) {
		prefs(context).edit().clear().commit();
	}
}
