// Stand-in for the AVOS (LeanCloud) SDK's PushService: no push service exists here, so
// subscriptions are accepted and nothing is pushed.
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

public class PushService {
	public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
	}

	public static void subscribe(Context context, String channel, Class<? extends Activity> cls) {
	}

	public static void unsubscribe(Context context, String channel) {
	}
}
