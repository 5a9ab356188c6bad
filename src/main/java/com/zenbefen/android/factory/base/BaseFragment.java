/*
 * A base fragment that checks for a configured app_id when it is created. If the value is empty,
 * it starts the welcome activity in a new task and kills the process. Otherwise it opens the local
 * FinalDb database, gets the shared preference and request helpers, and registers a connectivity
 * receiver that refreshes networkInfo on each broadcast. onDestroy cancels pending requests and
 * unregisters that receiver. initBaseViews and findViewById both read mContentView, so it must be
 * assigned before either is called.
 */
package com.zenbefen.android.factory.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.file.SharedPreferenceService;
import com.zenbefen.android.factory.interfaces.HomeEvent;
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

public class BaseFragment extends Fragment {

	public View mContentView;
	protected NetworkInfo networkInfo;
	public LinearLayout mRequestLayout;
	public LinearLayout mLoadingFailureLayout;
	public LayoutInflater mInflater;

	public DataRequestUtil mDataRequestUtil;
	public FinalDb fdb;

	// 广播通知的时候使用到的常量
	public static final String BRACTION = "cn.abel.action.broadcast.updatemsglab";
	public static final String ISFIRSTIN = "ISFIRSTIN";
	public static final String MSGNUM = "MSGNUM";
	public static final String MSGCHECKED = "MSGCHECKED";
	public static final String READALL = "READALL";
	public Context mContext;
	protected Handler mHandler = new Handler();
	public SharedPreferenceService mSharedPreferenceService = null;
	/**
	 * 0加载数据成功 1加载数据失败
	 */
	public static final int LOAD_DATA_SUCCESS = 0;

	public static final int LOAD_DATA_FAILED = 1;

	public boolean mCanR2L = true; // 右划效果开关
	public boolean mCanL2R = true; // 左划效果开关

	public float mLastX = -1;
	public float mLastY = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// module_data is never assigned in this class, so if nothing has set it by this point,
		// sign and api_data both end up null.
		getModuleData();
		// A Variable.WIDTH of zero is taken to mean the screen properties are not yet measured, so
		// they are measured only once per process.
		if (Variable.WIDTH == 0) {
			ScreenUtil.initScreenProperties(mContext);
		}

		String app_id = ConfigureUtils.getSingleValue(
				ConfigureUtils.config_map, "app_id", "");
		// When this branch runs, the process is killed right away, so fdb,
		// mSharedPreferenceService and mDataRequestUtil are never set and the receiver is not
		// registered.
		if (TextUtils.isEmpty(app_id)) {
			Intent toWelcome = new Intent(getActivity(), ReflectUtil.getClass("com.zenbefen.android.factory.welcome.WelcomeActivity"));
			toWelcome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(toWelcome);
			Process.killProcess(Process.myPid());
		} else {
			// If creating the database fails, the error is only logged and fdb stays null.
			try {
				fdb = FinalDb.create(mContext, Variable.DATABASE_NAME,
						Variable.IS_DEBUG, Variable.DATABASE_VERSION,
						new FinalDb.DbUpdateListener() {

							@Override
							public void onUpgrade(SQLiteDatabase db,
									int oldVersion, int newVersion) {
							}
						});
			} catch (Exception e) {
				LogUtil.log("BaseFragment fdb.create error : " + e);
			}
			mSharedPreferenceService = SharedPreferenceService.getInstance(mContext);
			mDataRequestUtil = DataRequestUtil.getInstance(mContext);
			// This registration is paired with unregisterReceiver in onDestroy.
			getActivity().registerReceiver(mBroadcastReceiver,
					new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}

	}

	public void initBaseViews() {
		mRequestLayout = (LinearLayout) mContentView
				.findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) mContentView
				.findViewById(R.id.loading_failure_layout);

	}

	protected Map<String, String> module_data, api_data;// 存放该module 对应的map
														// 集合
	protected String sign;

	/**
	 * sign is read from the "sign" key with getMultiValue, and api_data is parsed from the "api"
	 * entry; both are null when module_data is null.
	 */
	protected void getModuleData() {
		sign = module_data != null ? ConfigureUtils.getMultiValue(module_data,
				"sign", "") : null;
		api_data = module_data != null ? ConfigureUtils.toMap(module_data
				.get("api")) : null;
	}

	protected void setHeaderListener() {
	}

	@Override
	public void onStop() {
		super.onStop();
		System.gc();
	}

	@Override
	public void onDestroy() {
		// mDataRequestUtil is null when onCreate took the welcome branch, hence the check.
		if (mDataRequestUtil != null) {
			mDataRequestUtil.cancel();
		}
		super.onDestroy();
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}

	public void right2Left() {
	}

	public void left2Right() {
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
                netChangeListener();
            }

        }
    };

	/**
	 * getActivity() is null once the fragment is detached, and networkInfo then keeps its previous
	 * value; getActiveNetworkInfo returns null when no network is active.
	 */
	protected void netChangeListener() {
		if (getActivity() != null) {
			ConnectivityManager manager = (ConnectivityManager) getActivity()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			networkInfo = manager.getActiveNetworkInfo();
		}
	}

	/**
	 * Every startActivityForResult from this fragment plays the slide-in-right and slide-out-left
	 * pair; startActivityForResult2 starts the activity without it.
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		getActivity().overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}

	public void startActivityForResult2(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}

    /**
     * Posting to mHandler runs the toast on the looper of the thread that built the fragment, so
     * this overload can be called from other threads; unlike the other overloads, it does not
     * check whether the activity is finishing.
     */
    public void showToast(final String msg, final int time) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                CustomToast.makeText(mContext,
                        msg, time).show();
            }
        });
	}

    public void showToast(String msg) {
		if (getActivity() != null && !getActivity().isFinishing()) {
			showToast(msg, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * The resource id is turned into text with getString before the toast is posted.
	 */
	public void showToast(int msg) {
		if (getActivity() != null && !getActivity().isFinishing()) {
			showToast(getString(msg), Toast.LENGTH_SHORT);
		}
	}

	public void showToast(int msg, int time) {
		if (getActivity() != null && !getActivity().isFinishing()) {
			showToast(getString(msg), time);
		}
	}

	/**
	 * mCIndex is only stored here; nothing in this class reads it.
	 */
	public int mCIndex;

	public void setColumnBarIndex(int position) {
		this.mCIndex = position;
	}

	/**
	 * The host activity is cast to HomeEvent, so a host that does not implement it throws
	 * ClassCastException.
	 */
	protected void headerLeftClick() {
		((HomeEvent)getActivity()).toHome();
	}

	protected void headerRightClick() {

	}

	public String mTitle;

	protected View findViewById(int id) {
		return mContentView.findViewById(id);
	}

	/**
	 * Sizes pass through Util.toDip: a 45 by 45 square with 7 of padding on each side leaves 31 by
	 * 31 for the image.
	 */
	public View getActionView(int rource_offline) {
		ImageView iv = new ImageView(mContext);
		iv.setImageResource(rource_offline);
		ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(Util.toDip(45),
				Util.toDip(45));
		int p = Util.toDip(7);
		iv.setPadding(p, p, p, p);
		iv.setLayoutParams(lp);
		return iv;
	}
}
