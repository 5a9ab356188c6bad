/*
 * Handles push broadcasts from the JPush SDK. Every action is logged with its extras, and only a
 * tapped notification leads to navigation. For a tap, jPushNotitication loads system properties
 * and the module configuration if they are missing, then starts the main activity. It then reads
 * the push extra in one of two ways. JSON with a "web" entry opens the package's webview action.
 * Otherwise the extra is stripped to a "module:id" pair, which opens that module or one of its
 * items. Exceptions while opening are caught and printed, so the broadcast never throws.
 */
package com.zenbefen.android.factory;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.ReflectUtil;
import com.zenbefen.android.factory.util.SystemPropertyUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {
	private static final String TAG = "Wuxi_jpush";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// printBundle walks every extra key, so this log lists the whole payload for each action.
		Util.logt(TAG, "onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Util.logt(TAG, "接收Registration Id : " + regId);
		} else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Util.logt(TAG, "接收UnRegistration Id : " + regId);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Util.logt(TAG, "接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Util.logt(TAG, "接收到推送下来的通知");
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Util.logt(TAG, "接收到推送下来的通知的ID: " + notifactionId);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Util.logt(TAG, "用户点击打开了通知");
			// Any exception from navigation is caught here, so the receiver always returns
			// normally.
			try {
				jPushNotitication(context, bundle);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Util.logt(TAG, "用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
		} else {
			Util.logt(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * Reads the custom payload JPush delivers under its extra key. A null
	 * ConfigureUtils.module_list is taken to mean configuration is not yet loaded. In that case
	 * init() is called and isClose is set, so a module-only jump later goes through the welcome
	 * activity.
	 */
	private static void jPushNotitication(Context c, Bundle bundle) {
		String module_id = null;
		String content = null;
		String value = bundle.getString("cn.jpush.android.EXTRA");

		if (TextUtils.isEmpty(Variable.FILE_PATH)) {
			SystemPropertyUtil.initSystemProperties(c, null);
		}

		boolean isInit = true;
		boolean isClose = false;
		if (ConfigureUtils.module_list == null) {
			isClose = true;
			try {
				ConfigureUtils.init();
			} catch (Exception e) {
				e.printStackTrace();
				// If init fails, isInit stays false and nothing is started at all.
				isInit = false;
			}
		}

		if (isInit) {
			Intent mit = new Intent(c, ConfigureUtils.getMainActivity());
			mit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The main activity is started before any target screen on every path that gets this
			// far.
			c.startActivity(mit);
			// The check is a plain substring test. When the JSON parse or the "web" lookup throws,
			// the exception is ignored and the extra falls through to the module parsing below.
			if (value.contains("web")) {
				try {
					JSONObject obj = new JSONObject(value);
					String www = obj.getString("web");
					Intent it = new Intent(c.getPackageName() + ".webview");
					Bundle web = new Bundle();
					web.putString("url", www);
					it.putExtra("extra", web);
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					c.startActivity(it);
					return;
				} catch (Exception e) {
				}
			}
			// Example: {"news":"123"} loses its braces and quotes, becomes news:123, and splits
			// into module news with content 123. {"news":""} becomes news:, and split drops
			// trailing empty strings, so it yields one part and only the module opens. Two or more
			// colons give three or more parts, which leaves module_id null and lands on the main
			// activity.
			if (!TextUtils.isEmpty(value)) {
				value = value.replace("{", "");
				value = value.replace("}", "");
				value = value.replace("\"", "");
				String[] notifyValues = value.split(":");
				if (notifyValues != null && notifyValues.length == 2) {
					module_id = notifyValues[0];
					content = notifyValues[1];
				} else if (notifyValues != null && notifyValues.length == 1) {
					module_id = notifyValues[0]; // 当只有模块id时，进入该模块
				}
			}
			// The literal string null is treated like a missing module id.
			if (!TextUtils.isEmpty(module_id) && !module_id.equalsIgnoreCase("null")) {
				if (TextUtils.isEmpty(content)) {
					Intent it = new Intent();
					if (isClose) {
						@SuppressWarnings("unchecked")
						Class<? extends Activity> clazz = (Class<? extends Activity>) ReflectUtil
								.getClass(Variable.GENERAL_PACKAGE_NAME + "welcome.WelcomeActivity");
						it.setClass(c, clazz);
					} else {
						it.setClass(c, ConfigureUtils.getMainActivity());
					}
					// The module sign is added to the incoming push bundle itself, so the target
					// receives every push extra under "extra" along with it.
					bundle.putString("sign", module_id);
					it.putExtra("extra", bundle);
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					c.startActivity(it);
				} else {
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", content);
					// With content present, the item is opened through Go2Util, using content as
					// its id argument.
					Go2Util.goTo(c, Go2Util.join(module_id, "", map), null, null, null);
				}
			} else {
				Intent it = new Intent(c, ConfigureUtils.getMainActivity());
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				c.startActivity(it);
			}
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		// The notification ID is stored as an int, so it is read with getInt; every other key is
		// read as a string.
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\n" + key + ":" + bundle.getInt(key));
			} else {
				sb.append("\n" + key + ":" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
}
