// Stand-in for the QQ SDK's UserInfo: the profile of the signed-in QQ user; no one is ever signed in
// here, so a request answers an error to the listener, on the main thread.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
	public UserInfo(Context context, QQToken token) {
	}

	/**
	 * Never fetches a profile; always answers onError, unlike the QQ SDK.
	 */
	public void getUserInfo(final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onError(new UiError(-1, "not signed in to QQ", null));
			}
		});
	}
}
