// Stand-in for the AVOS (LeanCloud) SDK's AVOSCloud: keeps the application context that
// initialize is given; there is no cloud service here.
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {
	public static Context applicationContext;

	public static void initialize(Context context, String appId, String appKey) {
		// Ignores appId and appKey, unlike LeanCloud.
		applicationContext = context.getApplicationContext();
	}
}
