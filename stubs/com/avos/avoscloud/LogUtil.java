// Stand-in for the AVOS (LeanCloud) SDK's LogUtil: LogUtil.log.d writes to the Android debug log.
package com.avos.avoscloud;

import android.util.Log;

public class LogUtil {
	public static class log {
		public static void d(String msg) {
			Log.d("AVOS", msg);
		}
	}
}
