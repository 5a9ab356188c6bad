/*
 * Settings screen whose rows are shown or hidden by app configuration flags and whose clicks all
 * delegate to a UserSettingUtil. Annotated view fields are filled by Injection.init, which must
 * run after setContentView. For the "MineForXZ" and "MineForCZ" ui values it removes entries from
 * the global Variable.solidify list while the screen is alive, keeping a copy that onDestroy puts
 * back. onResume refreshes the push on/off icons and the no-wifi-no-picture checkbox from global
 * Variable flags.
 */
package com.zenbefen.android.factory;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.listeners.OnClickEffectiveListener;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.InjectByName;
import com.zenbefen.android.factory.util.Injection;
import com.zenbefen.android.factory.util.UserSettingUtil;
import com.zenbefen.android.factory.variable.Variable;

import java.util.ArrayList;
import java.util.List;

public class SettingForCZActivity extends BaseSimpleActivity {

    @InjectByName
    private LinearLayout
            setting_clear_btn_layout,
            setting_clear_btn;//直接布局

    @InjectByName
    private LinearLayout
            setting_new_lead_layout;//直接布局

    @InjectByName
    private LinearLayout
            setting_score_btn_layout,
            setting_feedback_btn_layout;

    @InjectByName
    private LinearLayout
            setting_update_btn_layout,
            setting_loadimg_btn;//wifi图片

    @InjectByName
    private LinearLayout setting_notify_btn; //手机通知

    @InjectByName
    private Button setting_new_lead_btn,setting_aboutus_btn,setting_feedback_btn,setting_score_btn,setting_recommend_btn,setting_update_btn;//直接布局

    @InjectByName
    private TextView setting_support_name,setting_clear_cache_size;

    @InjectByName
    private CheckBox setting_loadimg;

    @InjectByName
    private ImageView
            btn_on_layout,
            btn_off_layout;

    /**
     * Created in initView and used by every click handler and by initData.
     */
    private UserSettingUtil settingUtil;
    /**
     * Copy of Variable.solidify taken before entries are removed; stays null for any other ui
     * value, in which case onDestroy leaves the global list alone.
     */
    public  List<String> solidify_this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // "MineForXZ" removes four entries, "MineForCZ" only "gengxin"; both copy the list first
        // so the removed entries can be restored.
        if(module_data != null && "MineForXZ".equals(ConfigureUtils.getMultiValue(module_data,"ui",""))) {
            solidify_this = new ArrayList<>(Variable.solidify);
            Variable.solidify.remove("pingfen");
            Variable.solidify.remove("yijian");
            Variable.solidify.remove("tuijian");
            Variable.solidify.remove("inviterUser");

        }else if(module_data != null && "MineForCZ".equals(ConfigureUtils.getMultiValue(module_data,"ui",""))){
            solidify_this = new ArrayList<>(Variable.solidify);
            Variable.solidify.remove("gengxin");

        }

        // Layout must be inflated before Injection.init so the views it binds exist.
        setContentView(R.layout.set_activity_cz);

        Injection.init(this);
        // initView must run before initData because it creates settingUtil, which initData uses.
        initView();
        initData();
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        actionBar.setTitle("设置");
    }

    @Override
    public void onResume() {
        super.onResume();
        //通知开关
        if (Variable.IS_RECEIVE_NOTIFY) {
            btn_on_layout.setVisibility(View.VISIBLE);
            btn_off_layout.setVisibility(View.GONE);
        } else {
            btn_on_layout.setVisibility(View.GONE);
            btn_off_layout.setVisibility(View.VISIBLE);
        }
        // Checkbox reflects the global flag rather than its own saved state.
        setting_loadimg.setChecked(Variable.NO_WIFI_NO_PIC);

    }

    private void initData(){
        settingUtil.getTechnicalSupport(setting_support_name);
        settingUtil.getCacheSize(setting_clear_cache_size);

    }

    private void initView(){
        settingUtil = new UserSettingUtil(mContext, fdb,mSharedPreferenceService, sign);

        //清除图片缓存
        setting_clear_btn_layout.setVisibility(ConfigureUtils.isHasClearCache() ? View.VISIBLE : View.GONE);
        setting_notify_btn.setVisibility(ConfigureUtils.isHasPush() ? View.VISIBLE : View.GONE);
        setting_loadimg_btn.setVisibility(ConfigureUtils.isLoadImg() ? View.VISIBLE : View.GONE);
        //使用帮助
        setting_new_lead_layout.setVisibility(ConfigureUtils.isHasGuide() ? View.VISIBLE : View.GONE);
        setting_aboutus_btn.setVisibility(ConfigureUtils.isHasAboutUs() ? View.VISIBLE : View.GONE);

        //意见反馈
        setting_feedback_btn.setVisibility(ConfigureUtils.isHasFeedback() ? View.VISIBLE : View.GONE);

        //评分
        setting_score_btn_layout.setVisibility(ConfigureUtils.isHasScore() ? View.VISIBLE : View.GONE);

        setting_recommend_btn.setVisibility(ConfigureUtils.isHasRecommend() ? View.VISIBLE : View.GONE);

        setting_update_btn_layout.setVisibility(ConfigureUtils.isHasUpdate() ? View.VISIBLE : View.GONE);

        setListener();
    }

    private void setListener(){
        // The row and the checkbox both call the same toggle, so tapping either has one effect.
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

        setting_notify_btn.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                // The util receives both icons so it can swap their visibility along with the push
                // setting.
                settingUtil.setPushSwitcher(btn_on_layout,btn_off_layout);
            }
        });

        setting_clear_btn.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                // The size label is passed in so the util can update it after clearing.
                settingUtil.clearCacheSize(setting_clear_cache_size);

            }
        });

        setting_new_lead_btn.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                settingUtil.goGuide();
            }
        });

        setting_aboutus_btn.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                settingUtil.goAboutUs();
            }
        });

        setting_feedback_btn.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                settingUtil.goFeedbackAgent();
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

        setting_update_btn.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                settingUtil.goCheckUpdate();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if(solidify_this != null){
            // Replaces the global list with the saved copy, bringing back the entries removed in
            // onCreate.
            Variable.solidify = solidify_this;
        }
        super.onDestroy();

    }

}
