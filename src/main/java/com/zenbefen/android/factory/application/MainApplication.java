/*
 * Application singleton that sets up process-wide services at start: the Baidu map SDK, a crash
 * handler, and a push service chosen from the app's config. The optional SDKs are reached by
 * reflection through class names, so start-up goes on if such a class or method is missing. It
 * also keeps the current activity for getActivity. It drives the exit flow, either a double-press
 * toast or a confirm dialog depending on the template's exitType, and holds the exit flag that
 * BaseActivity.onStart checks.
 */
package com.zenbefen.android.factory.application;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.zenbefen.android.app.yinchuan.R;
import com.zenbefen.android.factory.base.BaseApplication;
import com.zenbefen.android.factory.exception.CrashHandler;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.JsonUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.widget.MyDialog;

import java.lang.reflect.Method;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MainApplication extends BaseApplication {
	private static MainApplication mInstance = null;
	public static final long TWO_SECOND = 2000L;
	private Activity mActivity;
	private boolean mIsExitApp = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the init calls because they pass mInstance as the Context.
		mInstance = this;
		initBaiduMap();
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());

		initPush();
	}

	public static MainApplication getInstance() {
		return mInstance;
	}

	private void initPush() {
		try {
			// Push setup runs only while ConfigureUtils.module_list is still null.
			if (ConfigureUtils.module_list == null) {
				String type=ConfigureUtils.readConfig(mInstance);
				// Reads push_type from the config's "template" object: "jpush" picks JPush, and
				// any other value, a missing one included, picks the AVOS path. JSON or other
				// errors are printed, and then no push service starts.
				JSONObject json=new JSONObject(type).getJSONObject("template");
				String push_type = JsonUtil.parseJsonBykey(json, "push_type");
				if (TextUtils.equals("jpush", push_type)) {
					initJPush();
				} else {
					initAVOS();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initBaiduMap() {
		try {
			Class<?> clazz = Class.forName("com.baidu.mapapi.SDKInitializer");
			Method method = clazz.getMethod("initialize", Context.class);
			// Invokes a static method, so the receiver is null; any failure, such as the SDK class
			// being absent, is dropped without output.
			method.invoke(null, mInstance);
		} catch (Exception e) {
		}
	}

	private void initJPush() {
		try {
			Class<?> clazz = Class.forName("com.zenbefen.android.factory.JPushInitUtil");
			Method method = clazz.getMethod("initJPush", Context.class);
			method.invoke(null, mInstance);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initAVOS() {
		try {
			Class<?> clazz = Class.forName("com.zenbefen.android.factory.AvosInitUtil");
			Method method = clazz.getMethod("initAVOS", Context.class, String.class, String.class);
			// The app id and key come from string resources and reach the helper as its second and
			// third arguments.
			method.invoke(null, mInstance, getResources().getString(R.string.avos_appid),
					getResources().getString(R.string.avos_appkey));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public FragmentActivity getActivity() {
		return (FragmentActivity) mActivity;
	}

	public void setActivity(Activity mActivity) {
		this.mActivity = mActivity;
	}

	public void exitApp(final Activity mContext, String confirm, final String appName) {
		String exitType = ConvertUtils.toString(
				ConfigureUtils.getSingleValue(ConfigureUtils.template_map, "exitType", "other"),
				"other");
		if ("pressTwo".equals(exitType)) {
			long currentTime = new Date().getTime();
			// preTime starts at 0, so the first press always shows the toast. Presses at t and
			// t+1500 ms exit; presses at t and t+2500 ms just toast again and reset the timer.
			if (currentTime - preTime > TWO_SECOND) {
				Toast.makeText(getApplicationContext(), "再按一次退出" + appName, Toast.LENGTH_SHORT).show();
				preTime = currentTime;
			} else {
				killProcess(mContext);
			}
		} else {
			MyDialog dialog = new MyDialog(mContext);
			dialog.setTitle(getString(com.zenbefen.android.factory.R.string.exit_tip));
			// confirm must be a format string whose one slot is filled with appName.
			dialog.setMessage(String.format(confirm, appName));
			dialog.addButton("退出", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					killProcess(mContext);
				}
			});
			dialog.addButton("继续看看", null);
			dialog.show();
		}

	}

	/**
	 * Time in epoch milliseconds of the last press that showed the toast.
	 */
	long preTime;

	// 杀死进程
	public void killProcess(final Activity mContext) {
		// Stops the app's service and finishes the calling activity before System.exit(0) ends the
		// VM.
		Util.stopService(mContext.getApplicationContext());
		mContext.finish();
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void exitApp() {
		// Only sets the flag; activities close themselves as they reach BaseActivity.onStart,
		// which checks isExitApp.
		mIsExitApp = true;
	}

	@Override
	public boolean isExitApp() {
		return mIsExitApp;
	}

	public int getDrawable(String arg) {
		// Looks up a drawable id by resource name in this package; returns 0 when no such drawable
		// exists.
		return getResources().getIdentifier(arg, "drawable", getPackageName());
	}

}
