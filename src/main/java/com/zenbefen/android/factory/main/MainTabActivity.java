/*
 * Adds a TabMenuFragment to the fragment container inherited from MainActivity and routes every
 * module switch through it by sign. A broadcast switch also finishes the tracked activities that
 * are not MainActivity instances. Back either restores the tab fragment or asks to exit.
 */
package com.zenbefen.android.factory.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.zenbefen.android.app.yinchuan.R;
import com.zenbefen.android.factory.application.MainApplication;
import com.zenbefen.android.factory.interfaces.HomeEvent;
import com.zenbefen.android.factory.main.menu.TabMenuFragment;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.variable.Variable;

import java.util.HashMap;

/**
 * Tab-based home screen; a "com.zenbefen.android.app.gotoChild" broadcast or an "extra" bundle in the
 * intent selects a module tab.
 */
public class MainTabActivity extends MainActivity implements HomeEvent {

    private Fragment currentModuleFragment;
    private boolean isMore = false;
    /**
     * This field is static and reassigned on each onCreate, so gotoChild, toHome and
     * getTabFragment all use the latest instance.
     */
    public static TabMenuFragment tabFragment;
    private HashMap<String, Fragment> fmap = new HashMap<String, Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabFragment = new TabMenuFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, tabFragment).commit();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zenbefen.android.app.gotoChild");
        registerReceiver(new SwitchTabReceiver(), intentFilter);
    }

    public class SwitchTabReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.zenbefen.android.app.gotoChild")) {
                String sign = intent.getStringExtra("sign");
                gotoChild(sign);
                // Runs after the switch and finishes each listed activity that is not a
                // MainActivity, so this activity and other MainActivity subclasses stay open.
                clearDetailActivity();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeping the new intent lets the next onResume read its "extra" bundle.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getModuleDate();
    }


    private void getModuleDate() {
        // bundle is an inherited field. Overwriting "extra" with a string below makes
        // getBundleExtra return null afterwards, so the same sign is not applied again on every
        // resume.
        bundle = getIntent().getBundleExtra("extra");
        if (bundle != null) {
            String sign = bundle.getString("sign");
            gotoChild(sign);
            getIntent().putExtra("extra", "");
        }
    }


    @Override
    public void left2Right() {

    }

    @Override
    public void toHome() {
        isMore = false;
        // Puts the shared tab fragment back into the container with fade-in and slide-out
        // animations and forgets the current module.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.anim_fade_in, R.anim.slide_out_right).replace(R.id.fragment_container, tabFragment).commit();
        currentModuleFragment = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean value = false;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            Log.d("app_factory", "isMore = " + isMore);
            // Back is consumed in both branches, while any other key returns false.
            if (isMore) {
                toHome();
            } else {
                MainApplication.getInstance().exitApp(this,
                        getString(com.zenbefen.android.factory.R.string.confirm_exit_system),
                        getString(com.example.imageloader.R.string.app_name));
            }
            value =  true;
        }

        return value;
    }

    @Override
    public void rightClick() {
        // Uses the inherited sign, passing the literal "sign" when it is null or empty.
        Go2Util.goUserCenterActivity(mContext, TextUtils.isEmpty(sign) ? "sign" : sign);
    }


    @Override
    public void gotoChild(String sign) {
        // Empty or null signs are ignored.
        if (!TextUtils.isEmpty(sign)) {
            tabFragment.switchModual(sign);
        }
    }

    public TabMenuFragment getTabFragment() {
        return tabFragment;
    }

    private static void clearDetailActivity() {
        for (Activity activity : Variable.ACTIVITY_LIST) {
            if (activity != null && !(activity instanceof MainActivity)) {
                activity.finish();
            }
        }
    }
}
