/*
 * Builds the slide-out user-center and settings panel: it shows the current user's name, avatar,
 * login method and check-in state, shows or hides each settings row by app configuration, and
 * hands each row's click to a UserSettingUtil helper. The view is built and wired only once in
 * onCreateView: Injection.init fills the views, initView creates settingUtil and attaches
 * listeners, and initData fills the version, support, cache size and switch states and starts the
 * weather fetch. Later calls reuse that cached view. Each onResume first shows the user cached in
 * the local database for the current token, then asks the server for fresh data, which replaces
 * both the view and the cache. It then sets row visibility from whether a token exists. The fields
 * bean, isSign and weatherIsLoad carry state between these refreshes and the click handlers.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.base.BaseFragment;
import com.zenbefen.android.factory.bean.UserBean;
import com.zenbefen.android.factory.bean.UserInfo;
import com.zenbefen.android.factory.bean.WeatherBean;
import com.zenbefen.android.factory.listeners.OnClickEffectiveListener;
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
import com.zenbefen.android.factory.utils.AuthUtils;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.widget.CustomToast;
import com.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MineRightForDefaultFragment extends BaseFragment {

    @InjectByName
    private TextView setting_weather;
    @InjectByName
    private CheckBox setting_push;
    @InjectByName
    private CheckBox setting_loadimg;
    @InjectByName
    private TextView setting_clear_cache_size;
    @InjectByName
    private TextView setting_support_name;
    @InjectByName
    private TextView setting_version_name;
    @InjectByName
    private TextView user_center_login_mark;
    @InjectByName
    private ImageView user_center_login_mark_img;
    @InjectByName
    private TextView user_center_name;
    @InjectByName
    private TextView user_center_bind_tel_tv;
    @InjectByName
    private TextView tv_weather;
    @InjectByName
    private TextView user_center_checkin_tv;
    @InjectByName
    private RoundImageView user_center_head_img;
    @InjectByName
    private View pb_loading;
    @InjectByName
    private View setting_user_center;

    @InjectByName
    private View user_center_logout_btn;
    @InjectByName
    private LinearLayout setting_weather_btn;
    @InjectByName
    private LinearLayout setting_update_btn;
    @InjectByName
    private LinearLayout setting_guide;
    @InjectByName
    private LinearLayout setting_faver_btn;
    @InjectByName
    private LinearLayout setting_notify_btn;
    @InjectByName
    private LinearLayout setting_score_btn;

    @InjectByName
    private LinearLayout setting_recommend_btn;
    @InjectByName
    private LinearLayout setting_clear_btn;
    @InjectByName
    private LinearLayout setting_loadimg_btn;
    @InjectByName
    private LinearLayout setting_feedback_btn;

    @InjectByName
    private LinearLayout setting_about_btn;
    @InjectByName
    private LinearLayout settings_checkin_btn;
    @InjectByName
    private LinearLayout settings_user_bind_layout;
    @InjectByName
    private LinearLayout settings_login_mark_btn;

    /**
     * Assigned only in setUserInfo from AuthUtils.
     */
    UserInfo user;

    /**
     * Tag passed to UserSettingUtil, the login screen and Go2Util.join, so every page opened from
     * this panel gets the same value.
     */
    private String sign = "MineRightForWX";

    private boolean weatherIsLoad = false;// 判断天气是否加载了

    /**
     * Parsed from the user data in showData2View and handed to goCheckIn, so a check-in click acts
     * on the state last shown.
     */
    private int isSign;// 0 还未签到

    /**
     * Created in initView; initData calls it right after, so initView must run first.
     */
    private UserSettingUtil settingUtil;
    /**
     * The last user shown, whether read from the database or the server; the logout button passes
     * it to goLoginOut, and it stays null if neither source produced a user.
     */
    private UserBean bean;

    public MineRightForDefaultFragment(SlidingMenu mMenu) {

    }

    public MineRightForDefaultFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs a "settings" analytics event once per fragment creation, not on every display.
        UmengUtil.onEvent(mContext, "settings");
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        // The view is inflated and wired only once and then cached, so injection, listeners and
        // the weather fetch are not repeated when the fragment view is recreated.
        if (mContentView == null) {
            // Inflated with no parent so the returned view can be attached to whatever container
            // the fragment uses.
            mContentView = inflater.inflate(R.layout.user_center_slide, null);
            Injection.init(this, mContentView);
            initView();
            initData();
        }
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        // A View can have only one parent, and adding one that still has a parent throws
        // IllegalStateException, so the cached view is detached from its previous container first.
        if (parent != null) {
            parent.removeView(mContentView);
        }
        return mContentView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with MobclickAgent.onResume in onResume so the analytics session covers exactly
        // the visible period.
        MobclickAgent.onPause(mContext);
    }

    private void checkLogin() {
        // With no token, the login-mark, logout and check-in rows are hidden and the name and
        // avatar are reset. With a token, only visibility changes; the name and avatar come from
        // showData2View.
        if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
            settings_login_mark_btn.setVisibility(View.GONE);
            user_center_logout_btn.setVisibility(View.GONE);
            settings_checkin_btn.setVisibility(View.GONE);
            user_center_name.setText("");
            user_center_head_img.setImageResource(R.drawable.info_user_avatar);
        } else {
            settings_login_mark_btn.setVisibility(View.VISIBLE);
            user_center_logout_btn.setVisibility(View.VISIBLE);
            // Check-in shows only when the app configuration enables it, even for a logged-in
            // user.
            settings_checkin_btn.setVisibility(ConfigureUtils.isHasCheckIn() ? View.VISIBLE : View.GONE);
        }
    }

    private void getUserFromDB() {
        // Cached rows are matched on access_token, which getUserInfo stamps on the bean before
        // saving; only the first match is shown.
        List<UserBean> list = fdb.findAllByWhere(UserBean.class, "access_token='" + Variable.SETTING_USER_TOKEN + "'");
        if (list != null && list.size() > 0) {
            UserBean bean = list.get(0);
            if (bean != null) {
                this.bean = bean;
                showData2View(this.bean);
            } else {
                settings_login_mark_btn.setVisibility(View.GONE);
            }
        }
        // Runs whether or not a cached user was found, so the cache only gives a quick first
        // display and the server result overwrites it.
        getUserInfo();
    }

    private void getUserInfo() {
        // The endpoint address comes from the configured API map under the "userInfo/m_member"
        // key, with no extra parameters.
        String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "userInfo/m_member", null);
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

            @Override
            public void successResponse(String response) {
                UserBean ub;
                try {
                    // Any exception from parsing or from taking the first element is caught below,
                    // so an empty or malformed response leaves the current display and the cache
                    // unchanged.
                    ub = UserJsonUtil.getSettingList(response).get(0);
                    // The fetched user replaces the displayed one. A null entry hides the login
                    // mark row and nothing is stored.
                    if (ub == null) {
                        settings_login_mark_btn.setVisibility(View.GONE);
                        return;
                    } else {
                        bean = ub;
                        showData2View(bean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // 获取不到用户数据也不提示异常
                    return;
                }
                try {
                    // The current token is stamped on before saving so the next getUserFromDB
                    // lookup by access_token finds this record.
                    bean.setAccess_token(Variable.SETTING_USER_TOKEN);
                    // Cached UserBean rows are cleared before the new one is saved; a failure in
                    // either step is ignored, and the user already shown stays on screen.
                    fdb.deleteByWhere(UserBean.class, null);
                    fdb.save(bean);
                } catch (Exception e) {
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {

            @Override
            public void errorResponse(String error) {
                // Errors are reported as either no connection or a connection error, depending on
                // Util.isConnected at the time the error arrives.
                if (!Util.isConnected()) {
                    showToast(R.string.no_connection);
                } else {
                    showToast(R.string.error_connection);
                }
            }
        });
    }

    private void initLoginMark(int imgId, String content) {
        user_center_login_mark_img.setImageResource(imgId);
        user_center_login_mark.setText(content);
    }

    @SuppressLint("NewApi")
    private void showData2View(UserBean ub) {
        // The name is only overwritten when non-empty, so a server reply without a nickname keeps
        // the name shown from the cache.
        if (!TextUtils.isEmpty(ub.getNick_name())) {
            user_center_name.setText(ub.getNick_name());
        }
        // Copied to the global Variable so other screens can read whether this account has a
        // password.
        Variable.IS_EXIST_PASSWORD = ub.getIs_exist_password();
        // The login type picks the icon and caption, matched exactly on "sina", "tencent",
        // "shouji", "qq" and "weixin"; any other value, including null, falls through to the
        // generic mark.
        if (TextUtils.equals("sina", ub.getType())) {
            initLoginMark(R.drawable.settings_icon_sina, "通过新浪微博帐号登录");
        } else if (TextUtils.equals("tencent", ub.getType())) {
            initLoginMark(R.drawable.settings_icon_tengxun, "通过腾讯微博帐号登录");
        } else if (TextUtils.equals("shouji", ub.getType())) {
            initLoginMark(R.drawable.user_icon_info_phone_2x, "通过手机号码登录");
        } else if (TextUtils.equals("qq", ub.getType())) {
            initLoginMark(R.drawable.user_icon_info_qq_2x, "通过QQ帐号登录");
        } else if (TextUtils.equals("weixin", ub.getType())) {
            initLoginMark(R.drawable.user_icon_info_weixin_2x, "通过微信登录");
        } else {
            initLoginMark(R.drawable.user_icon_info_m2o_2x, "通过普通用户登录");
        }
        if (!TextUtils.isEmpty(ub.getAvatar())) {
            // The avatar is requested as a 200 by 200 image through Util.getImageUrlByWidthHeight;
            // an empty avatar keeps the current image.
            ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(ub.getAvatar(), 200, 200), user_center_head_img);
        }
        // An empty value leaves both isSign and the label as they were. A value such as "1" gives
        // isSign 1 and the signed-in label at 0.3 alpha, while a non-numeric value such as "x"
        // throws and falls back to 0, which shows the not-signed label at full alpha.
        if (!TextUtils.isEmpty(ub.getIsSign())) {
            try {
                isSign = Integer.valueOf(ub.getIsSign());
            } catch (Exception e) {
                isSign = 0;
            }
            if (isSign == 0) {
                user_center_checkin_tv.setText("签到");
                // setAlpha needs API level 11, which the NewApi suppression on this method covers.
                user_center_checkin_tv.setAlpha(1f);
                user_center_checkin_tv.setTextColor(Color.parseColor("#ffffff"));
            } else {
                user_center_checkin_tv.setText("已签到");
                user_center_checkin_tv.setAlpha(0.3f);
                user_center_checkin_tv.setTextColor(Color.parseColor("#ffffff"));
            }
        }
    }

    private void setUserInfo() {
        boolean isHashUserCneter = ConfigureUtils.isHasUserCenter();
        if (isHashUserCneter) {
            setting_user_center.setVisibility(View.VISIBLE);
            settings_login_mark_btn.setVisibility(View.VISIBLE);
            user = new AuthUtils().getLoginUserInfo(getActivity());
            if (user != null) {

                user_center_logout_btn.setVisibility(View.VISIBLE);
                try {
                    user_center_name.setText(user.getNickName());
                    if (user.getType().equals("sina_weibo")) {
                        user_center_login_mark.setText("通过新浪微博登录");
                        user_center_login_mark_img.setImageResource(R.drawable.settings_icon_sina);
                    } else if (user.getType().equals("tencent_weibo")) {
                        user_center_login_mark.setText("通过腾讯微博登录");
                        user_center_login_mark_img.setImageResource(R.drawable.settings_icon_tengxun);
                    }

                    ConfigureUtils.loadingImg(user.getAvatarUrl(), user_center_head_img);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                user_center_head_img.setImageResource(R.drawable.info_user_avatar);
                user_center_logout_btn.setVisibility(View.GONE);
                settings_login_mark_btn.setVisibility(View.GONE);
                user_center_name.setText("");
            }
        } else {
            setting_user_center.setVisibility(View.GONE);
            settings_login_mark_btn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        // The data refresh starts before checkLogin; getUserInfo answers asynchronously, so its
        // callback usually runs after checkLogin has already set row visibility.
        super.onResume();
        MobclickAgent.onResume(mContext);
        getUserFromDB();
        checkLogin();
    }

    private void initView() {
        settingUtil = new UserSettingUtil(mContext, fdb, mSharedPreferenceService, sign);
        // Each row's visibility follows one ConfigureUtils flag and is set once here, because the
        // view is built only once.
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
        // Listeners are attached last, once settingUtil exists.
        setListener();
    }

    private void initData() {
        settingUtil.getVersionAll(setting_version_name);
        settingUtil.getTechnicalSupport(setting_support_name);
        settingUtil.getCacheSize(setting_clear_cache_size);
        // The two checkboxes start from the global notify and no-Wi-Fi-picture flags. The push box
        // is disabled when push is unavailable, though it stays checked if the notify flag is set.
        setting_push.setChecked(Variable.IS_RECEIVE_NOTIFY);
        setting_push.setEnabled(Variable.IS_HAS_PUSH);
        setting_loadimg.setChecked(Variable.NO_WIFI_NO_PIC);

        initWeather();
    }

    @SuppressLint("HandlerLeak")
    private void initWeather() {
        // The spinner shows and the old weather text is hidden before each fetch, so a retry from
        // the weather row resets the display.
        pb_loading.setVisibility(View.VISIBLE);
        setting_weather.setVisibility(View.GONE);
        if (ConfigureUtils.isHasWeather()) {
            // The Handler is made on the calling thread, here the main thread, so handleMessage
            // may touch the views directly.
            new WeatherProcessor().getWeather(fdb, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Util.logt("MenuFrameRightFragment", "" + msg.what);
                    switch (msg.what) {
                        // Codes 1 and 3 are handled alike: msg.obj is cast to a List<WeatherBean>,
                        // and only its first item fills the city and temperature range. An empty
                        // or null list still marks the weather as loaded.
                        case 1:
                        case 3:
                            pb_loading.setVisibility(View.GONE);
                            setting_weather.setVisibility(View.VISIBLE);
                            List<WeatherBean> data_list = (List<WeatherBean>) msg.obj;
                            if (data_list == null || data_list.size() <= 0) {
                            } else {
                                WeatherBean weatherItem = data_list.get(0);
                                tv_weather.setText(weatherItem.getCity_name() + "天气");
                                setting_weather.setText(weatherItem.getTemp_range());
                            }
                            weatherIsLoad = true;
                            break;
                        // On code 2, weatherIsLoad stays false, so a later tap on the weather row
                        // calls initWeather again instead of opening the weather page.
                        case 2:
                            pb_loading.setVisibility(View.GONE);
                            tv_weather.setText("获取天气");
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    private void setListener() {
        user_center_head_img.setOnClickListener(new OnClickEffectiveListener() {

            @Override
            public void onClickEffective(View v) {
                // The avatar tap has three outcomes: a toast when the user center is disabled, the
                // login screen when there is no token, and otherwise the user center page opened
                // under the sign tag.
                if (!ConfigureUtils.isHasUserCenter()) {
                    CustomToast.showToast(mContext, R.string.no_user_center);
                } else if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
                    Go2Util.goLoginActivity(mContext, sign);
                } else {
                    Go2Util.goTo(mContext, Go2Util.join(sign, "UserCenter", null), "", "", null);
                }
            }
        });
        user_center_logout_btn.setOnClickListener(new OnClickEffectiveListener() {

            @Override
            public void onClickEffective(View v) {
                // After logout, checkLogin re-reads SETTING_USER_TOKEN so the account rows match
                // the new login state.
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
                // The weather page opens only after a successful load; until then a tap retries
                // the fetch.
                if (weatherIsLoad) {
                    Go2Util.goTo(mContext, Go2Util.join(sign, "Weather", null), "", "", null);
                } else {
                    initWeather();
                }

            }
        });
        settings_login_mark_btn.setOnClickListener(new OnClickEffectiveListener() {

            @Override
            public void onClickEffective(View v) {
            }
        });
        settings_user_bind_layout.setOnClickListener(new OnClickEffectiveListener() {

            @Override
            public void onClickEffective(View v) {

            }
        });
        setting_clear_btn.setOnClickListener(new OnClickEffectiveListener() {

            @Override
            public void onClickEffective(View v) {
                // The size label is passed in so the helper can refresh it after clearing.
                settingUtil.clearCacheSize(setting_clear_cache_size);
            }
        });
        setting_score_btn.setOnClickListener(new OnClickEffectiveListener() {

            @Override
            public void onClickEffective(View v) {
                settingUtil.goScoreAction();

            }
        });
        setting_recommend_btn.setOnClickListener(new OnClickEffectiveListener() {

            @Override
            public void onClickEffective(View v) {
                settingUtil.goRecommendbyShare();
            }
        });
        setting_feedback_btn.setOnClickListener(new OnClickEffectiveListener() {

            @Override
            public void onClickEffective(View v) {
                settingUtil.goFeedbackAgent();
            }
        });
        setting_update_btn.setOnClickListener(new OnClickEffectiveListener() {

            @Override
            public void onClickEffective(View v) {
                settingUtil.goCheckUpdate();
            }
        });
        setting_about_btn.setOnClickListener(new OnClickEffectiveListener() {

            @Override
            public void onClickEffective(View v) {
                settingUtil.goAboutUs();
            }
        });
        setting_faver_btn.setOnClickListener(new OnClickEffectiveListener() {

            @Override
            public void onClickEffective(View v) {
                settingUtil.goFavoriteActivity();
            }
        });
        setting_guide.setOnClickListener(new OnClickEffectiveListener() {

            @Override
            public void onClickEffective(View v) {
                settingUtil.goGuide();
            }
        });

        settings_checkin_btn.setOnClickListener(new OnClickEffectiveListener() {

            @Override
            public void onClickEffective(View v) {
                // The current isSign and label go to the helper. After a check-in, getUserInfo
                // fetches the user again, and showData2View then updates isSign and the label from
                // the server.
                settingUtil.goCheckIn(isSign, user_center_checkin_tv, new UserSettingUtil.CheckInActionListener() {

                    @Override
                    public void checkInAction() {
                        getUserInfo();
                    }
                });
            }
        });

        // The checkbox and its whole row call the same helper with the checkbox, so tapping either
        // one toggles push the same way.
        setting_push.setOnClickListener(new OnClickEffectiveListener() {

            @Override
            public void onClickEffective(View v) {
                settingUtil.setPushSwitcher2(setting_push);
            }
        });
        setting_notify_btn.setOnClickListener(new OnClickEffectiveListener() {

            @Override
            public void onClickEffective(View v) {
                settingUtil.setPushSwitcher2(setting_push);
            }
        });

        // As with push, the row and its checkbox share one handler for the no-Wi-Fi-no-picture
        // setting.
        setting_loadimg_btn.setOnClickListener(new OnClickEffectiveListener() {

            @Override
            public void onClickEffective(View v) {
                settingUtil.setNoWifiNoPic(setting_loadimg);
            }
        });
        setting_loadimg.setOnClickListener(new OnClickEffectiveListener() {

            @Override
            public void onClickEffective(View v) {
                settingUtil.setNoWifiNoPic(setting_loadimg);
            }
        });
    }
}
