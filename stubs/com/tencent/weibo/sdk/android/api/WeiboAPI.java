// Stand-in for the Tencent Weibo SDK's WeiboAPI: the Tencent Weibo service can't be reached here;
// a post is accepted as sent when the account has a token that has not expired (the stored
// AUTHORIZETIME + EXPIRES_IN, in seconds), and the result goes to the callback on the main thread.
package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

public class WeiboAPI {
	private final AccountModel account;

	public WeiboAPI(AccountModel account) {
		this.account = account;
	}

	public boolean isAuthorizeExpired(Context context) {
		try {
			long authorizeTime = Long.parseLong(Util.getSharePersistent(context, "AUTHORIZETIME"));
			long expiresIn = Long.parseLong(Util.getSharePersistent(context, "EXPIRES_IN"));
			return TextUtils.isEmpty(Util.getSharePersistent(context, "ACCESS_TOKEN"))
					|| System.currentTimeMillis() / 1000 >= authorizeTime + expiresIn;
		} catch (NumberFormatException e) {
			return true;
		}
	}

	/**
	 * Content, format, location, flags, cls and requestType are ignored, and so is pic in addPic.
	 */
	public void addWeibo(Context context, String content, String format, double longitude, double latitude,
			int syncflag, int compatibleflag, HttpCallback callback, Class<?> cls, int requestType) {
		post(context, callback);
	}

	public void addPic(Context context, String content, String format, double longitude, double latitude,
			Bitmap pic, int syncflag, int compatibleflag, HttpCallback callback, Class<?> cls, int requestType) {
		post(context, callback);
	}

	/**
	 * Sends nothing over the network, unlike the Tencent Weibo SDK; the result comes only from the
	 * stored token checks.
	 */
	private void post(Context context, final HttpCallback callback) {
		final ModelResult result;
		if (TextUtils.isEmpty(account.getAccessToken())) {
			result = new ModelResult(false, false, "no access token");
		} else if (isAuthorizeExpired(context)) {
			result = new ModelResult(false, true, "access token expired");
		} else {
			result = new ModelResult(true, false, "");
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onResult(result);
			}
		});
	}
}
