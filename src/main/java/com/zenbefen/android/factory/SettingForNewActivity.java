/*
 * Builds a settings screen whose rows are shown or hidden by ConfigureUtils flags, and passes each
 * row's clicks to one UserSettingUtil instance. onCreate sets the layout, fills the @InjectByName
 * fields through Injection.init, looks up the other views, attaches listeners, and then fills
 * labels and visibility. The push and image-loading rows mirror global flags in Variable. onResume
 * re-reads those flags each time the screen returns, so a change made on another screen shows up
 * here.
 */
package com.zenbefen.android.factory;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.listeners.OnClickEffectiveListener;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.InjectByName;
import com.zenbefen.android.factory.util.Injection;
import com.zenbefen.android.factory.util.UserSettingUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.widget.CustomToast;

/**
 * 功能：实现设置页面的逻辑
 */
public class SettingForNewActivity extends BaseSimpleActivity {

    /**
     * Created in initView from the base activity's context, database, preference service and sign.
     * Every click handler and initData call goes through this one instance, so it must exist
     * before setListener runs.
     */
    private UserSettingUtil settingUtil;
    /**
     * Filled by Injection.init rather than findViewById. The row and the checkbox below both
     * forward their clicks to the same setting call.
     */
    @InjectByName
    private LinearLayout setting_loadimg_btn;
    @InjectByName
    private CheckBox setting_loadimg;

    private Button userinfoBtn, guideBtn, aboutBtn, feedBackBtn, scoreBtn;
    private TextView versionTextView, setting_company_text;//当前版本，技术支持
    private LinearLayout updateVersionLayout, notifyLayout;//检查更新布局
    private LinearLayout pushOnLayout, pushOFFLayout;//设置开关

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_activity);
        // Must follow setContentView and precede initView, because setListener uses the injected
        // fields and they would still be null if initView ran first.
        Injection.init(this);
        // Listeners are attached before initData sets visibility, so hidden rows still carry
        // listeners; a GONE view receives no touch events, so they simply go unused.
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
    }

    @Override
    protected void onResume() {
        super.onResume();
        //推送
        if (Variable.IS_RECEIVE_NOTIFY) {
            pushOnLayout.setVisibility(View.VISIBLE);
            pushOFFLayout.setVisibility(View.GONE);
        } else {
            pushOnLayout.setVisibility(View.GONE);
            pushOFFLayout.setVisibility(View.VISIBLE);
        }
        //加载图片
        setting_loadimg.setChecked(Variable.NO_WIFI_NO_PIC);
    }

    /**
     * 初始化View
     */
    private void initView() {
        // Built first because setListener, called at the end of this method, captures it in every
        // handler.
        settingUtil = new UserSettingUtil(mContext, fdb, mSharedPreferenceService, sign);
        setting_company_text = (TextView) findViewById(R.id.setting_company_text);
        notifyLayout = (LinearLayout) findViewById(R.id.setting_notify_btn);
        pushOnLayout = (LinearLayout) findViewById(R.id.btn_on_layout);
        pushOFFLayout = (LinearLayout) findViewById(R.id.btn_off_layout);
        userinfoBtn = (Button) findViewById(R.id.setting_userinfo_btn);
        guideBtn = (Button) findViewById(R.id.setting_new_lead_btn);
        aboutBtn = (Button) findViewById(R.id.setting_about_btn);
        updateVersionLayout = (LinearLayout) findViewById(R.id.settinig_update_version);
        versionTextView = (TextView) findViewById(R.id.setting_version_name);
        feedBackBtn = (Button) findViewById(R.id.setting_feedback_btn);
        scoreBtn = (Button) findViewById(R.id.setting_score_btn);
        setListener();
    }

    /**
     * 初始化数据显示
     */
    private void initData() {
        // The helper writes directly into the TextViews passed in, so they must already have been
        // looked up in initView.
        settingUtil.getTechnicalSupport(setting_company_text);
        settingUtil.getVersion(versionTextView, false);
        // The user-center button is always hidden here, so its listener, which checks the
        // user-center switch and the token, cannot be reached by touch on this screen.
        userinfoBtn.setVisibility(View.GONE);
        // Each remaining entry is shown only when its ConfigureUtils switch is on; for example,
        // isHasPush returning false hides the whole notify row.
        notifyLayout.setVisibility(ConfigureUtils.isHasPush() ? View.VISIBLE : View.GONE);
        aboutBtn.setVisibility(ConfigureUtils.isHasAboutUs() ? View.VISIBLE : View.GONE);
        guideBtn.setVisibility(ConfigureUtils.isHasGuide() ? View.VISIBLE : View.GONE);
        feedBackBtn.setVisibility(ConfigureUtils.isHasFeedback() ? View.VISIBLE : View.GONE);
        scoreBtn.setVisibility(ConfigureUtils.isHasScore() ? View.VISIBLE : View.GONE);
        setting_loadimg_btn.setVisibility(ConfigureUtils.isLoadImg() ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置按钮监听器
     */
    private void setListener() {
        setting_loadimg_btn.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View view) {
                // The checkbox is passed in so the helper can work on its state. The same call is
                // wired to the checkbox itself, so a tap on either the row or the box toggles one
                // setting.
                settingUtil.setNoWifiNoPic(setting_loadimg);
            }
        });

        setting_loadimg.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View view) {
                settingUtil.setNoWifiNoPic(setting_loadimg);
            }
        });

        notifyLayout.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View view) {
                // Both layouts go to the helper so it can swap their visibility; this is the same
                // pair that onResume sets from Variable.IS_RECEIVE_NOTIFY.
                settingUtil.setPushSwitcher(pushOnLayout, pushOFFLayout);
            }
        });

        //用户中心的入口
        userinfoBtn.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View view) {
                // Three outcomes: with no user center configured a toast is shown; with an empty
                // token the login screen opens; otherwise the UserCenterForWX target joined with
                // sign is opened.
                if (!ConfigureUtils.isHasUserCenter()) {
                    CustomToast.showToast(mContext, R.string.no_user_center);
                } else {
                    if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
                        Go2Util.goLoginActivity(mContext, sign);
                    } else {
                        Go2Util.goTo(mContext, Go2Util.join(sign, "UserCenterForWX", null), "", "", null);
                    }
                }
            }
        });

        //使用引导
        guideBtn.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View view) {
                settingUtil.goGuide();
            }
        });

        aboutBtn.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View view) {
                settingUtil.goAboutUs();
            }
        });

        //检查更新
        updateVersionLayout.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View view) {
                settingUtil.goCheckUpdate();
            }
        });

        //意见反馈
        feedBackBtn.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View view) {
                settingUtil.goFeedbackAgent();
            }
        });

        //评价我们
        scoreBtn.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View view) {
                settingUtil.goScoreAction();
            }
        });
    }
}
