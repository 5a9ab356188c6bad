// Stand-in for the Tencent Weibo SDK's AuthHelper (sign-in through the Tencent Weibo app): no
// sign-in can happen here, so auth answers onAuthFail to the registered listener, on the main thread.
package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AuthHelper {
	private static OnAuthListener listener;

	/**
	 * appId and appSecret are ignored.
	 */
	public static void register(Context context, long appId, String appSecret, OnAuthListener l) {
		listener = l;
	}

	public static void unregister(Context context) {
		listener = null;
	}

	/**
	 * Launches no Tencent Weibo app and always answers onAuthFail.
	 */
	public static void auth(Context context, String name) {
		final OnAuthListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				l.onAuthFail(-1, "Tencent Weibo sign-in is not available");
			}
		});
	}
}
