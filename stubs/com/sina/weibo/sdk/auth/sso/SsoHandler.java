// Stand-in for the Sina Weibo SDK's SsoHandler (sign-in through the Weibo app): there is no Weibo
// app here, so it signs in as its WeiboAuth does (which answers "cancelled").
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
	private final WeiboAuth auth;

	public SsoHandler(Activity activity, WeiboAuth auth) {
		this.auth = auth;
	}

	public void authorize(WeiboAuthListener listener) {
		auth.authorize(listener, 0);
	}

	/**
	 * Empty here; real SSO hands the sign-in result on.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
