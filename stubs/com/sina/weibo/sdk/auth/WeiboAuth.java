// Stand-in for the Sina Weibo SDK's WeiboAuth (sign-in): no Weibo sign-in can happen here, so an
// authorise call answers "cancelled" to the listener, on the main thread.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class WeiboAuth {
	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}

	public void authorize(final WeiboAuthListener listener, int type) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onCancel();
			}
		});
	}
}
