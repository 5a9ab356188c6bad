// Stand-in for the QQ SDK's QQShare (share through the QQ app): the stand-in takes the QQ app's
// place, accepts the share and answers "shared" to the listener, on the main thread.
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONObject;

public class QQShare {
	public QQShare(Context context, QQToken token) {
	}

	/**
	 * Opens no QQ app, shares nothing, yet always answers onComplete.
	 */
	public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(new JSONObject());
			}
		});
	}
}
