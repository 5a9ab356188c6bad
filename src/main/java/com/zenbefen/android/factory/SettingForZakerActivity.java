/*
 * Builds the settings screen: onCreate inflates the layout and tints its background from the
 * template colour, then calls Injection.init before initView and initData use the annotated view
 * fields. initView shows or hides each row by a ConfigureUtils flag, creates the UserSettingUtil
 * and attaches click listeners that pass the real work to it. initData fills the version, support
 * and cache labels and both checkboxes, then starts the weather fetch. The fetch result arrives on
 * a Handler and sets weatherIsLoad, which decides whether a tap on the weather row opens the
 * weather page or fetches again.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.bean.WeatherBean;
import com.zenbefen.android.factory.listeners.OnClickEffectiveListener;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.InjectByName;
import com.zenbefen.android.factory.util.Injection;
import com.zenbefen.android.factory.util.UmengUtil;
import com.zenbefen.android.factory.util.UserSettingUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.WeatherProcessor;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.widget.CustomToast;

import java.util.List;

public class SettingForZakerActivity extends BaseSimpleActivity {
    @InjectByName
    private View pb_loading;

    @InjectByName
    private LinearLayout setting_weather_btn;
    @InjectByName
    private LinearLayout setting_clear_btn;
    @InjectByName
    private LinearLayout setting_notify_btn;
    @InjectByName
    private LinearLayout setting_loadimg_btn;
    @InjectByName
    private LinearLayout setting_score_btn;
    @InjectByName
    private LinearLayout setting_recommend_btn;
    @InjectByName
    private LinearLayout setting_feedback_btn;
    @InjectByName
    private LinearLayout setting_update_btn;
    @InjectByName
    private LinearLayout setting_about_btn;
    @InjectByName
    private LinearLayout setting_bg_btn;
    @InjectByName
    private LinearLayout setting_guide;
    @InjectByName
    private LinearLayout setting_faver_btn;
    @InjectByName
    private LinearLayout settings_user_bind_layout;
    @InjectByName
    private LinearLayout settings_login_mark_btn;
    @InjectByName
    private TextView tv_weather;

    /**
     * 技术支持
     */
    @InjectByName
    private TextView setting_support_name;
    /**
     * 版本号
     */
    @InjectByName
    private TextView setting_version_name;
    /**
     * 天气
     */
    @InjectByName
    private TextView setting_weather;
    /**
     * 缓存大小
     */
    @InjectByName
    private TextView setting_clear_cache_size;
    /**
     * 推送开关
     */
    @InjectByName
    private CheckBox setting_push;
    /**
     * 无图模式
     */
    @InjectByName
    private CheckBox setting_loadimg;

    @InjectByName
    private TextView user_center_bind_tel_tv;
    @InjectByName
    private ImageView user_center_login_mark_img;
    @InjectByName
    private TextView user_center_login_mark;

    /**
     * Created in initView and used by initData and every listener, so initView must run first.
     */
    private UserSettingUtil settingUtil;
    /**
     * Set true only when the weather Handler receives code 1 or 3. After code 2 it stays false, so
     * the next tap on the weather row retries the fetch instead of navigating.
     */
    private boolean weatherIsLoad = false;

    @Override
    @SuppressLint("InflateParams")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UmengUtil.onEvent(this, "settings");
        this.mContext = this;
        View root = getLayoutInflater().inflate(R.layout.user_center_zaker, null);
        setContentView(root);
        root.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "globalBackground", "#ffffff"));

        // Must run before initView and initData. Nothing else in this class assigns the
        // @InjectByName view fields, and both methods dereference them straight away.
        Injection.init(this);
        initView();
        initData();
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
    protected void onResume() {
        super.onResume();
        UmengUtil.onResume(this);
    }

    private void initView() {
        settingUtil = new UserSettingUtil(mContext, fdb, mSharedPreferenceService, sign);
        // Each optional row is kept or removed (GONE, taking no space) by its own configuration
        // flag. The background, user-bind and login-mark rows are not toggled here.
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
        // Listeners are attached to every row, including rows just hidden, because setListener
        // does not check visibility.
        setListener();
    }

    private void initData() {
        settingUtil.getVersionAll(setting_version_name);
        settingUtil.getTechnicalSupport(setting_support_name);
        settingUtil.getCacheSize(setting_clear_cache_size);
        // Both checkboxes start from the global Variable flags. The push checkbox is also disabled
        // when Variable.IS_HAS_PUSH is false, while its row click still goes to setPushSwitcher2.
        setting_push.setChecked(Variable.IS_RECEIVE_NOTIFY);
        setting_push.setEnabled(Variable.IS_HAS_PUSH);
        setting_loadimg.setChecked(Variable.NO_WIFI_NO_PIC);
        initWeather();
    }

    private void initWeather() {
        // The spinner shows and the temperature text is hidden until the Handler gets a result.
        // Each retry from the weather row resets them the same way.
        pb_loading.setVisibility(View.VISIBLE);
        setting_weather.setVisibility(View.GONE);
        if (ConfigureUtils.isHasWeather()) {
            // A Handler built with no arguments delivers messages on the looper of the thread that
            // creates it. Here that is the thread running onCreate or the click, so the view
            // updates in handleMessage touch views on that thread.
            new WeatherProcessor().getWeather(fdb, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Util.logt("MenuFrameRightFragment", msg.what + "");
                    switch (msg.what) {
                        // Codes 1 and 3 are handled alike: msg.obj is cast to a list of
                        // WeatherBean and only the first entry is shown, as the city name plus
                        // "天气" and its temperature range. A null or empty list leaves the labels
                        // unchanged but still marks the weather as loaded.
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
                        // On code 2 the spinner is hidden and the label reset, and msg.obj is
                        // shown as a toast. The temperature text stays hidden and weatherIsLoad is
                        // untouched, so tapping the row fetches again.
                        case 2:
                            pb_loading.setVisibility(View.GONE);
                            tv_weather.setText("获取天气");
                            CustomToast.showToast(mActivity, msg.obj + "");
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void goBack() {
        // The transition is overridden after finish so the screen leaves with a fade-in and
        // slide-out-right animation instead of the default.
        finish();
        overridePendingTransition(R.anim.anim_fade_in, R.anim.slide_out_right);
    }

    private void setListener() {
        setting_weather_btn.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                // Example: the first fetch answers with code 2, so weatherIsLoad is still false
                // and the tap calls initWeather again. Once a code 1 or 3 answer has arrived, the
                // same tap opens the "Weather" target built from sign.
                if (weatherIsLoad) {
                    Go2Util.goTo(mContext, Go2Util.join(sign, "Weather", null), "", "", null);
                } else {
                    initWeather();
                }
            }
        });
        setting_clear_btn.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                settingUtil.clearCacheSize(setting_clear_cache_size);
            }
        });
        setting_notify_btn.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                settingUtil.setPushSwitcher2(setting_push);
            }
        });
        setting_loadimg_btn.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                settingUtil.setNoWifiNoPic(setting_loadimg);
            }
        });
        // The checkbox gets the same handler as its row, so tapping either the row or the box goes
        // through setNoWifiNoPic.
        setting_loadimg.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                settingUtil.setNoWifiNoPic(setting_loadimg);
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
        // The background row is never hidden by initView, so this route to the "BgManager" target
        // is always reachable.
        setting_bg_btn.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                Go2Util.goTo(mContext, Go2Util.join(sign, "BgManager", null), "", "", null);
            }
        });
        setting_guide.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                settingUtil.goGuide();
            }
        });
        setting_faver_btn.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                settingUtil.goFavoriteActivity();
            }
        });
    }

}
