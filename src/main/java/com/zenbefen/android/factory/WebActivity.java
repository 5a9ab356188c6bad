/*
 * Hosts one fragment, chosen from the sign and url in the intent's "extra" bundle, in place of the
 * content view. Both onCreate and onNewIntent read that bundle and call gotoChild. gotoChild
 * prefers the fragment configured for the sign and falls back to a WebFragment for the url. Swipe
 * gestures are forwarded to the hosted fragment when it is a WebFragment.
 */
package com.zenbefen.android.factory;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.zenbefen.android.factory.base.BaseActivity;
import com.zenbefen.android.factory.base.BaseSimpleFragment;
import com.zenbefen.android.factory.interfaces.HomeEvent;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.UmengUtil;
import com.zenbefen.android.factory.widget.CustomToast;

/**
 * 通过地址进入到制定的页面 例如自定义入口
 */
public class WebActivity extends BaseActivity implements HomeEvent {
	private Bundle bundle;
	private String url;
	private BaseSimpleFragment mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getModuleDate();
	}

	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		// setIntent must come before getModuleDate, which reads getIntent() and would otherwise
		// still see the first intent.
		setIntent(intent);
		getModuleDate();
	}

	private void getModuleDate() {
		// Expects an "extra" bundle that holds url and sign.
		bundle = getIntent().getBundleExtra("extra");
		url = bundle.getString("url");
		String sign = bundle.getString("sign");
		gotoChild(sign);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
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
	public void rightClick() {

	}

	@Override
	public void toHome() {
		goBack();
	}

	@Override
	public void gotoChild(String sign) {

		Fragment fragment = null;
		if (!TextUtils.isEmpty(sign)) {
			fragment = ConfigureUtils.getFragment(sign);
		}

		if (fragment == null) {
			fragment = new WebFragment(url);
		}

		// Only a WebFragment gets the bundle as arguments, with sign and the url under outLink
		// added. Only that fragment is kept in mFragment for swipe forwarding.
		if (fragment instanceof WebFragment) {
			bundle.putString("sign", sign);
			bundle.putString("outLink", url);// 传递url
			mFragment = (BaseSimpleFragment) fragment;
			mFragment.setArguments(bundle);
		}

		if (fragment == null) {
			CustomToast.showToast(mContext, "该模块未配置");
			goBack();
		} else {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(android.R.id.content, fragment);
			// commitAllowingStateLoss lets the replace go through even after the activity's state
			// has been saved.
			ft.commitAllowingStateLoss();
		}

	}
}
