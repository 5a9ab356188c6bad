// Stand-in for the QQ SDK's Tencent (QQ sign-in and Qzone share): no QQ sign-in can happen here, so
// login answers "cancelled"; the stand-in takes the QQ app's place for a Qzone share, accepts it and
// answers "shared". Answers go to the listener on the main thread.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Tencent {
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/**
	 * Always cancels, without showing any QQ sign-in.
	 */
	public void login(Activity activity, String scope, final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onCancel();
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Shares nothing to Qzone, yet always answers onComplete.
	 */
	public void shareToQzone(Activity activity, Bundle params, final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(new JSONObject());
			}
		});
	}
}
