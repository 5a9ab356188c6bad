/*
 * Builds the side-menu "mine" panel: it inflates one layout, has Injection.init fill the annotated
 * view fields from it, applies ConfigureUtils feature switches to show or hide entries, and wires
 * click handlers that mostly hand off to UserSettingUtil or Go2Util. On every resume it recomputes
 * the entries that depend on login, draws any locally stored user row for the current token, then
 * asks the server for member data, whose reply overwrites the shared bean and redraws. Weather
 * loads asynchronously through a Handler, and weatherIsLoad decides whether tapping weather opens
 * the weather page or retries. The bean and isSign fields link the display code to the
 * points-center and check-in handlers.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenbefen.android.factory.base.BaseFragment;
import com.zenbefen.android.factory.bean.UserBean;
import com.zenbefen.android.factory.bean.UserInfo;
import com.zenbefen.android.factory.bean.WeatherBean;
import com.zenbefen.android.factory.listeners.OnClickEffectiveListener;
import com.zenbefen.android.factory.ui.views.imageview.CircleImageView;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.slidingmenu.lib.SlidingMenu;

import java.util.List;

public class MineRightForNewWXFragment extends BaseFragment {

    /**
     * Source tag passed to Go2Util.join and goLoginActivity for every page this panel opens.
     */
    private String sign = "MineRightForNewWX";

    /**
     * When true, onResume hides the QR-code entry for logged-out users; read once in onCreate from
     * "userInfo/show_qrcode_need_login".
     */
    private boolean needLogin = false;
    /**
     * Picks between the two header layouts: a level label plus message flag (true) or the check-in
     * button (false).
     */
    private boolean isNewStyle;
    /**
     * Set true only by weather results in cases 1 and 3 and never reset here, so after one success
     * a tap always opens the weather page.
     */
    private boolean weatherIsLoad = false;

    /**
     * Check-in state parsed in showData2View; 0 means not yet checked in, and it is passed to
     * goCheckIn.
     */
    private int isSign;
    /**
     * Created in initView and used by initData and most click handlers, so initView must run
     * first.
     */
    private UserSettingUtil settingUtil;

    @InjectByName
    private TextView login_account;
    @InjectByName
    private TextView login_account_lv;
    @InjectByName
    private ImageView login_extra_newmsg;
    @InjectByName
    private LinearLayout content_layout;
    @InjectByName
    private LinearLayout user_info_layout;
    @InjectByName
    private LinearLayout info_checkin_btn;
    @InjectByName
    private LinearLayout info_myfavor_btn;
    @InjectByName
    private LinearLayout info_settings_btn;
    @InjectByName
    private LinearLayout info_recommend_btn;
    @InjectByName
    private LinearLayout info_recommendpeople_btn;
    @InjectByName
    private LinearLayout info_invitepeople_btn;
    @InjectByName
    private LinearLayout info_qrcode_btn;
    @InjectByName
    private LinearLayout info_launchimage_btn;
    @InjectByName
    private LinearLayout slist;
    @InjectByName
    private LinearLayout info_web_layout;

    @InjectByName
    private TextView setting_weather;

    @InjectByName
    private TextView tv_weather;
    @InjectByName
    private TextView share_with_f;
    @InjectByName
    private TextView login_extra_jifen;
    @InjectByName
    private LinearLayout login_extra_ll;
    @InjectByName
    private LinearLayout user_layout;
    @InjectByName
    private TextView login_extra_jifenmall;
    @InjectByName
    private TextView tv_yaoqingpeople;
    @InjectByName
    private CircleImageView user_photo;
    @InjectByName
    private TextView setting_clear_cache_size;
    @InjectByName
    private TextView version_name;
    @InjectByName
    private TextView info_checkin_text;
    @InjectByName
    private ImageView info_checkin_image;

    @InjectByName
    private TextView tv_myfavor;
    @InjectByName
    private TextView tv_recommendpeople;
    @InjectByName
    private TextView tv_setting;
    @InjectByName
    private TextView tv_clear;
    @InjectByName
    private TextView tv_qrcode;
    @InjectByName
    private TextView tv_recommend;

    @InjectByName
    private ProgressBar pb_loading;

    @InjectByName
    private LinearLayout setting_weather_btn;
    @InjectByName
    private LinearLayout setting_clear_btn;

    /**
     * Display options with the check-in icon as stub, empty-URI and failure image, built once in
     * onCreate.
     */
    private DisplayImageOptions mMenuRightDefaultPic;

    UserInfo user;

    /**
     * Neither constructor does any setup; everything happens in onCreate and onCreateView.
     */
    public MineRightForNewWXFragment(SlidingMenu menu) {

    }

    public MineRightForNewWXFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UmengUtil.onEvent(mContext, "settings");
        // Only the exact value "templateset2" gives true; a missing key falls back to "" and gives
        // false.
        isNewStyle = "templateset2".equals(ConfigureUtils.getMultiValue(ConfigureUtils.template_map, "userTemplateSet", ""));
        // A missing key falls back to the string "false", so the QR entry stays visible to
        // logged-out users unless configured otherwise.
        needLogin = ConvertUtils.toBoolean(ConfigureUtils.getMultiValue(ConfigureUtils.api_map, "userInfo/show_qrcode_need_login", "false"));
        // RGB_565 uses two bytes per pixel instead of four, which halves bitmap memory at the cost
        // of alpha.
        mMenuRightDefaultPic = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.icon_checkin).showImageForEmptyUri(R.drawable.icon_checkin)
                .showImageOnFail(R.drawable.icon_checkin).cacheInMemory(true).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        // The content view is kept across view recreation, so inflation, injection, initView and
        // initData run once per fragment instance. Their order matters: injection fills the fields
        // initView uses, and initView creates settingUtil, which initData needs.
        if (null == mContentView) {
            mContentView = inflater.inflate(R.layout.menu_frame_right_layout, null);
            Injection.init(this, mContentView);
            initView();
            initData();
        }
        // A reused view may still be attached to the old container; Android throws
        // IllegalStateException when a view that already has a parent is added again, so it is
        // detached first.
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }
        return mContentView;
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtil.onPause(mContext);
    }

    /**
     * 登陆的相关状况
     */
    private void checkLogin() {
        // A null or empty token counts as logged out: points, check-in, message flag and the web
        // entries are all hidden, and the account text falls back to the login prompt.
        if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
            share_with_f.setVisibility(View.VISIBLE);
            login_account.setText(getString(R.string.info_login_account));
            user_photo.setImageResource(R.drawable.info_user_avatar2);
            login_extra_ll.setVisibility(View.GONE);
            login_account_lv.setVisibility(View.GONE);
            login_extra_jifen.setVisibility(View.GONE);
            login_extra_jifenmall.setVisibility(View.GONE);
            info_checkin_btn.setVisibility(View.GONE);
            login_extra_newmsg.setVisibility(View.GONE);
            // Drops the entries that getMenuFrameWebContentData added in initView, as well as
            // hiding the container.
            info_web_layout.removeAllViews();
            info_web_layout.setVisibility(View.GONE);
        } else {
            share_with_f.setVisibility(View.GONE);
            login_extra_ll.setVisibility(View.VISIBLE);
            login_extra_jifen.setVisibility(ConfigureUtils.isHasGlod() ? View.VISIBLE : View.GONE);
            login_extra_jifenmall.setVisibility(ConfigureUtils.isHasGlod() ? View.VISIBLE : View.GONE);
            login_extra_newmsg.setVisibility(ConfigureUtils.isHasMessage() ? View.VISIBLE : View.GONE);
            // The level label appears only in the new style, and check-in only in the old style
            // when the feature is enabled.
            login_account_lv.setVisibility(isNewStyle ? View.VISIBLE : View.GONE);
            if (!isNewStyle) {
                info_checkin_btn.setVisibility(ConfigureUtils.isHasCheckIn() ? View.VISIBLE : View.GONE);
            } else {
                info_checkin_btn.setVisibility(View.GONE);
            }
        }
    }

    private void getUserFromDB() {
        // 转义单引号，避免拼接进查询条件时破坏语句
        String token = Variable.SETTING_USER_TOKEN == null ? null : Variable.SETTING_USER_TOKEN.replace("'", "''");
        // Example: token ab'c gives the condition access_token='ab''c'. A null token gives the
        // literal text access_token='null'.
        List<UserBean> list = fdb.findAllByWhere(UserBean.class, "access_token='" + token + "'");
        // Only the first matching row is used; an empty or null result leaves the view as it was.
        if (null != list && list.size() > 0) {
            UserBean bean = list.get(0);
            if (null != bean) {
                this.bean = bean;
                showData2View(bean);
            }
        }
        // The server request always follows, even when a local row was found, so the stored row
        // shows first and the server reply replaces it.
        getUserInfo();
    }

    private void getUserInfo() {
        String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "userInfo/m_member", null);
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

            @Override
            public void successResponse(String response) {
                try {
                    // An empty list makes get(0) throw; that exception is caught below and only
                    // printed, so the view keeps whatever it last showed.
                    UserBean ub = UserJsonUtil.getSettingList(response).get(0);
                    // The server result replaces the cached bean and is shown whether or not
                    // getUserFromDB already found a local row.
                    if (null != ub) {
                        MineRightForNewWXFragment.this.bean = ub;
                        showData2View(MineRightForNewWXFragment.this.bean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {

            @Override
            public void errorResponse(String error) {
                // Separates "no network" from "network up but request failed" for the toast.
                if (!Util.isConnected()) {
                    showToast(R.string.no_connection);
                } else {
                    showToast(R.string.error_connection);
                }

            }
        });

    }

    /**
     * Shared between showData2View and the points-center handler; it stays null until either the
     * database or the server returns a row.
     */
    private UserBean bean;

    @SuppressLint("NewApi")
    private void showData2View(UserBean bean) {
        // Each field is written only when it is non-empty, so a blank value keeps the earlier
        // text, such as the login prompt that checkLogin sets.
        if (!TextUtils.isEmpty(bean.getNick_name())) {
            login_account.setText(bean.getNick_name());
        }
        // Copies the password flag into the global Variable, where other screens can read it.
        Variable.IS_EXIST_PASSWORD = bean.getIs_exist_password();
        if (!TextUtils.isEmpty(bean.getAvatar())) {
            // Asks for a 200×200 version of the avatar URL.
            ConfigureUtils.loadingImgWithOutAnim(Util.getImageUrlByWidthHeight(bean.getAvatar(), 200, 200), user_photo);
        }
        // Points text is set only when the gold feature is enabled.
        if (!TextUtils.isEmpty(bean.getCredit1()) && ConfigureUtils.isHasGlod()) {
            login_extra_jifen.setText(bean.getCredit1() + "");
        }

        if (isNewStyle) {
            if (!TextUtils.isEmpty(bean.getDigitalname())) {
                login_account_lv.setText(bean.getDigitalname());
            }
            // The MSGCHECKED preference defaults to true when unset. Because this runs after
            // checkLogin when the server reply arrives, it overrides the message-flag visibility
            // that checkLogin set from isHasMessage.
            if (mSharedPreferenceService.get("MSGCHECKED", true)) {
                login_extra_newmsg.setVisibility(View.VISIBLE);
            } else {
                login_extra_newmsg.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(bean.getCredit1())) {
                login_extra_jifen.setText(bean.getCredit1());
            }
        } else {
            if (!TextUtils.isEmpty(bean.getIsSign())) {
                try {
                    // Example: "0" gives 0 (not checked in), "1" or "2" gives non-zero (checked
                    // in), and "abc" fails parsing and gives 0.
                    isSign = Integer.valueOf(bean.getIsSign());
                } catch (Exception ex) {
                    isSign = 0;
                }
                if (isSign == 0) {
                    info_checkin_text.setText("签到");
                    info_checkin_image.setImageResource(R.drawable.icon_checkin);
                    // Full opacity marks check-in as available, and 0.3 dims the text once it is
                    // done. Both branches reset the text color to white, which replaces the
                    // configured color from initView.
                    info_checkin_text.setAlpha(1.0f);
                    info_checkin_text.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    info_checkin_text.setText("已签到");
                    info_checkin_image.setImageResource(R.drawable.icon_hascheckin);
                    info_checkin_text.setAlpha(0.3f);
                    info_checkin_text.setTextColor(Color.parseColor("#ffffff"));
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        UmengUtil.onResume(mContext);
        // The invite entry needs both the feature switch and a logged-in token, and it is
        // recomputed on every resume so that logging in or out is reflected.
        info_invitepeople_btn.setVisibility(ConfigureUtils.isHasInviteUser() && !TextUtils.isEmpty(Variable.SETTING_USER_TOKEN) ? View.VISIBLE : View.GONE);
        if (ConfigureUtils.isHasQrcode()) {
            if (needLogin) {
                info_qrcode_btn.setVisibility(TextUtils.isEmpty(Variable.SETTING_USER_TOKEN) ? View.GONE : View.VISIBLE);
            } else {
                info_qrcode_btn.setVisibility(View.VISIBLE);
            }
        } else {
            info_qrcode_btn.setVisibility(View.GONE);
        }
        // The stored row is drawn before checkLogin, so checkLogin's visibility rules win for that
        // pass. The asynchronous server reply lands later and can change the check-in and message
        // views again.
        getUserFromDB();
        checkLogin();
    }

    private void initView() {
        // The 3dp border is converted to pixels for the current density.
        user_photo.setBorderWidth(Util.dip2px(3.0f));
        // ARGB with alpha 0x30 gives a mostly transparent black ring.
        user_photo.setBorderColor(Color.parseColor("#30000000"));
        settingUtil = new UserSettingUtil(mContext, fdb, mSharedPreferenceService, "");
        settingUtil.getMenuFrameWebContentData(info_web_layout, R.layout.mine_wx_weblayout_item, 50);
        // The avatar is a square 12% of Variable.HEIGHT; for example 1920 × 0.12 = 230.4, which
        // the int cast truncates to 230 px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (Variable.HEIGHT * 0.12), (int) (Variable.HEIGHT * 0.12));
        user_photo.setLayoutParams(params);
        share_with_f.setText("和好友一起分享精彩" + Variable.CITY_NAME);
        info_recommendpeople_btn.setVisibility(ConfigureUtils.isHasRecommendUser() ? View.VISIBLE : View.GONE);
        login_extra_jifen.setVisibility(ConfigureUtils.isHasGlod() ? View.VISIBLE : View.GONE);
        login_extra_jifenmall.setVisibility(ConfigureUtils.isHasGlod() ? View.VISIBLE : View.GONE);
        info_myfavor_btn.setVisibility(ConfigureUtils.isCanFaver() ? View.VISIBLE : View.GONE);
        setting_weather_btn.setVisibility(ConfigureUtils.isHasWeather() ? View.VISIBLE : View.GONE);
        setting_clear_btn.setVisibility(ConfigureUtils.isHasClearCache() ? View.VISIBLE : View.GONE);
        info_recommend_btn.setVisibility(ConfigureUtils.isHasRecommend() ? View.VISIBLE : View.GONE);
        info_launchimage_btn.setVisibility(ConfigureUtils.isHasMeiTu() ? View.VISIBLE : View.GONE);

        // One configured color, white if unset, is applied to all menu labels.
        int textColor = ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "rightmenuTextNormalColor", "#ffffff");
        info_checkin_text.setTextColor(textColor);
        tv_weather.setTextColor(textColor);
        tv_myfavor.setTextColor(textColor);
        login_account.setTextColor(textColor);
        tv_recommendpeople.setTextColor(textColor);
        tv_yaoqingpeople.setTextColor(textColor);
        tv_setting.setTextColor(textColor);
        tv_clear.setTextColor(textColor);
        tv_qrcode.setTextColor(textColor);
        tv_recommend.setTextColor(textColor);
        setting_weather.setTextColor(textColor);
        setting_clear_cache_size.setTextColor(textColor);
        // Listeners are attached last, after settingUtil exists, because several handlers call it.
        setListener();
    }

    private void initData() {
        // Version and cache size are read once per view creation; the cache label changes again
        // only through the clear-cache handler.
        settingUtil.getVersion(version_name, true);
        settingUtil.getCacheSize(setting_clear_cache_size);
        initWeather();
    }

    /**
     * 初始化天气
     */
    private void initWeather() {
        // The spinner is shown and the temperature hidden before the feature check, so each retry
        // from the weather button starts from the loading state.
        pb_loading.setVisibility(View.VISIBLE);
        setting_weather.setVisibility(View.INVISIBLE);
        if (ConfigureUtils.isHasWeather()) {
            WeatherProcessor mWeatherHelper = new WeatherProcessor();
            // A Handler made with no Looper argument binds to the current thread's looper. This
            // runs on the main thread, so handleMessage may touch views directly.
            mWeatherHelper.getWeather(fdb, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Util.logt("MenuFrameRightFragment2", msg.what + "");
                    // Codes 1 and 3 are handled the same way, 2 takes the failure path, and any
                    // other code is ignored and leaves the spinner visible.
                    switch (msg.what) {
                        case 1:
                        case 3:
                            pb_loading.setVisibility(View.GONE);
                            setting_weather.setVisibility(View.VISIBLE);
                            // 将请求下来的数据，设置在天气TextView上
                            List<WeatherBean> data_list = (List<WeatherBean>) msg.obj;
                            // City and temperature are set only from the first entry; an empty
                            // list still counts as loaded below.
                            if (null != data_list && data_list.size() > 0) {
                                WeatherBean bean = data_list.get(0);
                                tv_weather.setText(bean.getCity_name() + "天气");
                                setting_weather.setText(bean.getTemp_range());
                            }
                            weatherIsLoad = true;
                            break;
                        // On code 2 the temperature view stays INVISIBLE and weatherIsLoad stays
                        // false, so the next tap on the weather entry calls initWeather again.
                        case 2:
                            pb_loading.setVisibility(View.GONE);
                            tv_weather.setText("获取天气");
                            break;
                    }
                }
            });
        }
    }

    private void setListener() {

        // 用户信息布局点击事件
        user_info_layout.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                // With no user center a toast is shown. Otherwise a logged-out user goes to login,
                // and a logged-in user goes to the user-center page that matches the style.
                if (!ConfigureUtils.isHasUserCenter()) {
                    CustomToast.showToast(mContext, R.string.no_user_center);
                } else {
                    if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
                        Go2Util.goLoginActivity(mContext, sign);
                    } else {
                        if (isNewStyle) {
                            Go2Util.goTo(mContext, Go2Util.join(sign, "UserCenterForNewWX", null), "", "", null);
                        } else {
                            Go2Util.goTo(mContext, Go2Util.join(sign, "UserCenterForWX", null), "", "", null);
                        }
                    }
                }
            }
        });

        // 积分中心
        login_extra_jifen.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                // Passes the shared bean, which is still null if neither the database nor the
                // server has returned a user yet.
                settingUtil.goJiFenCenter(bean);
            }
        });
        // 积分商城
        login_extra_jifenmall.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                settingUtil.goDuiHuan();
            }
        });

        // 天气页面，未加载成功时重新加载
        setting_weather_btn.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                // Opens the weather page after a successful load, and otherwise reloads in place.
                if (weatherIsLoad) {
                    Go2Util.goTo(mContext, Go2Util.join(sign, "Weather", null), "", "", null);
                } else {
                    initWeather();
                }
            }
        });

        // 设置按键事件
        info_settings_btn.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                // The settings page chosen depends on whether the user-center feature is enabled.
                if (ConfigureUtils.isHasUserCenter()) {
                    Go2Util.goTo(mContext, Go2Util.join(sign, "SettingForNew", null), "", "", null);
                } else {
                    Go2Util.goTo(mContext, Go2Util.join(sign, "SettingForZaker", null), "", "", null);
                }
            }
        });
        // 清除缓存
        setting_clear_btn.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                settingUtil.clearCacheSize(setting_clear_cache_size);
            }
        });
        // 推荐
        info_recommend_btn.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                settingUtil.goRecommendbyMessage();
            }
        });
        // 我的收藏
        info_myfavor_btn.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                settingUtil.goFavoriteActivity();
            }
        });

        // 美图
        info_launchimage_btn.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                settingUtil.goLaunchimage();
            }
        });
        // 推荐人
        info_recommendpeople_btn.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                settingUtil.goRecommendPersonActivity();
            }
        });

        // 邀请人
        info_invitepeople_btn.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                settingUtil.goInvite();
            }
        });
        // 二维码
        info_qrcode_btn.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                settingUtil.goEWM();
            }
        });
        // 签到
        info_checkin_btn.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                // After a check-in, the member data is fetched again so that showData2View
                // refreshes isSign and the button's text, icon and dimming.
                settingUtil.goCheckIn(isSign, info_checkin_text, new UserSettingUtil.CheckInActionListener() {
                    @Override
                    public void checkInAction() {
                        getUserInfo();
                    }
                });
            }
        });
    }

}
