/*
 * A base activity that checks for a configured app_id when it is created. If the value is empty,
 * it starts the welcome activity in a new task and kills the process. Otherwise it opens the
 * database, gets the request and image helpers, registers a connectivity receiver and adds itself
 * to Variable.ACTIVITY_LIST. dispatchTouchEvent watches for near-horizontal swipes before normal
 * dispatch and calls right2Left or left2Right; by default a left-to-right swipe finishes the
 * activity. loadData forwards request results to a caller's Handler as LOAD_DATA_SUCCESS or
 * LOAD_DATA_FAILED messages. The show methods switch between the layouts bound in initBaseViews.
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
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.actionbar.HogeActionBarActivity;
import com.zenbefen.android.factory.file.SharedPreferenceService;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.LogUtil;
import com.zenbefen.android.factory.util.NetworkImageViewLoader;
import com.zenbefen.android.factory.util.ReflectUtil;
import com.zenbefen.android.factory.util.ScreenUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.widget.CustomToast;

import net.tsz.afinal.FinalDb;

/**
 * 
 * 基本的Activity,所有Activity都要继承该类
 * 
 */
public class BaseSimpleActivity extends HogeActionBarActivity {

	protected NetworkInfo networkInfo;

	protected Activity mActivity;

	public LinearLayout mRequestLayout;
	public LinearLayout mLoadingFailureLayout;

	public DataRequestUtil mDataRequestUtil;
	public NetworkImageViewLoader mNetworkImageLoader;
	public FinalDb fdb;
	public Context mContext;

	protected boolean mCanR2L = true; // 右划效果开关
	protected boolean mCanL2R = true; // 左划效果开关

	public SharedPreferenceService mSharedPreferenceService = null;

	/**
	 * 0加载数据成功 1加载数据失败
	 */
	public static final int LOAD_DATA_SUCCESS = 0;

	public static final int LOAD_DATA_FAILED = 1;

	//=====================菜单项常量==START======================
    public final int MENU_SHARE = 3;
    public final int MENU_COMMENTS = 4;
    //=====================菜单项常量==END======================

	protected void netChangeListener() {
		// getActiveNetworkInfo returns null when no network is active, so networkInfo can be null.
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		networkInfo = manager.getActiveNetworkInfo();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These are assigned before super.onCreate, so they are already non-null while the
		// superclass creates itself.
		mContext = this;
		mActivity = this;
		super.onCreate(savedInstanceState);
		if (Variable.WIDTH == 0) {
			ScreenUtil.initScreenProperties(this);
		}

		String app_id = ConfigureUtils.getSingleValue(
				ConfigureUtils.config_map, "app_id", "");
		// When this branch runs, the process is killed, so the helpers stay null, the receiver is
		// not registered and the activity is not added to ACTIVITY_LIST.
		if (TextUtils.isEmpty(app_id)) {
			Intent toWelcome = new Intent(this, ReflectUtil.getClass("com.zenbefen.android.factory.welcome.WelcomeActivity"));
			toWelcome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(toWelcome);
			Process.killProcess(Process.myPid());
		} else {
			try {
				fdb = FinalDb.create(this, Variable.DATABASE_NAME,
						Variable.IS_DEBUG, Variable.DATABASE_VERSION,
						new FinalDb.DbUpdateListener() {

							// An upgrade only logs the old and new versions; the schema is left
							// unchanged.
							@Override
							public void onUpgrade(SQLiteDatabase db,
									int oldVersion, int newVersion) {
								LogUtil.log("-->" + oldVersion + ","
										+ newVersion);
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
			mSharedPreferenceService = SharedPreferenceService.getInstance(mContext);
			mDataRequestUtil = DataRequestUtil.getInstance(this);

			mNetworkImageLoader = NetworkImageViewLoader.getInstance(this);
			registerReceiver(mBroadcastReceiver, new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION));

			// Only activities that pass the app_id check are added to Variable.ACTIVITY_LIST.
			// They are removed again in onDestroy.
			Variable.ACTIVITY_LIST.add(this);
		}

	}

	/**
	 * Menu id -2 goes back with the fade-in and slide-out-right pair; all other ids are ignored.
	 */
	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		case -2:
			goBackFI_SR();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	public void initBaseViews() {
		mRequestLayout = (LinearLayout) findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) findViewById(R.id.loading_failure_layout);

	}

	/**
	 * The touch-down point is kept in x1 and y1 until ACTION_UP reads it, with coordinates
	 * truncated to int.
	 */
	int x1 = 0;
	int y1 = 0;
	int x2 = 0;
	int y2 = 0;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only the left-to-right flag is reset on each touch-down; mCanR2L keeps whatever
			// value it was last given.
			mCanL2R = true; // 当手指放在屏幕上则重置左划效果的值
			x1 = (int) ev.getX();
			y1 = (int) ev.getY();
			break;
		case MotionEvent.ACTION_UP: {
			x2 = (int) ev.getX();
			y2 = (int) ev.getY();

			// Example: a touch from (400,300) to (100,340) gives Dx=300 and Dy=40. The ratio 0.133
			// is below tan 15°, about 0.268, so if 300 exceeds LEFT_RIGHT_DISTANCE and x1 > x2,
			// right2Left runs. A drift of 90 over the same 300 gives 0.3, which is not counted as
			// a swipe.
			int Dy = Math.abs(y1 - y2);
			int Dx = Math.abs(x1 - x2);
			double a = Math.toRadians(15);
			if (Dx > Variable.LEFT_RIGHT_DISTANCE) {
				double y_divX = (double) Dy / Dx;
				if (y_divX < Math.tan(a)) {
					if (x1 > x2) {
						if (mCanR2L) {
							right2Left();
						}
					} else {
						if (mCanL2R) {
							left2Right();
						}
					}
				}
			}
			break;
		}
		default:
			break;
		}
		// If the normal dispatch throws, the exception is printed and the event is reported as
		// unhandled (false).
		boolean bool = false;
		try {
			bool = super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bool;
	}

	/**
	 * By default, a left-to-right swipe closes the activity with the same animation as menu id -2.
	 */
	protected void left2Right() {
		goBackFI_SR();
	}

	protected void right2Left() {

	}

	/**
	 * These toasts are shown immediately on the calling thread, without the Handler post or the
	 * finishing check that the fragment uses.
	 */
	public void showToast(final String msg) {
		CustomToast.makeText(mContext, msg, Toast.LENGTH_SHORT)
				.show();
	}

	public void showToast(String msg, int time) {
		CustomToast.makeText(mContext, msg, time).show();
	}

	public void showToast(int msg) {
		CustomToast.makeText(mContext, msg, Toast.LENGTH_SHORT)
				.show();
	}

	public void showToast(int msg, int time) {
		CustomToast.makeText(mContext, msg, time).show();
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
                netChangeListener();
            }

        }
    };
	@Override
	protected void onStop() {
		super.onStop();
		System.gc();
	}

	@Override
	protected void onDestroy() {
		// 取消所有网络请求
		if (mDataRequestUtil != null) {
			mDataRequestUtil.cancel();
		}
		// The activity leaves the shared list before super.onDestroy, which mirrors the add at the
		// end of onCreate.
		Variable.ACTIVITY_LIST.remove(this);
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * initBaseViews must run first, because both base layouts are dereferenced here. Each view
	 * changes only when its visibility differs from the target, so fades do not replay on views
	 * already in place. A null mContentLayout is skipped, and content that is INVISIBLE rather
	 * than GONE is left alone.
	 */
	protected void showContentView(boolean isNeedFadeAnim, View mContentLayout) {
		if (mRequestLayout.getVisibility() == View.VISIBLE) {
			if (isNeedFadeAnim) {
				mRequestLayout.startAnimation(AnimationUtils.loadAnimation(
						this, android.R.anim.fade_out));
			}
			mRequestLayout.setVisibility(View.GONE);
		}
		if (mLoadingFailureLayout.getVisibility() == View.VISIBLE) {
			if (isNeedFadeAnim) {
				mLoadingFailureLayout.startAnimation(AnimationUtils
						.loadAnimation(this, android.R.anim.fade_out));
			}
			mLoadingFailureLayout.setVisibility(View.GONE);
		}
		if (mContentLayout != null
				&& mContentLayout.getVisibility() == View.GONE) {
			if (isNeedFadeAnim) {
				mContentLayout.startAnimation(AnimationUtils.loadAnimation(
						this, android.R.anim.fade_in));
			}
			mContentLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * This mirrors showContentView: it shows the progress layout and hides the failure and content
	 * views under the same visibility checks.
	 */
	protected void showProgressView(boolean isNeedFadeAnim, View mContentLayout) {
		if (mRequestLayout.getVisibility() == View.GONE) {
			if (isNeedFadeAnim) {
				mRequestLayout.startAnimation(AnimationUtils.loadAnimation(
						this, android.R.anim.fade_in));
			}
			mRequestLayout.setVisibility(View.VISIBLE);
		}
		if (mLoadingFailureLayout.getVisibility() == View.VISIBLE) {
			if (isNeedFadeAnim) {
				mLoadingFailureLayout.startAnimation(AnimationUtils
						.loadAnimation(this, android.R.anim.fade_out));
			}
			mLoadingFailureLayout.setVisibility(View.GONE);
		}
		if (mContentLayout != null
				&& mContentLayout.getVisibility() == View.VISIBLE) {
			if (isNeedFadeAnim) {
				mContentLayout.startAnimation(AnimationUtils.loadAnimation(
						this, android.R.anim.fade_out));
			}
			mContentLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Unlike the two methods above, mContentLayout is dereferenced without a null check, so it
	 * must be non-null here.
	 */
	protected void showLoadingFailureContainer(boolean isNeedFadeAnim,
			View mContentLayout) {
		if (mRequestLayout.getVisibility() == View.VISIBLE) {
			if (isNeedFadeAnim) {
				mRequestLayout.startAnimation(AnimationUtils.loadAnimation(
						this, android.R.anim.fade_out));
			}
			mRequestLayout.setVisibility(View.GONE);
		}
		if (mLoadingFailureLayout.getVisibility() == View.GONE) {
			if (isNeedFadeAnim) {
				mLoadingFailureLayout.startAnimation(AnimationUtils
						.loadAnimation(this, android.R.anim.fade_in));
			}
			mLoadingFailureLayout.setVisibility(View.VISIBLE);
		}
		if (mContentLayout.getVisibility() == View.VISIBLE) {
			if (isNeedFadeAnim) {
				mContentLayout.startAnimation(AnimationUtils.loadAnimation(
						this, android.R.anim.fade_out));
			}
			mContentLayout.setVisibility(View.GONE);
		}
	}

	// *****************************************************//
	// ***********下面的方法是在转场的时候使用的效果 ***********//
	// *****************************************************//

	public void startActivitySR_FO(Intent it) {
		// The new activity slides in from the right while this one fades out.
		super.startActivity(it); // 从右向左，渐消失
		overridePendingTransition(R.anim.slide_in_right,
				R.anim.anim_fade_out);
	}

	public void startActivityB2T(Intent intent) {
		super.startActivity(intent); // 从底向上
		overridePendingTransition(R.anim.slide_in_bottom,
				R.anim.slide_null);
	}

	/**
	 * overridePendingTransition is called after finish, so it sets the closing animation: this
	 * activity drops out toward the bottom.
	 */
	public void goBackT2B() {
		this.finish();
		overridePendingTransition(R.anim.slide_null,
				R.anim.anim_bottom_out);
	}

	public void goBackFI_SR() {
		this.finish();
		overridePendingTransition(R.anim.anim_fade_in,
				R.anim.slide_out_right);
	}

	public void goBack() {
		this.finish();
	}

	/**
	 * On success, the response body becomes msg.obj with what LOAD_DATA_SUCCESS. A positive
	 * delayMillis delays delivery, while zero or a negative value sends it at once.
	 */
	public void loadData(String url, final Handler handler, final long delayMillis) {
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String result) {
				Message msg = handler.obtainMessage(LOAD_DATA_SUCCESS, result);
				if (delayMillis > 0)
					handler.sendMessageDelayed(msg, delayMillis);
				else
					msg.sendToTarget();
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String result) {
				// mRequestLayout is checked for null because the error can arrive when
				// initBaseViews has not been called.
				if(mRequestLayout != null){
					mRequestLayout.setVisibility(View.GONE);
				}
				
				// The connection-error toast is shown only when Util.isConnected returns true; the
				// failure message is sent either way.
				if (Util.isConnected())
					showToast(R.string.error_connection);
				Message msg = handler.obtainMessage(LOAD_DATA_FAILED, result);
				if (delayMillis > 0)
					handler.sendMessageDelayed(msg, delayMillis);
				else
					msg.sendToTarget();
			}
		});
	}
}
