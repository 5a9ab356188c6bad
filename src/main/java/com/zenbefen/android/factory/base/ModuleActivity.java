/*
 * Shows one configured module in a bare activity. onCreate reads the "sign" string from the
 * intent's "extra" bundle and passes it to gotoChild, which asks ConfigureUtils for the matching
 * fragment and puts it in place of the whole content view. Back-key handling and the swipe
 * callbacks both rely on the sign and the fragment that gotoChild leaves behind.
 */
package com.zenbefen.android.factory.base;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.zenbefen.android.factory.interfaces.HomeEvent;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.UmengUtil;
import com.zenbefen.android.factory.widget.CustomToast;

/**
 * 模块中管理的纯Activity
 * 处理模块内跳转
 */
public class ModuleActivity extends BaseActivity implements HomeEvent {
    /**
     * Null until gotoChild finds a fragment; while it is null, swipes are dropped.
     */
    private BaseSimpleFragment mFragment = null;
    /**
     * First holds the intent's extra bundle, then the shown fragment's arguments.
     */
    private Bundle bundle;
    private String sign;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        getModuleDate();
    }

    private void getModuleDate() {
        bundle = getIntent().getBundleExtra("extra");
        if (bundle != null) {
            sign = bundle.getString("sign");
            gotoChild(sign);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // For a "VodTypeSix" ui, back in landscape only rotates to portrait and back in
                // portrait leaves; any other orientation value ignores the key.
                if ("VodTypeSix".equals(ConfigureUtils.getMultiValue(ConfigureUtils.getModuleData(sign), "ui", ""))) {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        goBack();
                    }
                } else {
                    goBack();
                }
            }
        }

        // Returns false in every case, reporting the key as not handled.
        return false;
    }

    @Override
    public void left2Right() {
        // 从左到右滑动
        if (mFragment != null) {
            mFragment.left2Right();
        }
    }

    @Override
    public void right2Left() {
        // 从右到左滑动
        if (mFragment != null) {
            mFragment.right2Left();
        }
    }

    protected void onResume() {
        super.onResume();
        UmengUtil.onResume(this);
    }

    public void onPause() {
        super.onPause();
        UmengUtil.onPause(this);
    }

    @Override
    public void toHome() {
        goBack();
    }

    @Override
    public void rightClick() {
    }

    @Override
    public void gotoChild(String sign) {
        // A null or empty sign does nothing and leaves the current content in place.
        if (!TextUtils.isEmpty(sign)) {
            mFragment = (BaseSimpleFragment) ConfigureUtils.getFragment(sign);
            if (mFragment == null) {
                CustomToast.showToast(mContext, "该模块未配置");
                goBack();
            } else {
                // Existing arguments are kept as they are; "sign" is added only when the fragment
                // had none.
                bundle = mFragment.getArguments();
                if (bundle == null) {
                    bundle = new Bundle();
                    bundle.putString("sign", sign);
                    mFragment.setArguments(bundle);
                }
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(android.R.id.content, mFragment);
                // Allows the replace even after state has been saved, though the change may then
                // be lost when that state is restored.
                ft.commitAllowingStateLoss();
            }
        }
    }
}
