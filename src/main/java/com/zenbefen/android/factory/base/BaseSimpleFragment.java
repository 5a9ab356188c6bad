/*
 * Base fragment that, when created, either relaunches the welcome activity and kills the process
 * when no app_id is configured, or opens the local FinalDb database, fetches the shared-preference
 * and request singletons and registers a connectivity receiver that keeps networkInfo current.
 * Before the view is built it loads the module configuration selected by the "sign" argument.
 * Subclasses pass their root view to initBaseViews, then switch between progress, failure and
 * content states with the show methods. loadData fetches a URL, caches valid responses and posts a
 * result code to the caller's handler. back either finishes the activity or returns home,
 * depending on the template.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.actionbar.HogeActionBarFragment;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.constants.MainUI;
import com.zenbefen.android.factory.file.SharedPreferenceService;
import com.zenbefen.android.factory.interfaces.HomeEvent;
import com.zenbefen.android.factory.interfaces.ModuleBackEvent;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.JsonUtil;
import com.zenbefen.android.factory.util.LogUtil;
import com.zenbefen.android.factory.util.ReflectUtil;
import com.zenbefen.android.factory.util.ScreenUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.widget.CustomToast;

import java.util.Map;

import net.tsz.afinal.FinalDb;

public class BaseSimpleFragment extends HogeActionBarFragment implements ModuleBackEvent {
    /**
     * Message "what" codes posted by loadData: success carries the response string as obj and the
     * URL in the data bundle, failure carries the error message as obj.
     */
    public static final int LOAD_DATA_SUCCESS = 0;
    public static final int LOAD_DATA_FAILED = 1;

    public SharedPreferenceService mSharedPreferenceService = null;
    public DataRequestUtil mDataRequestUtil;
    public Context mContext;
    protected Activity mActivity;
    /**
     * Created with the fragment, so it is bound to the Looper of the thread that constructs the
     * fragment.
     */
    protected Handler mHandler = new Handler();

    public FinalDb fdb;
    public View mContentView;
    public LinearLayout mRequestLayout;
    public LinearLayout mLoadingFailureLayout;
    /**
     * Filled by getModuleData from the configuration for this fragment's sign; api_data is the
     * module's "api" entry converted to a map, or null when module_data is null.
     */
    protected Map<String, String> module_data;
    protected Map<String, String> api_data;
    /**
     * Written only by netChangeListener, so it stays null until the first connectivity broadcast,
     * and is null again whenever there is no active network.
     */
    protected NetworkInfo networkInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mActivity = getActivity();
        // Screen properties are measured once per process; a width of 0 means they have not been
        // initialised yet.
        if (Variable.WIDTH == 0) {
            ScreenUtil.initScreenProperties(mContext);
        }
        // With an empty app_id the process is killed right after the welcome activity is started,
        // so none of the setup in the else branch runs and fdb, mDataRequestUtil and the receiver
        // stay unset.
        if (TextUtils.isEmpty(ConfigureUtils.getSingleValue(ConfigureUtils.config_map, "app_id", ""))) {
            Intent intent = new Intent(getActivity(), ReflectUtil.getClass("com.zenbefen.android.factory.welcome.WelcomeActivity"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            try {
                // The upgrade listener is empty, so raising DATABASE_VERSION runs no migration
                // here; a creation failure is only logged and leaves fdb null for later Util.save
                // calls.
                fdb = FinalDb.create(mContext, Variable.DATABASE_NAME, Variable.IS_DEBUG, Variable.DATABASE_VERSION, new FinalDb.DbUpdateListener() {
                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    }
                });
            } catch (Exception e) {
                LogUtil.log("BaseFragment fdb.create error : " + e);
            }
            mSharedPreferenceService = SharedPreferenceService.getInstance(mContext);
            mDataRequestUtil = DataRequestUtil.getInstance(mContext);
            // Registered on the host activity and unregistered in onDestroy, so the two must stay
            // paired.
            getActivity().registerReceiver(mBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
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
     * 网络发生改变
     */
    protected void netChangeListener() {
        // Skips the update once the fragment is detached or the activity is finishing, since
        // getActivity() would be null or about to go away.
        if (getActivity() != null && !getActivity().isFinishing()) {
            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            networkInfo = cm.getActiveNetworkInfo();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before the superclass builds the view, so module data is ready for it; the fragment
        // must have an arguments bundle, otherwise getModuleData fails on getArguments().
        getModuleData();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected void getModuleData() {
        sign = getArguments().getString("sign");
        module_data = ConfigureUtils.getModuleData(sign);
        api_data = module_data != null ? ConfigureUtils.toMap(module_data.get("api")) : null;
        // The whole module map goes to JsonUtil if any one of shareSetTitle, shareSetBrief or
        // shareSetLink is non-empty, e.g. a module with only shareSetLink set still passes its
        // map; if all three are empty, null is passed.
        JsonUtil.setModuleData(!TextUtils.isEmpty(ConfigureUtils.getMultiValue(module_data, "attrs/shareSetTitle", "")) || !TextUtils.isEmpty(ConfigureUtils.getMultiValue(module_data, "attrs/shareSetBrief", "")) || !TextUtils.isEmpty(ConfigureUtils.getMultiValue(module_data, "attrs/shareSetLink", "")) ? module_data : null);
    }

    /**
     * Must be called before any show method, because they use both layouts without null checks.
     */
    public void initBaseViews(View v) {
        mRequestLayout = (LinearLayout) v.findViewById(R.id.request_layout);
        mLoadingFailureLayout = (LinearLayout) v.findViewById(R.id.loading_failure_layout);
    }

    @Override
    public void onStop() {
        super.onStop();
        System.gc();
    }

    @Override
    public void onDestroy() {
        // Pending requests are cancelled before teardown; the null check covers the case where
        // onCreate took the app_id branch.
        if (mDataRequestUtil != null) {
            mDataRequestUtil.cancel();
        }
        super.onDestroy();
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Builds a 45dp square ImageView with 7dp padding on every side, leaving 45 - 2 * 7 = 31dp for
     * the image; LinearLayout params mean it expects a LinearLayout parent.
     */
    public View getActionView(int resId) {
        ImageView iv = new ImageView(mContext);
        iv.setImageResource(resId);
        ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(Util.toDip(45), Util.toDip(45));
        int p = Util.toDip(7);
        iv.setPadding(p, p, p, p);
        iv.setLayoutParams(lp);
        return iv;
    }

    /**
     * Same as the duration overload with Toast.LENGTH_SHORT.
     */
    public void showToast(String content) {
        CustomToast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String content, int duration) {
        CustomToast.makeText(mContext, content, duration).show();
    }

    public void showToast(int resId) {
        CustomToast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId, int duration) {
        CustomToast.makeText(mContext, resId, duration).show();
    }

    /**
     * 显示内容布局
     *
     * @param isNeedFadeAnim 是否需要动画
     * @param mContentLayout 内容布局
     */
    protected void showContentView(boolean isNeedFadeAnim, View mContentLayout) {
        // Each of the three show methods leaves exactly one of request, failure and content layout
        // visible; a view is animated only when its visibility actually changes, so repeated calls
        // do nothing, and a null content layout is ignored.
        if (mRequestLayout.getVisibility() == View.VISIBLE) {
            if (isNeedFadeAnim) {
                mRequestLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
            }
            mRequestLayout.setVisibility(View.GONE);
        }
        if (mLoadingFailureLayout.getVisibility() == View.VISIBLE) {
            if (isNeedFadeAnim) {
                mLoadingFailureLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
            }
            mLoadingFailureLayout.setVisibility(View.GONE);

        }
        // Only a GONE content view is shown here; one that is INVISIBLE stays as it is.
        if (mContentLayout != null && mContentLayout.getVisibility() == View.GONE) {
            if (isNeedFadeAnim) {
                mContentLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
            }
            mContentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示进度布局
     *
     * @param isNeedFadeAnim 是否需要动画
     * @param mContentLayout 内容布局
     */
    protected void showProgressView(boolean isNeedFadeAnim, View mContentLayout) {
        // The progress state shows the request layout and hides the failure layout and the
        // content.
        if (mRequestLayout.getVisibility() == View.GONE) {
            if (isNeedFadeAnim) {
                mRequestLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
            }
            mRequestLayout.setVisibility(View.VISIBLE);
        }
        if (mLoadingFailureLayout.getVisibility() == View.VISIBLE) {
            if (isNeedFadeAnim) {
                mLoadingFailureLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
            }
            mLoadingFailureLayout.setVisibility(View.GONE);
        }
        if (mContentLayout != null && mContentLayout.getVisibility() == View.VISIBLE) {
            if (isNeedFadeAnim) {
                mContentLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
            }
            mContentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 显示错误信息(错误提示，重新加载)
     *
     * @param isNeedFadeAnim 是否需要动画
     */
    protected void showLoadingFailureContainer(boolean isNeedFadeAnim, View mContentLayout) {
        // The failure state shows the failure layout and hides the request layout and the content.
        if (mRequestLayout.getVisibility() == View.VISIBLE) {
            if (isNeedFadeAnim) {
                mRequestLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
            }
            mRequestLayout.setVisibility(View.GONE);
        }
        if (mLoadingFailureLayout.getVisibility() == View.GONE) {
            if (isNeedFadeAnim) {
                mLoadingFailureLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
            }
            mLoadingFailureLayout.setVisibility(View.VISIBLE);
        }
        if (mContentLayout != null && mContentLayout.getVisibility() == View.VISIBLE) {
            if (isNeedFadeAnim) {
                mContentLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
            }
            mContentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A right-to-left swipe does nothing here, while left-to-right goes back.
     */
    public void right2Left() {
    }

    public void left2Right() {
        back();
    }

    /**
     * 获取数据
     *
     * @param url      请求链接
     * @param handler  返回handler
     * @param duration 延迟时间
     */
    public void loadData(final String url, final Handler handler, final long duration) {
        // Being offline only shows a toast; the request is still made, and its error path handles
        // the failure.
        if (!Util.isConnected()) {
            showToast(R.string.no_connection);
        }
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

            @Override
            public void successResponse(String response) {
                // Responses that ValidateHelper rejects post no message at all, so the handler
                // gets neither success nor failure.
                if (ValidateHelper.isValidData(mActivity, response)) {
                    // Valid responses are stored in the database with the URL as key before the
                    // handler is told.
                    Util.save(fdb, DBListBean.class, response, url);
                    Message msg = handler.obtainMessage(LOAD_DATA_SUCCESS, response);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    msg.setData(bundle);
                    // A duration above 0 delays delivery by that many milliseconds; 0 or a
                    // negative value sends at once.
                    if (duration > 0) {
                        handler.sendMessageDelayed(msg, duration);
                    } else {
                        msg.sendToTarget();
                    }
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String msg) {
                // Only the progress layout is hidden here; showing the failure layout is left to
                // the handler on LOAD_DATA_FAILED.
                if (mRequestLayout != null) {
                    mRequestLayout.setVisibility(View.GONE);
                }
                // The error toast appears only while online, because the offline case already got
                // the no-connection toast.
                if (Util.isConnected()) {
                    showToast(R.string.error_connection);
                }
                Message message = handler.obtainMessage(LOAD_DATA_FAILED, msg);
                if (duration > 0) {
                    handler.sendMessageDelayed(message, duration);
                } else {
                    message.sendToTarget();
                }
            }
        });
    }

    @Override
    public void back() {
        // valueOf throws if temp_name is missing or does not match a MainUI constant.
        MainUI mainUI = MainUI.valueOf(ConfigureUtils.template_map.get("temp_name"));
        switch (mainUI) {
            case tabbed:
                // In the tabbed template a module in the "more" list finishes its activity, and
                // any other module goes home; the host activity must implement HomeEvent or the
                // cast fails.
                if (ConfigureUtils.isMoreModule(sign)) {
                    getActivity().finish();
                } else {
                    ((HomeEvent) getActivity()).toHome();
                }
                break;
            default:
                ((HomeEvent) getActivity()).toHome();
                break;
        }
    }
}
