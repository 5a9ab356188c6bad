// Stand-in for the JPush SDK's JPushInterface: no push service exists here, so the calls are
// accepted and do nothing; the action and extra names are those the app's JPushReceiver listens for.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_UNREGISTER = "cn.jpush.android.intent.UNREGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	/**
	 * init does nothing in this stub, whereas the JPush SDK starts its push service and registers
	 * the device.
	 */
	public static void init(Context context) {
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
	}

	public static void resumePush(Context context) {
	}

	public static void stopPush(Context context) {
	}
}
