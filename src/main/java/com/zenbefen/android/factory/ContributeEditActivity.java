/*
 * Hosts a ContributeEditFragment that fills the activity's content area, built from the "extra"
 * bundle of the launching intent. onCreate and onNewIntent both read that bundle and pass its sign
 * to gotoChild, which replaces the current fragment with a new one carrying the bundle as
 * arguments. Swipe events go to the current fragment, and the back key and toHome both call
 * goBack.
 */
package com.zenbefen.android.factory;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.zenbefen.android.factory.base.BaseActivity;
import com.zenbefen.android.factory.base.BaseSimpleFragment;
import com.zenbefen.android.factory.interfaces.HomeEvent;
import com.zenbefen.android.factory.util.UmengUtil;

public class ContributeEditActivity extends BaseActivity implements HomeEvent {
    private BaseSimpleFragment mFragment;

    private Bundle bundle;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        getModuleDate();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent makes getModuleDate read the new extras rather than those from
        // the first launch.
        setIntent(intent);
        getModuleDate();
    }

    private void getModuleDate() {
        // The intent must carry an "extra" bundle; without one the next line throws
        // NullPointerException.
        bundle = getIntent().getBundleExtra("extra");
        String sign = bundle.getString("sign");
        gotoChild(sign);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on key down calls goBack; the method returns false for every key.
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
            goBack();
        }

        return false;
    }

    @Override
    public void left2Right() {
        if (mFragment != null) {
            mFragment.left2Right();
        }
    }

    @Override
    public void right2Left() {
        if (mFragment != null) {
            mFragment.right2Left();
        }
    }

    @Override
    public void rightClick() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengUtil.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtil.onPause(this);
    }

    @Override
    public void toHome() {
        goBack();
    }

    @Override
    public void gotoChild(String sign) {
        BaseSimpleFragment fragment = null;
        if (fragment == null) {
            fragment = new ContributeEditFragment();
        }
        bundle.putString("sign", sign);
        mFragment = fragment;
        mFragment.setArguments(bundle);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(android.R.id.content, fragment);
        // Allowing state loss lets the replacement commit even after the activity's state has been
        // saved, where a plain commit would throw IllegalStateException.
        ft.commitAllowingStateLoss();
    }
}
