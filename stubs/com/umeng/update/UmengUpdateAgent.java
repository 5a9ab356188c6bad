// Stand-in for the Umeng update SDK's UmengUpdateAgent: no update service exists here, so every
// check answers "no update" through the listener the app set.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static UmengUpdateListener listener;

	/**
	 * Ignored: the flag changes nothing here.
	 */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateListener(UmengUpdateListener l) {
		listener = l;
	}

	public static void update(Context context) {
		final UmengUpdateListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				l.onUpdateReturned(1, null); // 1: no update
			}
		});
	}
}
