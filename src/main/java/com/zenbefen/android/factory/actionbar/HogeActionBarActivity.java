/*
 * Base activity that puts a HogeActionBar at the top of a RelativeLayout root and adds every
 * content view to that root beneath it. onCreate builds the root and the bar, loads module
 * configuration from the intent's "extra" bundle, then styles the bar from it. Subclasses get bar
 * clicks through onMenuClick, whose default finishes the activity when the left icon is tapped.
 */
package com.zenbefen.android.factory.actionbar;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.ui.views.SystemBarTintManager;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.JsonUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;

import java.util.Map;

public class HogeActionBarActivity extends FragmentActivity implements HogeActionBar.OnMenuClickListener {
    protected HogeActionBar actionBar;
    /**
     * Given to the bar so content views can be positioned BELOW it.
     */
    protected final int ACTIONBAR_ID = 1;
    protected Bundle bundle;
    protected Map<String, String> module_data, api_data;
    protected SystemBarTintManager tintManager = null;
    protected RelativeLayout layout_2 = null;
    protected String sign = null;
    private View contentView;//内容部分的view
    private boolean isBelowActionBar;//contentView是否是在actionbar之下;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout_2 = new RelativeLayout(this);
        // Calls the superclass directly, because this class's setContentView overloads add into
        // layout_2 itself.
        super.setContentView(layout_2);
        actionBar = new HogeActionBar(this, null);
        actionBar.setMenuClickListener(this);
        actionBar.setId(ACTIONBAR_ID);
        layout_2.addView(actionBar);

        // Must run before initActionBar, which reads module_data and sign.
        getModuleData();
        initActionBar();
    }

    protected void initActionBar() {
        // The back icon's clicks reach onMenuClick as ACTIONBAR_ICON.
        actionBar.setActionView(R.drawable.nav_back_selector);

        actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);//设置透明
        actionBar.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "navBarBackground", "#ffffff"));

        actionBar.setTitleColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map,
                "moduleNavTitleColor", "#ffffff"));
        // Setting a divider color also makes the divider visible.
        actionBar.setDividerColor(ConfigureUtils.getMultiColor(module_data, "attrs/dividerColor", "#666666"));

        tintManager = Util.initBarForLollipop(this, 0, layout_2, sign);
    }

    protected void getModuleData() {
        bundle = getIntent().getBundleExtra("extra");
        // sign becomes "" when the intent has no extra bundle.
        sign = bundle != null ? bundle.getString("sign") : "";
        module_data = ConfigureUtils.getModuleData(sign);
        api_data = module_data != null ? ConfigureUtils.toMap(module_data.get("api")) : null;
        // JsonUtil gets the module data only when at least one of the share title, brief or link
        // attributes is non-empty; otherwise it gets null.
        JsonUtil.setModuleData(!TextUtils.isEmpty(ConfigureUtils.getMultiValue(module_data, "attrs/shareSetTitle", ""))
                || !TextUtils.isEmpty(ConfigureUtils.getMultiValue(module_data, "attrs/shareSetBrief", ""))
                || !TextUtils.isEmpty(ConfigureUtils.getMultiValue(module_data, "attrs/shareSetLink", ""))
                ? module_data : null);
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(layoutResID, true);
    }

    public void setContentView(int layoutResID, boolean isBelowActionBar) {
        View v = getLayoutInflater().inflate(layoutResID, null);
        setContentView(v, isBelowActionBar);
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, true);
    }

    public void setContentView(View view, boolean isBelowActionBar) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (isBelowActionBar) {
            lp.addRule(RelativeLayout.BELOW, ACTIONBAR_ID);
        }
        // Inserted at index 0 so the bar stays drawn above the content; each call adds another
        // view rather than replacing the previous one.
        layout_2.addView(view, 0, lp);
    }

    @Override
    public void onMenuClick(int mid, View v) {
        // Only ACTIONBAR_ICON is handled here; other ids are ignored unless a subclass overrides
        // this method.
        switch (mid) {
            case HogeActionBar.ACTIONBAR_ICON:
                finish();
                break;
        }
    }

    /**
     * 显示或隐藏actionbar，并调整contentView的上边距
     */
    public void enabledActionBar(boolean enable) {
        if (isBelowActionBar) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentView.getLayoutParams();
            lp.topMargin = enable ? actionBar.getBarHeight() : 0;
            contentView.setLayoutParams(lp);
        }
        actionBar.setVisibility(enable ? View.VISIBLE : View.GONE);
    }
}
