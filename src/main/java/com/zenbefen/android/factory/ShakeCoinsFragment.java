/*
 * Runs a shake-for-coins game: it loads a two-group channel list into a bottom panel, shows the
 * user's credit as a row of digit wheels, and on a device shake requests a shake result for the
 * chosen channel. A shake plays a sound, starts a 10 ms timer that redraws the falling-coin view,
 * and sends the request. The response is shown 2000 ms later, which stops the coins and opens a
 * result dialog; confirming a win rolls the wheels forward by the won score. The field running
 * gates shaking: onShake clears it, and the dialog buttons, the request error path or an inactive
 * page set it again. onResume and onStop toggle isActive, the shake listener and the coin timer.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.bean.ShakeBean;
import com.zenbefen.android.bean.ShakeChannelBean;
import com.zenbefen.android.factory.ShakeListener.OnShakeListener;
import com.zenbefen.android.factory.base.BaseActivity;
import com.zenbefen.android.factory.base.BaseSimpleFragment;
import com.zenbefen.android.factory.callback.ILoginCallBack;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.DataRequestUtil.ErrorResponseListener;
import com.zenbefen.android.factory.util.DataRequestUtil.SuccessResponseListener;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.ImageOption;
import com.zenbefen.android.factory.util.InjectByName;
import com.zenbefen.android.factory.util.Injection;
import com.zenbefen.android.factory.util.JsonUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.util.YaoJsonUtil;
import com.zenbefen.android.wheel.WheelView2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Fields such as mContext, mActivity, mContentView, mDataRequestUtil, mSharedPreferenceService,
 * api_data, sign and actionBar are not declared here and come from BaseSimpleFragment.
 */
public class ShakeCoinsFragment extends BaseSimpleFragment {

    @InjectByName
    private RelativeLayout main_layout;

    @InjectByName
    private RelativeLayout current_channel_layout;

    @InjectByName
    private LinearLayout myscore_layout;

    @InjectByName
    private ImageView shake_tip;
    @InjectByName
    private FlowerView flowerview;

    @InjectByName
    private ImageView myScore_img;
    @InjectByName
    private LinearLayout wheels_layout;
    @InjectByName
    private TextView current_channel_text;
    @InjectByName
    private TextView gold_exchange_img;//现金兑换


    /**
     * view is the channel-picker panel found by R.id.shake_channel_layout, and line is the divider
     * between its two lists.
     */
    private View view, line;
    /**
     * These dialog widgets are looked up again from a freshly inflated layout each time
     * showShakeResultDialog runs.
     */
    private TextView mTvName, mBCName, mShakeTip, mBrief1, mScores, mScoresType, mOkBtn;
    private ImageView mIcon;

    private ListView mTvList, mBCList;

    private Dialog mResultDialog;
    /**
     * currentId is sent as sort_id with every shake request; setListData and the list clicks set
     * it, so it stays null until channel data has arrived.
     */
    private String currentId, currentChannel;
    /**
     * Holds the latest shake result, which the exchange button reads to choose its target URL.
     */
    private ShakeBean shakeBean;

    private DisplayImageOptions options;

    protected final int MENU_Rule = 2;

    private ShakeListener mShakeListener = null; // 晃动监听
    /**
     * Index of the last digit wheel, equal to the digit count minus one; a score of 1234 gives 3.
     */
    private int wheelNum;


    /**
     * The credit shown by the wheels, set from the server in getCredit and raised in startScroll.
     */
    private int intScore = 0;
    /**
     * True while a new shake may start; onShake sets it to false, and the result dialog, its
     * cancel, the request error path or an inactive page set it back to true.
     */
    private boolean running = true;
    private Animation bottomInAnimation;
    private Animation bottomOutAnimation;
    private Animation fadeOutAnimation;
    /**
     * Non-null while the coin animation is ticking; each stop path cancels it and sets it to null.
     */
    private Timer myTimer;
    private TimerTask mTask;
    /**
     * Created on the main thread along with the fragment, so messages posted from the Timer thread
     * run flowerview.inva() on the UI thread; dispatchMessage is overridden, so every message
     * redraws whatever its content.
     */
    private Handler mHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            // 这里接受子线程传递过来的Message类型数据
            flowerview.inva();
        }

        ;
    };
    /**
     * Highlighted row in the second list and in the first list; -1 means nothing is highlighted,
     * and the click handlers keep at most one of the two at a row index.
     */
    private int bccurrentPosition = 0;
    private int tvcurrentPosition = 0;
    /**
     * The pool and the four sample ids below are set up by initSound in getContentView.
     */
    private SoundPool soundPool;
    private int soundId_start;//开始摇一摇 的音效
    private int soundId_shaking;//摇一摇过程 的音效
    private int soundId_show_score;//获得分数，弹出分数框 的音效
    private int soundId_add_score;//当分数增长时的音效

    /**
     * Cleared in onStop and set in onResume; onShake and showShakeResultDialog do nothing while it
     * is false.
     */
    private boolean isActive = true;//页面是否活着


    public ShakeCoinsFragment() {
    }

    public ShakeCoinsFragment(String title) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The three animations are loaded once here and reused by the panel toggles and stopGold.
        options = ImageOption.def_50;
        bottomInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.anim_bottom_in);
        bottomOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.anim_bottom_out);
        fadeOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.anim_fade_out);
    }

    @Override
    protected void initActionBar() {//原生导航栏右侧按钮
        TextView textView = new TextView(mContext);
        textView.setTextColor(Color.WHITE);
        textView.setText("游戏规则   ");
        textView.setGravity(Gravity.CENTER_VERTICAL);
        // The template colour, with white as its fallback, replaces the colour set two lines
        // above.
        textView.setTextColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "moduleNavTitleColor", "#ffffff"));
        // Registers the rules text under MENU_Rule, so a tap on it reaches onMenuClick with that
        // id.
        actionBar.addCustomerMenu(MENU_Rule, textView);
        super.initActionBar();
    }

    @Override
    public void onMenuClick(int mid, View v) {
        super.onMenuClick(mid, v);
        switch (mid) {
            case MENU_Rule: {
                Bundle bundle = new Bundle();
                bundle.putString("ABOUT_TYPE", "3");
                // Opens the About page in mode "3" with the game_rule URL taken from api_data.
                bundle.putString("url", ConfigureUtils.getUrl(api_data, "game_rule"));
                Go2Util.goTo(mContext, Go2Util.join(sign, "About", null), "", "",
                        bundle);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        // The order matters: Injection.init must run before anything touches the injected fields,
        // and mShakeListener must exist before setListener registers a callback on it.
        mContentView = (RelativeLayout) inflater.inflate(R.layout.shake_main_gold, null);
        mContentView.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "globalBackground", "#ffffff"));
        Injection.init(this, mContentView);
        mShakeListener = new ShakeListener(getActivity());
        view = mContentView.findViewById(R.id.shake_channel_layout);
        initActionBar();
        initMainBody();
        // The hardware-acceleration flag is set on the host activity's window, so it applies to
        // the whole activity and not only to this fragment.
        if (Build.VERSION.SDK_INT > 10) {
            mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        // The coin view is sized to the full screen before its images are loaded and its drop
        // areas are added.
        flowerview.setWH(Variable.WIDTH, Variable.HEIGHT, Variable.DESITY);
        flowerview.loadFlower();
        flowerview.addRect();
        setListener();
        //一刚开始加载音效
        initSound();
        // The channel request is asynchronous, so currentId stays null until its response has been
        // handled.
        getChannelData();
        return mContentView;
    }

    /**
     * 是否在actionbar下面显示内容
     */
    @Override
    protected boolean isBelowActionBar() {
        return true;
    }

    private void initMainBody() {

        // The panel takes 45% of the screen height and sits on the bottom edge; a 1280 px screen
        // gives a 576 px tall panel.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(Variable.WIDTH, (int) (Variable.HEIGHT * 0.45));
        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        view.setLayoutParams(p);

        mTvName = (TextView) view.findViewById(R.id.tv_name);
        mTvList = (ListView) view.findViewById(R.id.tv_list);
        mBCList = (ListView) view.findViewById(R.id.bc_list);
        mBCName = (TextView) view.findViewById(R.id.bc_name);
        line = view.findViewById(R.id.vertical_line);
        // The divider height is (HEIGHT - 180) / 2.2 + 30; for HEIGHT 1280 that is 1100 / 2.2 + 30
        // = 530 px.
        line.setLayoutParams(new LinearLayout.LayoutParams(1, (int) ((Variable.HEIGHT - 180) / 2.2 + 30)));

        // The score box is 70% of the screen width with a 265:452 height ratio; for width 720 that
        // is 504 by 504 * 265 / 452 = 295.49, cut to 295 px.
        LinearLayout.LayoutParams myScoreParam = new LinearLayout.LayoutParams((int) (Variable.WIDTH * 0.7), (int) (Variable.WIDTH * 0.7 * 265 / 452));
        myScoreParam.gravity = Gravity.CENTER_HORIZONTAL;
        myscore_layout.setLayoutParams(myScoreParam);

        // Only on screens 960 px or taller is the main layout fixed to the screen height minus 70
        // dp.
        if (Variable.HEIGHT >= 960) {
            LinearLayout.LayoutParams pa = new LinearLayout.LayoutParams(Variable.WIDTH, Variable.HEIGHT - Util.toDip(70));
            main_layout.setLayoutParams(pa);
        }

        //从本地取值赋值
        if (!TextUtils.isEmpty(mSharedPreferenceService.get("SHAKE_WIN_TEXT", ""))) {
            gold_exchange_img.setText(mSharedPreferenceService.get("SHAKE_WIN_TEXT", ""));
        }
    }

    /**
     * Rebuilds one WheelView2 per character of str; "305" gives wheels showing 3, 0 and 5 at
     * positions 0 to 2 and sets wheelNum to 2. An empty string leaves the existing wheels
     * untouched.
     */
    private void initWheelLayout(String str) {
        if (!TextUtils.isEmpty(str)) {
            if (wheels_layout.getChildCount() > 0) {
                wheels_layout.removeAllViews();
            }
            wheelNum = str.length() - 1;
            int l = str.length();
            for (int i = 0; i < l; i++) {
                String ss = String.valueOf(str.charAt(i));
                if (TextUtils.isEmpty(ss)) {
                    return;
                }
                // A character that is not a digit, such as the minus sign of a negative score,
                // makes Integer.valueOf throw; getCredit catches that exception.
                int text = Integer.valueOf(ss);
                WheelView2 wheel = WheelScrollUtil.initWheel(getActivity(), i, text, 1);
                wheels_layout.addView(wheel);
            }
        }
    }

    private void setListener() {

        // The target URL is chosen in order: the current result's win_url when its start flag is
        // exactly "true", then the cached SHAKE_WIN_URL, then the configured credits-shop URL.
        gold_exchange_img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "userInfo/creditsshopurl");
                if (null != shakeBean && TextUtils.equals(shakeBean.getStart_flag(), "true") && !TextUtils.isEmpty(shakeBean.getWin_url())) {
                    url = shakeBean.getWin_url();
                } else if (!TextUtils.isEmpty(mSharedPreferenceService.get("SHAKE_WIN_URL", ""))) {
                    url = mSharedPreferenceService.get("SHAKE_WIN_URL", "");
                }
                Go2Util.goTo(mContext, "", url, "", null);
            }
        });

        // A tap here does something only when Variable.IS_DEBUG is set; unlike onShake, it neither
        // checks nor clears running.
        shake_tip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Variable.IS_DEBUG) {
                    if (view.getVisibility() == View.VISIBLE) {
                        viewAnimBottomOut();
                    }

                    // With no user token, a toast is shown and the login screen opens 2000 ms
                    // later through a posted message.
                    if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
                        showToast("请登录后再进行摇一摇操作");
                        // The global login callback applies a slide transition once login returns,
                        // then clears itself.
                        Variable.LOGIIN_CALLBACK = new ILoginCallBack() {
                            @Override
                            public void loginCallBack(Context content) {
                                ((BaseActivity) content).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                clearLoginCallBack();
                            }
                        };
                        Handler handler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                Go2Util.goLoginActivity(mContext, sign);
                            }
                        };
                        handler.sendEmptyMessageDelayed(0, 2000);
                    } else {
                        mShakeListener.stop();
                        playSound(soundId_shaking);
                        startGold();
                        getShakeResult();
                    }
                }
            }
        });

        // Toggles the channel panel: a panel that is GONE slides in, and any other state slides
        // out.
        current_channel_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (view.getVisibility() == View.GONE) {
                    viewAnimBottomIn();
                } else {
                    viewAnimBottomOut();
                }
            }
        });

        mShakeListener.setOnShakeListener(new OnShakeListener() {
            @Override
            public void onShake() {
                // A shake always closes an open channel panel, even when the shake itself is
                // ignored.
                if (view.getVisibility() == View.VISIBLE) {
                    viewAnimBottomOut();
                }
                // Shakes count only when no earlier shake is waiting for its result dialog to
                // close and the page is in the foreground.
                if (running && isActive) {
                    if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
                        showToast("请登录后再进行摇一摇操作");
                        Variable.LOGIIN_CALLBACK = new ILoginCallBack() {
                            @Override
                            public void loginCallBack(Context content) {
                                clearLoginCallBack();
                            }
                        };
                        Handler handler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                Go2Util.goLoginActivity(mContext, sign);
                            }
                        };
                        handler.sendEmptyMessageDelayed(0, 2000);
                    } else {
                        // The listener is restarted, and running is set to false, so further
                        // shakes are ignored until the dialog path sets it back.
                        mShakeListener.stop();
                        mShakeListener.start();
                        running = false;
                        playSound(soundId_shaking);
                        startGold();
                        getShakeResult();
                    }
                }
            }

            @Override
            public void onShakeOver() {
            }
        });
    }

    /**
     * Runs on every onResume while a token is present. A response containing "ErrorCode" is
     * ignored. An empty credit1 leaves intScore at its old value, but the wheels are still rebuilt
     * from it.
     */
    private void getCredit() {//获取金币
        if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
            String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "userInfo/m_member_credits") + "&access_token=" + Variable.SETTING_USER_TOKEN;
            mDataRequestUtil.request(url, new SuccessResponseListener() {

                @Override
                public void successResponse(String t) {
                    if (!Util.isEmpty(t) && !t.contains("ErrorCode")) {
                        JSONObject creObj;
                        try {
                            // A response without a "credit" object throws here, and the wheels are
                            // left as they were.
                            creObj = new JSONObject(t).getJSONObject("credit");
                            if (!TextUtils.isEmpty(JsonUtil.parseJsonBykey(creObj, "credit1"))) {
                                intScore = Integer.parseInt(JsonUtil.parseJsonBykey(creObj,
                                        "credit1"));
                                myScore_img.setImageResource(R.drawable.shake_2_score);
                                wheels_layout.setVisibility(View.VISIBLE);
                            }

                            initWheelLayout("" + intScore);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }, new ErrorResponseListener() {

                // A failed credit request changes nothing on screen.
                @Override
                public void errorResponse(String error) {
                }
            });
        }
    }

    /**
     * 获取频道数据
     */
    private void getChannelData() {
        // Only a non-empty parsed list reaches setListData; an empty or unparsable reply leaves
        // the panel and currentId as they are.
        String url = ConfigureUtils.getUrl(api_data, "tv_interact_sort");
        mDataRequestUtil.request(url, new SuccessResponseListener() {

            @Override
            public void successResponse(String t) {
                List<ShakeBean> list = YaoJsonUtil.getShakeList(t);
                if (null != list && list.size() > 0) {
                    setListData(list);
                }
            }
        }, new ErrorResponseListener() {

            @Override
            public void errorResponse(String error) {
                // The error toast depends on connectivity: a connection error when online, a
                // no-connection message otherwise.
                if (Util.isConnected()) {
                    showToast(R.string.error_connection);
                } else {
                    showToast(R.string.no_connection);
                }
            }
        });
    }

    /*
     * 获取摇一摇的信息
     */
    private void getShakeResult() {
        // If no channel has been chosen yet, currentId is null and string concatenation sends
        // sort_id=null.
        String url = ConfigureUtils.getUrl(api_data, "tv_interact") +
                "&access_token=" + Variable.SETTING_USER_TOKEN +
                "&sort_id=" + currentId;
        mDataRequestUtil.request(url, new SuccessResponseListener() {

            @Override
            public void successResponse(final String t) {

                // The result is shown 2000 ms after the response, so the coin animation and
                // shaking sound always last at least that long.
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        showData(t);
                    }
                };
                handler.sendEmptyMessageDelayed(0, 2000);
            }
        }, new ErrorResponseListener() {

            @Override
            public void errorResponse(String error) {
                // On failure the shaking sound and the coin timer are stopped, and shaking is
                // enabled again.
                soundPool.stop(soundId_shaking);
                if (myTimer != null) {
                    myTimer.cancel();
                    myTimer = null;
                }
                // Unlike stopGold, the error path hides the coin view at once with no fade and
                // opens no dialog.
                flowerview.setVisibility(View.GONE);
                running = true;
                if (Util.isConnected()) {
                    showToast(R.string.error_connection);
                } else {
                    showToast(R.string.no_connection);
                }
            }
        });
    }

    /**
     * ValidateHelper returns "success" for a valid reply and a message otherwise. On success, the
     * first list item becomes the result, its win text and URL are cached, and a start flag of "1"
     * or "true" reveals the wheels. Otherwise a new bean carries the message as its not-started
     * description. stopGold runs in every case.
     */
    private void showData(String data) {
        ShakeBean bean = null;
        String str = ValidateHelper.getHogeValidData(mContext, data);
        soundPool.stop(soundId_shaking);
        if (TextUtils.equals("success", str)) {
            List<ShakeBean> list = YaoJsonUtil.getShakeList(data);
            // A successful but empty list leaves bean null, and showShakeResultDialog then
            // substitutes its default not-started bean.
            if (null != list && list.size() > 0) {
                bean = list.get(0);
                shakeBean = bean;
                String start_flag = bean.getStart_flag();
                if (!TextUtils.isEmpty(bean.getWin_text())) {
                    gold_exchange_img.setText(bean.getWin_text());
                    mSharedPreferenceService.put("SHAKE_WIN_TEXT", bean.getWin_text());
                }

                if (!TextUtils.isEmpty(bean.getWin_url())) {
                    mSharedPreferenceService.put("SHAKE_WIN_URL", bean.getWin_url());
                }

                if (TextUtils.equals(start_flag, "1") || TextUtils.equals(start_flag, "true")) {
                    successShow();
                }
            }
        } else {
            bean = new ShakeBean();
            bean.setUn_start_desc(str);
            shakeBean = bean;
        }
        stopGold(bean);
    }

    /**
     * Builds and shows the result dialog. When the page is inactive or the activity is finishing,
     * no dialog is shown and running is set to true so shaking is not left blocked.
     */
    private void showShakeResultDialog(ShakeBean bean) {
        if (isActive && !getActivity().isFinishing()) {
            playSound(soundId_show_score);
            if (bean == null) {
                bean = new ShakeBean();
                bean.setUn_start_desc("活动暂未开放");
            }
            // One Dialog instance is reused, but its content view is replaced with a fresh layout
            // on each call.
            if (mResultDialog == null) {
                mResultDialog = new Dialog(mContext, R.style.shakeResultDialog);
            }
            View view = LayoutInflater.from(mContext).inflate(R.layout.shake_result_layout, null);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) (Variable.WIDTH * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
            mResultDialog.setContentView(view, params);
            mResultDialog.setCanceledOnTouchOutside(false);
            Window window = mResultDialog.getWindow();
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(R.style.AnimTopIn);
            mShakeTip = (TextView) view.findViewById(R.id.shake_result_tip);
            mBrief1 = (TextView) view.findViewById(R.id.shake_result_brief);
            mScores = (TextView) view.findViewById(R.id.shake_result_score);
            mScoresType = (TextView) view.findViewById(R.id.shake_result_type);
            mOkBtn = (TextView) view.findViewById(R.id.shake_result_button);
            mIcon = (ImageView) view.findViewById(R.id.shake_result_icon);

            final String startFlag = bean.getStart_flag();
            final String score = bean.getScores();
            final String exchange_url = bean.getExchange_url();

            // The wheels are rebuilt from intScore using wheelNum as the last index, so intScore
            // must have exactly wheelNum + 1 digits, which initWheelLayout and startScroll keep in
            // step.
            if (wheels_layout.getChildCount() > 0) {
                wheels_layout.removeAllViews();
            }

            int l = wheelNum;
            for (int i = 0; i <= l; i++) {
                String ss = String.valueOf(("" + intScore).charAt(i));
                if (TextUtils.isEmpty(ss)) {
                    return;
                }
                int text = Integer.valueOf(ss);
                WheelView2 wheel1 = WheelScrollUtil.initWheel(getActivity(), i, text, 1);
                wheels_layout.addView(wheel1);
            }

            // A start flag of "1" or "true" shows the win fields; any other value shows the
            // not-started description, tip and icon.
            if (TextUtils.equals(startFlag, "1") || TextUtils.equals(startFlag, "true")) {
                mScoresType.setText(bean.getScore_type());
                mScores.setText(bean.getScores());
                mBrief1.setText(bean.getSense_desc());
                mShakeTip.setText(bean.getSense_tip());
                if (!TextUtils.isEmpty(bean.getSense_icon())) {
                    // The icon is requested at 80% of the screen width minus 20 by 32% of it;
                    // width 720 gives 556 by 230 px.
                    ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(bean.getSense_icon(), (int) (Variable.WIDTH * 0.8 - 20), (int) (Variable.WIDTH * 0.32)), mIcon, options);
                }
                if (!TextUtils.isEmpty(bean.getExchange_text())) {
                    mOkBtn.setText(bean.getExchange_text());
                }
            } else {
                mBrief1.setText(bean.getUn_start_desc());
                if (!TextUtils.isEmpty(bean.getUn_start_tip())) {
                    mShakeTip.setText(bean.getUn_start_tip());
                } else {
                    mShakeTip.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(bean.getUn_start_icon())) {
                    ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(bean.getUn_start_icon(), (int) (Variable.WIDTH * 0.8 - 20), (int) (Variable.WIDTH * 0.32)), mIcon, options);
                }
            }
            // OK closes the dialog. For a win, it rolls the wheels by the score when that score
            // converts to a positive number, and then opens exchange_url if one is present.
            mOkBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    soundPool.stop(soundId_show_score);
                    mResultDialog.dismiss();
                    // Setting running here or on cancel re-enables shaking; onShake clears it.
                    // Until the dialog closes, further shakes are ignored.
                    running = true;
                    if (TextUtils.equals(startFlag, "1") || TextUtils.equals(startFlag, "true")) {
                        int iscore = ConvertUtils.toInt(score);
                        if (iscore > 0) {
                            startScroll(Integer.parseInt(score));
                        }
                        if (!TextUtils.isEmpty(exchange_url)) {
                            Go2Util.goTo(mContext, "", exchange_url, "", null);
                        }
                    }
                }
            });
            // Outside touches do not cancel the dialog (set above), so this runs only on other
            // cancels such as the back key, and still re-enables shaking.
            mResultDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    running = true;
                }
            });
            // The dialog appears 400 ms later; the null check covers onDestroy having cleared
            // mResultDialog in the meantime.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (mResultDialog != null) {
                        mResultDialog.show();
                    }
                }
            };
            handler.sendEmptyMessageDelayed(0, 400);
        } else {
            running = true;
        }
    }

    /**
     * list.get(0) feeds the first list and list.get(1) the second. The first channel of group 0
     * becomes the default, is highlighted, and sets currentId.
     */
    private void setListData(final List<ShakeBean> list) {
        int tvPosition = 0;
        if (list.get(0).getSubList() != null && list.get(0).getSubList().size() > 0) {
            currentChannel = list.get(0).getSubList().get(0).getName();
            if (!TextUtils.isEmpty(currentChannel)) {
                current_channel_text.setText(currentChannel);
            }
            currentId = list.get(0).getSubList().get(0).getId();
            tvcurrentPosition = 0;
            bccurrentPosition = -1;
        }
        try {
            mTvName.setText(list.get(tvPosition).getName());
            // With only one group, list.get(1) throws here; the exception is printed and the later
            // block hides the second list.
            mBCName.setText(list.get(tvPosition + 1).getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        final TVListAdapter adapter = new TVListAdapter();
        final BCListAdapter adapter1 = new BCListAdapter();
        if (list.get(tvPosition) != null && list.get(tvPosition).getSubList() != null && list.get(tvPosition).getSubList().size() > 0) {
            adapter.setList(list.get(tvPosition).getSubList());
            mTvList.setAdapter(adapter);
            // A click makes that channel current, moves the highlight into this list, clears the
            // other list's highlight by setting its position to -1, redraws both lists and closes
            // the panel.
            mTvList.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                    ShakeChannelBean bean = list.get(0).getSubList().get(pos);
                    currentChannel = bean.getName();
                    currentId = bean.getId();
                    current_channel_text.setText(bean.getName());
                    tvcurrentPosition = pos;
                    bccurrentPosition = -1;
                    adapter1.notifyDataSetChanged();
                    adapter.notifyDataSetChanged();
                    viewAnimBottomOut();
                }
            });
        }
        try {
            // When the second group is missing or empty, or reading it throws, its name, list and
            // divider are hidden.
            if (list.get(tvPosition + 1) != null && list.get(tvPosition + 1).getSubList() != null && list.get(tvPosition + 1).getSubList().size() > 0) {
                adapter1.setList(list.get(tvPosition + 1).getSubList());
                mBCList.setAdapter(adapter1);
                mBCList.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                        ShakeChannelBean bean = list.get(1).getSubList().get(pos);
                        currentChannel = bean.getName();
                        currentId = bean.getId();
                        current_channel_text.setText(bean.getName());
                        bccurrentPosition = pos;
                        tvcurrentPosition = -1;
                        adapter1.notifyDataSetChanged();
                        adapter.notifyDataSetChanged();
                        viewAnimBottomOut();
                    }
                });
            } else {
                mBCName.setVisibility(View.GONE);
                mBCList.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mBCName.setVisibility(View.GONE);
            mBCList.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }

    }

    /**
     * Caches the row's text view in the row's tag, so recycled rows skip findViewById; both
     * adapters share it.
     */
    class ViewHolder {
        TextView mName;
    }

    /**
     * Adapter for the first channel group; getCount returns 0 until setList has been called.
     */
    private class TVListAdapter extends BaseAdapter {
        private List<ShakeChannelBean> list;

        private void setList(List<ShakeChannelBean> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return null == list ? 0 : list.size();
        }

        @Override
        public Object getItem(int arg0) {
            return list.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // Item ids are channel ids parsed as long, so an id that is not numeric throws
            // NumberFormatException.
            return Long.parseLong(list.get(arg0).getId());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ShakeChannelBean bean = list.get(position);
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.shake_channel_list_item, null);
                holder = new ViewHolder();
                holder.mName = (TextView) convertView.findViewById(R.id.shake_item_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.mName.setText(bean.getName());

            // Only the row at tvcurrentPosition gets the template's main colour; all other rows
            // are drawn black.
            if (tvcurrentPosition == position) {
                holder.mName.setTextColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "colorScheme/main", "#ffffff"));
            } else {
                holder.mName.setTextColor(Color.BLACK);
            }
            return convertView;
        }
    }

    /**
     * Adapter for the second channel group; getCount reads list directly, so setList must come
     * before the adapter is queried.
     */
    private class BCListAdapter extends BaseAdapter {
        private List<ShakeChannelBean> list;

        private void setList(List<ShakeChannelBean> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int arg0) {
            return list.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return Long.parseLong(list.get(arg0).getId());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ShakeChannelBean bean = list.get(position);
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.shake_channel_list_item, null);
                holder = new ViewHolder();
                holder.mName = (TextView) convertView.findViewById(R.id.shake_item_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.mName.setText(bean.getName());

            // Highlights the row at bccurrentPosition in the template colour and draws all other
            // rows black.
            if (bccurrentPosition == position) {
                holder.mName.setTextColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "colorScheme/main", "#ffffff"));
            } else {
                holder.mName.setTextColor(Color.BLACK);
            }
            return convertView;
        }
    }

    /**
     * Adds addScore to the wheels. The posted runnable waits 200 ms, plays the add sound, raises
     * intScore and rolls the last wheel. When the carry adds digits, the callback inserts the new
     * leading wheels: 95 + 10 gives "105", wheelNum 2 and l = 2 - 2 + 1 = 1, so one wheel showing
     * 1 goes in at position 0.
     */
    private void startScroll(final int addScore) {
        final int oldScore = intScore;
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The Handler posts to the calling thread's looper, the main thread here, so
                    // this sleep pauses that thread for 200 ms.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                playSound(soundId_add_score);
                intScore += addScore;
                WheelScrollUtil.addWhell(getActivity(), WheelScrollUtil.findWheelById(getActivity(), wheelNum), wheelNum, addScore, new WheelScrollUtil.ChangeListener() {
                    @Override
                    public void onAddWheelListener(WheelView2 wheel) {
                        String temp = "" + intScore;
                        wheelNum = temp.length() - 1;
                        // l counts the digits gained since oldScore, the score captured before the
                        // addition.
                        int l = wheelNum - ("" + oldScore).length() + 1;
                        for (int i = 0; i < l; i++) {
                            WheelView2 wheel1 = WheelScrollUtil.initWheel(getActivity(), wheelNum - i, Integer.parseInt(String.valueOf(temp.charAt(i))), 1);
                            wheels_layout.addView(wheel1, i);
                        }
                    }

                });
            }
        });
    }

    /**
     * Fades out the coin view and cancels its timer before the result dialog opens, so no redraw
     * tick runs behind the dialog.
     */
    private void stopGold(ShakeBean bean) {
        flowerview.setVisibility(View.GONE);
        flowerview.startAnimation(fadeOutAnimation);
        if (myTimer != null) {
            myTimer.cancel();
            myTimer = null;
        }
        showShakeResultDialog(bean);
    }

    /**
     * Shows the score image and wheels only while the wheels are still hidden; later wins leave
     * them as they are.
     */
    private void successShow() {
        if (wheels_layout.getVisibility() == View.GONE) {
            myScore_img.setImageResource(R.drawable.shake_2_score);
            wheels_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * onStop recycles the coin view, so it is looked up again here when it is missing or recycled.
     */
    private void startGold() {
        if (flowerview == null || flowerview.isRecycled()) {
            flowerview = (FlowerView) mContentView.findViewById(R.id.flowerview);
        }
        flowerview.setVisibility(View.VISIBLE);
        flowerview.addRect();
        myTimer = new Timer();
        mTask = new TimerTask() {
            public void run() {
                Message msg = new Message();
                mHandler.sendMessage(msg);
            }
        };
        // Ticks start at once and repeat every 10 ms, about 100 redraws per second, each sent
        // through mHandler to the UI thread.
        myTimer.schedule(mTask, 0, 10);
    }

    /**
     * The visibility change is applied before the animation starts, so the panel's final state
     * does not depend on the animation finishing.
     */
    private void viewAnimBottomIn() {
        view.setVisibility(View.VISIBLE);
        view.startAnimation(bottomInAnimation);
    }

    private void viewAnimBottomOut() {
        view.setVisibility(View.GONE);
        view.startAnimation(bottomOutAnimation);
    }

    @SuppressLint("NewApi")
    private void initSound() {
        // Up to 10 streams on the system audio stream. load returns sample ids at once while
        // decoding continues in the background, so the start sound is played from the
        // load-complete callback.
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        soundId_start = soundPool.load(mContext, R.raw.shake_sound_1, 1);
        soundId_shaking = soundPool.load(mContext, R.raw.shake_sound_2, 1);
        soundId_show_score = soundPool.load(mContext, R.raw.shake_show_score, 1);
        soundId_add_score = soundPool.load(mContext, R.raw.shake_add_score, 1);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                playSound(soundId_start);
            }
        });
    }

    private void playSound(int soundId) {
        // Plays at full volume on both channels, priority 0, with no loop and at normal rate.
        soundPool.play(soundId, 1, 1, 0, 0, 1);
    }

    /**
     * Dismissing and clearing the dialog here means the delayed show in showShakeResultDialog
     * finds null and does nothing.
     */
    @Override
    public void onDestroy() {
        if (mResultDialog != null) {
            mResultDialog.dismiss();
            mResultDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Marks the page inactive, stops shake detection and the coin timer, and releases the coin
     * view; startGold finds the view again when it is needed.
     */
    @Override
    public void onStop() {
        super.onStop();
        isActive = false;
        if (mShakeListener != null) {
            mShakeListener.stop();
        }
        if (myTimer != null) {
            myTimer.cancel();
            myTimer = null;
        }
        if (flowerview != null) {
            flowerview.recly();
        }
    }

    /**
     * Reloads the credit each time the page returns, for example after login or the exchange page,
     * then re-enables shaking.
     */
    @Override
    public void onResume() {
        super.onResume();
        getCredit();
        isActive = true;
        mShakeListener.start();
    }
}
