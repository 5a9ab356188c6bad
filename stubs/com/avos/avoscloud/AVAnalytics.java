// Stand-in for the AVOS (LeanCloud) SDK's AVAnalytics: no analytics service exists here, so the
// calls are accepted and nothing is sent.
package com.avos.avoscloud;

import android.content.Context;

public class AVAnalytics {
	/**
	 * No crash handler is installed here, unlike the LeanCloud SDK.
	 */
	public static void enableCrashReport(Context context, boolean enable) {
	}

	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onFragmentStart(String tag) {
	}

	public static void onFragmentEnd(String tag) {
	}

	public static void onEvent(Context context, String event) {
	}

	public static void setAnalyticsEnabled(boolean enable) {
	}
}
