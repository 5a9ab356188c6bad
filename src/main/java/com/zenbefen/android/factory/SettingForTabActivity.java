/*
 * Drives a tab-style settings screen that combines a user header, a weather row and configurable
 * setting rows, with most row actions passed to one UserSettingUtil. onCreate inflates the layout,
 * tints its background from the template map, fills the @InjectByName fields, and sets row
 * visibility and listeners. It then loads the version, support name, cache size, switch states and
 * weather. Each onResume reloads the user: it shows the record cached in fdb for the current
 * token, requests fresh user info from the network, and toggles header controls by whether
 * Variable.SETTING_USER_TOKEN is empty. The bean and type fields hold the last user loaded and
 * feed the edit-profile and logout actions.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.bean.UserBean;
import com.zenbefen.android.factory.bean.WeatherBean;
import com.zenbefen.android.factory.listeners.OnClickEffectiveListener;
import com.zenbefen.android.factory.ui.views.TopZoomScrollView;
import com.zenbefen.android.factory.ui.views.imageview.RoundImageView;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.InjectByName;
import com.zenbefen.android.factory.util.Injection;
import com.zenbefen.android.factory.util.UmengUtil;
import com.zenbefen.android.factory.util.UserJsonUtil;
import com.zenbefen.android.factory.util.UserSettingUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.WeatherProcessor;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.widget.CustomToast;

import java.util.List;

/**
 * 功能：实现tab设置页面的逻辑
 */
public class SettingForTabActivity extends BaseSimpleActivity {

    /**
     * Header views of the user card. checkLogin shows or hides the mark row, logout and edit
     * button as a group, while showData2View fills the name, login mark and avatar.
     */
    @InjectByName
    private RoundImageView user_center_head_img;
    @InjectByName
    private TextView user_center_name;
    @InjectByName
    private TextView user_center_login_mark;
    @InjectByName
    private ImageView user_center_login_mark_img;
    @InjectByName
    private ImageView user_center_update_info_btn;
    @InjectByName
    private View user_center_logout_btn;
    @InjectByName
    private TextView user_center_bind_tel_tv;
    @InjectByName
    private LinearLayout settings_login_mark_btn;
    @InjectByName
    private LinearLayout settings_user_bind_layout;

    /**
     * tv_weather holds the weather title and setting_weather the temperature range; pb_loading is
     * shown while a weather request is running.
     */
    @InjectByName
    private TextView tv_weather;
    @InjectByName
    private TextView setting_weather;
    @InjectByName
    private LinearLayout setting_weather_btn;
    @InjectByName
    private LinearLayout setting_faver_btn;
    @InjectByName
    private LinearLayout setting_notify_btn;
    @InjectByName
    private LinearLayout setting_loadimg_btn;
    @InjectByName
    private LinearLayout setting_clear_btn;
    @InjectByName
    private LinearLayout setting_update_btn;
    @InjectByName
    private LinearLayout setting_feedback_btn;
    @InjectByName
    private LinearLayout setting_recommend_btn;
    @InjectByName
    private LinearLayout setting_score_btn;
    @InjectByName
    private LinearLayout setting_guide;
    @InjectByName
    private LinearLayout setting_about_btn;
    @InjectByName
    private TextView setting_version_name;
    @InjectByName
    private CheckBox setting_loadimg;
    @InjectByName
    private CheckBox setting_push;
    @InjectByName
    private TextView setting_support_name;
    @InjectByName
    private TextView setting_clear_cache_size;

    @InjectByName
    private View pb_loading;

    @InjectByName
    private TopZoomScrollView scrollView;
    @InjectByName
    private View setting_user_center;

    private UserSettingUtil settingUtil;
    /**
     * Last user loaded from the database or the network. It stays null until one of those succeeds
     * and is passed unchanged to goUpdateInfo and goLoginOut.
     */
    private UserBean bean;
    /**
     * Login source of bean, such as sina or weixin, kept alongside it for goUpdateInfo.
     */
    private String type;
    /**
     * Set to true only by a successful weather message; it decides whether a tap on the weather
     * row opens the weather page or retries the request.
     */
    private boolean weatherIsLoad = false;

    @Override
    @SuppressLint("InflateParams")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UmengUtil.onEvent(this, "settings");
        // Assigned before the views and the helper are created, because initView hands mContext to
        // UserSettingUtil.
        mContext = this;
        View root = getLayoutInflater().inflate(R.layout.user_center_tab, null);
        setContentView(root);
        // The background comes from the globalBackground entry of the template map, with #ffffff
        // as the fallback.
        root.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "globalBackground", "#ffffff"));
        // Must run after setContentView and before initView, whose visibility calls and listeners
        // use the injected fields.
        Injection.init(this);
        initView();
        initData();

        // Needs both the injected scroll view and the header view, so it stays after
        // Injection.init.
        scrollView.setTargetView(setting_user_center);
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        actionBar.setTitle("设置");
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtil.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        UmengUtil.onResume(this);
        // This also starts the network request, whose reply arrives later and may redraw the
        // header after checkLogin has already set its visibility.
        getUserFromDB();

        checkLogin();
    }

    private void initView() {
        settingUtil = new UserSettingUtil(mContext, fdb, mSharedPreferenceService, sign);
        // Each row is shown only when its ConfigureUtils switch is on; hidden rows still get
        // listeners in setListener but receive no taps.
        setting_weather_btn.setVisibility(ConfigureUtils.isHasWeather() ? View.VISIBLE : View.GONE);
        setting_faver_btn.setVisibility(ConfigureUtils.isCanFaver() ? View.VISIBLE : View.GONE);
        setting_notify_btn.setVisibility(ConfigureUtils.isHasPush() ? View.VISIBLE : View.GONE);
        setting_loadimg_btn.setVisibility(ConfigureUtils.isLoadImg() ? View.VISIBLE : View.GONE);
        setting_clear_btn.setVisibility(ConfigureUtils.isHasClearCache() ? View.VISIBLE : View.GONE);
        setting_update_btn.setVisibility(ConfigureUtils.isHasUpdate() ? View.VISIBLE : View.GONE);
        setting_feedback_btn.setVisibility(ConfigureUtils.isHasFeedback() ? View.VISIBLE : View.GONE);
        setting_recommend_btn.setVisibility(ConfigureUtils.isHasRecommend() ? View.VISIBLE : View.GONE);
        setting_score_btn.setVisibility(ConfigureUtils.isHasScore() ? View.VISIBLE : View.GONE);
        setting_guide.setVisibility(ConfigureUtils.isHasGuide() ? View.VISIBLE : View.GONE);
        setting_about_btn.setVisibility(ConfigureUtils.isHasAboutUs() ? View.VISIBLE : View.GONE);
        setting_version_name.setVisibility(ConfigureUtils.isHasVersion() ? View.VISIBLE : View.GONE);
        setListener();
    }

    private void setListener() {
        user_center_update_info_btn.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View view) {
                // bean and type may still be null if no user has been loaded yet; they are passed
                // to the helper unchanged.
                settingUtil.goUpdateInfo(bean, type);
            }
        });

        user_center_head_img.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View view) {
                // Without a token the avatar opens login; with one it behaves like the edit
                // button.
                if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN))
                    Go2Util.goLoginActivity(mContext, sign);
                else
                    settingUtil.goUpdateInfo(bean, type);
            }
        });

        user_center_logout_btn.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View view) {
                // The callback re-runs checkLogin after logout, so the header reflects the token
                // state without waiting for the next resume.
                settingUtil.goLoginOut(bean, new UserSettingUtil.LoginOutExtraActionListener() {
                    @Override
                    public void loginOutExtraAction() {
                        checkLogin();
                    }
                });
            }
        });

        setting_weather_btn.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                // The weather page opens only after a weather load has succeeded; before that, the
                // tap reloads the weather instead.
                if (weatherIsLoad) {
                    Go2Util.goTo(mContext, Go2Util.join("MineRightForNewWX", "Weather", null), "", "", null);
                } else {
                    initWeather();
                }
            }
        });

        //清除缓存
        setting_clear_btn.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View view) {
                // The same label that initData filled through getCacheSize is passed in here.
                settingUtil.clearCacheSize(setting_clear_cache_size);
            }
        });

        //推送消息通知
        setting_notify_btn.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                // Uses the checkbox form of the push switch. initData set the box's checked state
                // from Variable.IS_RECEIVE_NOTIFY and enabled it only when Variable.IS_HAS_PUSH is
                // true.
                settingUtil.setPushSwitcher2(setting_push);
            }
        });

        //评价我们
        setting_score_btn.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                settingUtil.goScoreAction();
            }
        });

        //加载图片
        setting_loadimg_btn.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View view) {
                // The row and the checkbox both route to setNoWifiNoPic with the same checkbox, so
                // a tap on either toggles one setting.
                settingUtil.setNoWifiNoPic(setting_loadimg);
            }
        });

        setting_loadimg.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                settingUtil.setNoWifiNoPic(setting_loadimg);
            }
        });

        //推荐
        setting_recommend_btn.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View view) {
                settingUtil.goRecommendbyShare();
            }
        });

        //意见反馈
        setting_feedback_btn.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View view) {
                settingUtil.goFeedbackAgent();
            }
        });

        //检查版本更新
        setting_update_btn.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View view) {
                settingUtil.goCheckUpdate();
            }
        });

        //关于我们
        setting_about_btn.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View view) {
                settingUtil.goAboutUs();
            }
        });

        setting_faver_btn.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View view) {
                settingUtil.goFavoriteActivity();
            }
        });

        //使用引导
        setting_guide.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View view) {
                settingUtil.goGuide();
            }
        });
    }

    private void initData() {
        // These helpers write straight into the given TextViews.
        settingUtil.getVersionAll(setting_version_name);
        settingUtil.getTechnicalSupport(setting_support_name);
        settingUtil.getCacheSize(setting_clear_cache_size);
        // Both switches start from global flags here and, unlike the push layouts in
        // SettingForNewActivity, are not re-read on resume.
        setting_push.setChecked(Variable.IS_RECEIVE_NOTIFY);
        setting_push.setEnabled(Variable.IS_HAS_PUSH);
        setting_loadimg.setChecked(Variable.NO_WIFI_NO_PIC);
        initWeather();
    }

    //初始化整个页面的天气
    private void initWeather() {
        // Shows the spinner and hides the old temperature before each request, including retries
        // started from the weather row.
        pb_loading.setVisibility(View.VISIBLE);
        setting_weather.setVisibility(View.GONE);
        if (ConfigureUtils.isHasWeather()) {
            // The no-argument Handler binds to the current thread's looper, which is the UI thread
            // here, so handleMessage may touch views directly.
            new WeatherProcessor().getWeather(fdb, new Handler() {
                @Override
                @SuppressWarnings("unchecked")
                public void handleMessage(Message msg) {
                    Util.logt("MenuFrameRightFragment", msg.what + "");
                    switch (msg.what) {
                        // Codes 1 and 3 both carry a List of WeatherBean in msg.obj, and only the
                        // first entry is shown: its city name followed by 天气 as the title and its
                        // temperature range below. A null or empty list still marks the weather as
                        // loaded.
                        case 1:
                        case 3:
                            pb_loading.setVisibility(View.GONE);
                            setting_weather.setVisibility(View.VISIBLE);
                            List<WeatherBean> data_list = (List<WeatherBean>) msg.obj;
                            if (data_list != null && data_list.size() > 0) {
                                WeatherBean bean = data_list.get(0);
                                tv_weather.setText(bean.getCity_name() + "天气");
                                setting_weather.setText(bean.getTemp_range());
                            }
                            weatherIsLoad = true;
                            break;
                        // Code 2 carries an error text in msg.obj, which is shown as a toast. The
                        // temperature stays hidden and weatherIsLoad is left unchanged.
                        case 2:
                            pb_loading.setVisibility(View.GONE);
                            tv_weather.setText("获取天气");
                            CustomToast.showToast(SettingForTabActivity.this, msg.obj + "");
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void goBack() {
        // Calling overridePendingTransition right after finish sets the exit animation: the screen
        // below fades in while this one slides out to the right.
        finish();
        overridePendingTransition(R.anim.anim_fade_in, R.anim.slide_out_right);
    }

    //先从DB中取出data显示，再请求网络数据更新
    private void getUserFromDB() {
        // Finds cached users whose access_token equals the current token; only the first match is
        // used.
        List<UserBean> list = fdb.findAllByWhere(UserBean.class, "access_token='" + Variable.SETTING_USER_TOKEN + "'");
        if (list != null && list.size() > 0) {
            UserBean bean = list.get(0);
            if (bean != null) {
                this.bean = bean;
                type = bean.getType();
                showData2View(bean);
            } else {
                settings_login_mark_btn.setVisibility(View.GONE);
            }
        }
        // Runs whether or not a cached user was found, so the cached data is shown first and is
        // then replaced by the network reply.
        getUserInfo();
    }

    //网络请求接口
    private void getUserInfo() {
        // The endpoint is looked up in the api map under userInfo/m_member.
        String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "userInfo/m_member", null);
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                try {
                    // Only the first parsed user is used. A parse failure or an empty list throws
                    // inside the try, is printed, and leaves the current header unchanged.
                    UserBean bean = UserJsonUtil.getSettingList(response).get(0);
                    if (bean != null) {
                        SettingForTabActivity.this.bean = bean;
                        SettingForTabActivity.this.type = bean.getType();
                        showData2View(bean);
                    } else {
                        settings_login_mark_btn.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                // The message tells the offline case apart from a reachable server that returned
                // an error.
                if (!Util.isConnected()) {
                    showToast(R.string.no_connection);
                } else {
                    showToast(R.string.error_connection);
                }
            }
        });
    }

    //登录标志的初始化
    private void initLoginMark(int resId, String text) {
        user_center_login_mark_img.setImageResource(resId);
        user_center_login_mark.setText(text);
    }

    //渲染数据
    private void showData2View(UserBean bean) {
        // An empty nick name keeps the current name text rather than clearing it.
        if (!TextUtils.isEmpty(bean.getNick_name())) {
            user_center_name.setText(bean.getNick_name());
        }
        // Stores the password flag in the shared Variable state as a side effect of rendering.
        Variable.IS_EXIST_PASSWORD = bean.getIs_exist_password();
        // type picks the icon and label. TextUtils.equals accepts null, so a null or unrecognised
        // type, such as email, falls through to the registered-account mark.
        if (TextUtils.equals("sina", bean.getType()))
            initLoginMark(R.drawable.settings_icon_sina, "通过新浪微博帐号登录");
        else if (TextUtils.equals("tencent", bean.getType()))
            initLoginMark(R.drawable.settings_icon_tengxun, "通过腾讯微博帐号登录");
        else if (TextUtils.equals("shouji", bean.getType()))
            initLoginMark(R.drawable.user_icon_info_phone_2x, "通过手机号码登录");
        else if (TextUtils.equals("qq", bean.getType()))
            initLoginMark(R.drawable.user_icon_info_qq_2x, "通过QQ帐号登录");
        else if (TextUtils.equals("weixin", bean.getType()))
            initLoginMark(R.drawable.user_icon_info_weixin_2x, "通过微信登录");
        else
            initLoginMark(R.drawable.user_icon_info_m2o_2x, "通过注册帐号登录");

        // The avatar URL is rewritten to request a 90 by 90 image before loading; an empty avatar
        // leaves the previous image in place.
        if (!TextUtils.isEmpty(bean.getAvatar()))
            ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(bean.getAvatar(), 90, 90), user_center_head_img);
    }

    //判断是否登录
    private void checkLogin() {
        // Only the token decides the header. When it is empty, the mark row, logout and edit
        // button are hidden, the name is cleared and the avatar is reset. When it is set, the
        // three controls are shown and the name and avatar are left to showData2View.
        if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
            settings_login_mark_btn.setVisibility(View.GONE);
            user_center_logout_btn.setVisibility(View.GONE);
            user_center_update_info_btn.setVisibility(View.GONE);
            user_center_name.setText("");
            user_center_head_img.setImageResource(R.drawable.info_user_avatar);
        } else {
            settings_login_mark_btn.setVisibility(View.VISIBLE);
            user_center_logout_btn.setVisibility(View.VISIBLE);
            user_center_update_info_btn.setVisibility(View.VISIBLE);
        }
    }
}
