/*
 * Hosts a WeatherFragment that fills the whole content area and receives the intent's "extra"
 * bundle as its arguments. Creation and each new intent run the same setup, which builds a new
 * fragment and replaces the old one. The back key and toHome both call goBack. Every touch first
 * passes through dispatchTouchEvent, which turns a mostly horizontal swipe into right2Left or
 * left2Right on the fragment before normal dispatch continues. Resume and pause are forwarded to
 * UmengUtil.
 */
package com.zenbefen.android.factory;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zenbefen.android.factory.base.BaseActivity;
import com.zenbefen.android.factory.interfaces.HomeEvent;
import com.zenbefen.android.factory.util.UmengUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.widget.CustomToast;

public class WeatherActivity extends BaseActivity implements HomeEvent {
	private Bundle bundle;
	private WeatherFragment mFragment;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getModuleDate();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Runs the same setup, so a delivery to an existing instance rebuilds the fragment.
		getModuleDate();
	}

	private void getModuleDate() {
		// The intent must carry an "extra" bundle, or getString throws on null.
		bundle = getIntent().getBundleExtra("extra");
		String sign = bundle.getString("sign");
		gotoChild(sign);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			goBack();
		}
		// The result is always false, so the key event is reported as not consumed even after
		// goBack has run.
		return false;
	}

	@Override
	public void rightClick() {

	}

	/**
	 * These hold the down and up positions of the latest touch, which are compared when the finger
	 * lifts.
	 */
	int x1 = 0;
	int y1 = 0;
	int x2 = 0;
	int y2 = 0;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {

		case MotionEvent.ACTION_DOWN:
			x1 = (int) ev.getX();
			y1 = (int) ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			x2 = (int) ev.getX();
			y2 = (int) ev.getY();
			int absy = Math.abs(y1 - y2);
			int absx = Math.abs(x1 - x2);
			// 角度
			double angle = Math.toRadians(15);

			// A swipe counts when the horizontal travel exceeds LEFT_RIGHT_DISTANCE and the slope
			// is under tan 15° (about 0.268). For example, absx 200 and absy 40 give 0.2, so a
			// swipe fires, and x1 > x2 selects right2Left.
			if (absx > Variable.LEFT_RIGHT_DISTANCE) {

				// 判断某个页面对象是否存在的方法
				if (mFragment != null) {
					double tan = (double) absy / absx;
					if (tan < Math.tan(angle)) {
						if (x1 > x2) {
							mFragment.right2Left();
						} else {
							mFragment.left2Right();
						}
					}
				}
			}
			break;
		default:
			break;
		}

		// The event is always passed on, so child views still get every touch, including the ones
		// that triggered a swipe.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void left2Right() {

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
		// A new fragment replaces whatever occupies android.R.id.content. commitAllowingStateLoss
		// lets the commit go through even after the activity state has been saved.
		mFragment = new WeatherFragment();
		if (mFragment == null) {
			CustomToast.showToast(mContext, "该模块未配置");
			goBack();
		} else	{
			mFragment.setArguments(bundle);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(android.R.id.content, mFragment);
			ft.commitAllowingStateLoss();
		}
	}

}
