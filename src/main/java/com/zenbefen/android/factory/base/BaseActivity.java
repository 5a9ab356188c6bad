/*
 * Base activity that the app's screens extend for shared setup and behavior. onCreate reads the
 * module config chosen by the intent's "sign" extra, and sends the app back to the welcome screen
 * if no app id is configured. Otherwise it opens the database, gets the shared preference and
 * request helpers, listens for connectivity changes and joins Variable.ACTIVITY_LIST; onDestroy
 * undoes the request, list and receiver steps. Touch dispatch watches for near-horizontal swipes
 * and calls right2Left or left2Right, which subclasses can override. The show* methods switch
 * between the loading, failure and content views that initBaseViews finds.
 */
package com.zenbefen.android.factory.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.WebFragment;
import com.zenbefen.android.factory.file.SharedPreferenceService;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.LogUtil;
import com.zenbefen.android.factory.util.ReflectUtil;
import com.zenbefen.android.factory.util.ScreenUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.widget.CustomToast;

import java.util.Map;

import net.tsz.afinal.FinalDb;

public abstract class BaseActivity extends FragmentActivity {
	public static final int LOAD_DATA_SUCCESS = 0;
	public static final int LOAD_DATA_FAILED = 1;

	/**
	 * These flags gate the swipe callbacks; mCanL2R is reset to true on every ACTION_DOWN, so
	 * clearing it only affects the current gesture.
	 */
	protected boolean mCanR2L = true;
	protected boolean mCanL2R = true;

	public LinearLayout mRequestLayout;
	public LinearLayout mLoadingFailureLayout;
	public SharedPreferenceService mSharedPreferenceService = null;
	public DataRequestUtil mDataRequestUtil;

	/**
	 * Latest active network from netChangeListener; it is null until the first connectivity
	 * broadcast, and null whenever no network is active.
	 */
	protected NetworkInfo networkInfo;
	protected String sign;
	protected Map<String, String> module_data;
	protected Map<String, String> api_data;
	protected Bundle bundle;
	public Context mContext;
	protected Activity mActivity;
	public FinalDb fdb;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Set before getModuleData and the helper lookups, which use these fields.
		mContext = this;
		mActivity = this;
		getModuleData();
		// Screen size is measured once per process; Variable.WIDTH stays 0 until then.
		if (Variable.WIDTH == 0) {
			ScreenUtil.initScreenProperties(this);
		}

		// Without an app_id the app restarts at the welcome screen in a new task and this process
		// is killed. The return skips all later setup, so the database, helpers and receiver are
		// never set up on this path.
		if (TextUtils
				.isEmpty(ConfigureUtils.getSingleValue(ConfigureUtils.config_map, "app_id", ""))) {
			Intent toWelcome = new Intent(this,
					ReflectUtil.getClass("com.zenbefen.android.factory.welcome.WelcomeActivity"));
			toWelcome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(toWelcome);
			android.os.Process.killProcess(android.os.Process.myPid());
			return;
		}

		// 数据库
		try {

			// Any exception while opening the database is printed and leaves fdb null; the upgrade
			// listener only logs the old and new versions.
			fdb = FinalDb.create(this, Variable.DATABASE_NAME, Variable.IS_DEBUG, Variable.DATABASE_VERSION,
					new FinalDb.DbUpdateListener() {

						@Override
						public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
							LogUtil.log("-->" + oldVersion + "," + newVersion);
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
		mSharedPreferenceService = SharedPreferenceService.getInstance(mContext);
		mDataRequestUtil = DataRequestUtil.getInstance(mContext);// 请求类

		// Matched by unregisterReceiver in onDestroy.
		registerReceiver(mBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		Variable.ACTIVITY_LIST.add(this);
	}

	protected void getModuleData() {
		// Without an "extra" bundle, sign is "" and the module lookup runs with that. api_data is
		// built from the module's "api" entry and is null when no module data is found.
		bundle = getIntent().getBundleExtra("extra");
		sign = bundle != null ? bundle.getString("sign") : "";
		module_data = ConfigureUtils.getModuleData(sign);
		if (module_data != null) {
			api_data = ConfigureUtils.toMap(module_data.get("api"));
		} else {
			api_data = null;
		}
	}

	public void initBaseViews() {
		mRequestLayout = (LinearLayout) findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) findViewById(R.id.loading_failure_layout);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
				return;
			}
			netChangeListener();
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * A result that the activity itself asked for (the UnionPay plugin's) goes on to the web pages it
	 * shows; one that a fragment asked for has already reached that fragment.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Requests started from support fragments carry a tag in the high 16 bits, so request 5
		// from the first fragment arrives as 65541 and is skipped here, while a plain 5 shifts to
		// 0 and is forwarded. Null entries in the fragment list fail instanceof and are skipped.
		if (requestCode >> 16 == 0 && getSupportFragmentManager().getFragments() != null) {
			for (Fragment fragment : getSupportFragmentManager().getFragments()) {
				if (fragment instanceof WebFragment) {
					fragment.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs goBack, which finishes the activity unless overridden; the method returns
		// false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			goBack();
		}
		return false;
	}

	public void startActivityForResult2(Intent it, int code) {
		super.startActivityForResult(it, code);
		// overridePendingTransition has to come right after the start or finish call it animates;
		// the same holds for the other transition helpers below.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	public void startActivityNoAnim(Intent it) {
		super.startActivity(it);
	}

	public void goBack() {
		this.finish();
	}

	public void startActivitySR_FO(Intent it) {
		super.startActivity(it);
		overridePendingTransition(R.anim.slide_in_right, R.anim.anim_fade_out);
	}

	public void startActivityB2T(Intent it) {
		super.startActivity(it);
		overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_null);
	}

	public void goBackT2B() {
		this.finish();
		overridePendingTransition(R.anim.slide_null, R.anim.anim_bottom_out);
	}

	public void goBackFI_SR() {
		this.finish();
		overridePendingTransition(R.anim.anim_fade_in, R.anim.slide_out_right);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The flag is set by the application's exitApp(), so every activity that reaches onStart
		// afterwards closes itself.
		if (BaseApplication.getInstance().isExitApp()) {
			finish();
			return;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		System.gc();
	}

	@Override
	protected void onDestroy() {

		if (mDataRequestUtil != null) {
			// Cancels pending requests before the activity leaves ACTIVITY_LIST and drops its
			// receiver.
			mDataRequestUtil.cancel();
		}
		Variable.ACTIVITY_LIST.remove(this);
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
		mSharedPreferenceService = null;
		fdb = null;
	}

	/**
	 * 显示短土丝丝
	 * 
	 * @param msg
	 */
	public void showToast(final String msg) {
		CustomToast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	public void showToast(final String msg, final int time) {
		CustomToast.makeText(mContext, msg, time).show();
	}

	public void showToast(int resId) {
		CustomToast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resId, int time) {
		CustomToast.makeText(mContext, resId, time).show();
	}

	/* throws from right to left */
	public void right2Left() {
		LogUtil.d("right2Left");
	}

	/* throws from left to right */
	public void left2Right() {
		LogUtil.d("left2Right");
		this.goBack();
	}

	/**
	 * Start and end points of the current touch, in view coordinates.
	 */
	int x1 = 0;
	int y1 = 0;
	int x2 = 0;
	int y2 = 0;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Handle the touch event

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mCanL2R = true;
			x1 = (int) ev.getX();
			y1 = (int) ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			x2 = (int) ev.getX();
			y2 = (int) ev.getY();
			int absy = Math.abs(y1 - y2);
			int absx = Math.abs(x1 - x2);
			// tan(15°) is about 0.268: a move of 200 across and 40 down gives 0.2 and counts as a
			// swipe, while 60 down gives 0.3 and is ignored. The horizontal move must also exceed
			// Variable.LEFT_RIGHT_DISTANCE.
			double angle = Math.toRadians(15);
			if (absx > Variable.LEFT_RIGHT_DISTANCE) {
				if (((double) absy / (double) absx) < Math.tan(angle)) {
					// Leftward movement calls right2Left when mCanR2L is set. Rightward movement
					// calls left2Right if mCanL2R is set, and by default it closes the activity.
					if (x1 > x2 && mCanR2L) {
						right2Left();
					} else if (x1 < x2 && mCanL2R) {
						left2Right();
					}
				}
			}
			break;
		}

		boolean handled = false;
		try {
			// Exceptions from normal dispatch are printed, and the event is then reported as
			// unhandled instead of crashing the activity.
			handled = super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return handled;
	}

	public boolean myDispatchTouchEvent(MotionEvent ev) {
		// Dispatches the event without the swipe detection above.
		return super.dispatchTouchEvent(ev);
	}

	protected void netChangeListener() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Subclasses that override this method should call super to keep networkInfo current.
		networkInfo = mConnectivityManager.getActiveNetworkInfo();
	}

	public View getActionView(int resId) {
		ImageView iv = new ImageView(this);
		iv.setImageResource(resId);
		// A 45 dp square with 7 dp padding on each side, which leaves 31 dp for the icon.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Util.toDip(45), Util.toDip(45));
		int p = Util.toDip(7);
		iv.setPadding(p, p, p, p);
		iv.setLayoutParams(lp);
		return iv;
	}

	/**
	 * 显示正文显示容器
	 * 
	 * @param isNeedFadeAnim
	 * @param mContentLayout
	 */
	protected void showContentView(boolean isNeedFadeAnim, View mContentLayout) {
		// initBaseViews must have run, after a layout with both ids is set, before any show*
		// method, since these methods use mRequestLayout and mLoadingFailureLayout directly. Each
		// view is changed, and animated, only when its visibility actually differs.
		if (mRequestLayout.getVisibility() == View.VISIBLE) {
			if (isNeedFadeAnim)
				mRequestLayout.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
			mRequestLayout.setVisibility(View.GONE);
		}
		if (mLoadingFailureLayout.getVisibility() == View.VISIBLE) {
			if (isNeedFadeAnim)
				mLoadingFailureLayout.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
			mLoadingFailureLayout.setVisibility(View.GONE);
		}
		// A null content view leaves only the two status views switched, here and in
		// showProgressView.
		if (mContentLayout != null && mContentLayout.getVisibility() == View.GONE) {
			if (isNeedFadeAnim)
				mContentLayout.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
			mContentLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示加载进度
	 * 
	 * @param isNeedFadeAnim
	 * @param mContentLayout
	 */
	protected void showProgressView(boolean isNeedFadeAnim, View mContentLayout) {
		// Loading state: progress is shown, and failure and content are hidden.
		if (mRequestLayout.getVisibility() == View.GONE) {
			if (isNeedFadeAnim)
				mRequestLayout.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
			mRequestLayout.setVisibility(View.VISIBLE);
		}
		if (mLoadingFailureLayout.getVisibility() == View.VISIBLE) {
			if (isNeedFadeAnim)
				mLoadingFailureLayout.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
			mLoadingFailureLayout.setVisibility(View.GONE);
		}
		if (mContentLayout != null && mContentLayout.getVisibility() == View.VISIBLE) {
			if (isNeedFadeAnim)
				mContentLayout.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
			mContentLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示加载失败
	 * 
	 * @param isNeedFadeAnim
	 * @param mContentLayout
	 */
	protected void showLoadingFailureContainer(boolean isNeedFadeAnim, View mContentLayout) {
		if (mRequestLayout.getVisibility() == View.VISIBLE) {
			if (isNeedFadeAnim)
				mRequestLayout.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
			mRequestLayout.setVisibility(View.GONE);
		}
		// Failure state: the failure view is shown, and progress and content are hidden.
		// mContentLayout must not be null in this method, because its visibility is read without a
		// check.
		if (mLoadingFailureLayout.getVisibility() == View.GONE) {
			if (isNeedFadeAnim)
				mLoadingFailureLayout.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
			mLoadingFailureLayout.setVisibility(View.VISIBLE);
		}
		if (mContentLayout.getVisibility() == View.VISIBLE) {
			if (isNeedFadeAnim)
				mContentLayout.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
			mContentLayout.setVisibility(View.GONE);
		}
	}
}
