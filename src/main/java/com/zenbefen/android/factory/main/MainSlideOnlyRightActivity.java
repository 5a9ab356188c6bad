/*
 * Home screen variant in which the content area holds a top-tab menu fragment and the sliding menu
 * carries only the right-hand "mine" fragment. onCreate configures the menu, adds the tab fragment
 * and the chosen right fragment in a single transaction, and may schedule a delayed showContent.
 * HomeEvent callbacks hand signs to the tab fragment, close the menu for home and open the right
 * menu on request.
 */
package com.zenbefen.android.factory.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.zenbefen.android.app.yinchuan.R;
import com.zenbefen.android.factory.MineRightForDefaultFragment;
import com.zenbefen.android.factory.MineRightForNewWXFragment;
import com.zenbefen.android.factory.application.MainApplication;
import com.zenbefen.android.factory.base.BaseSlidingActivity;
import com.zenbefen.android.factory.interfaces.HomeEvent;
import com.zenbefen.android.factory.main.menu.TopTabMenuFragment;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.UmengUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.slidingmenu.lib.SlidingMenu;

public class MainSlideOnlyRightActivity extends BaseSlidingActivity implements HomeEvent {

	public static SlidingMenu mSlidingMenu;
	Handler handler = new Handler();
	private int time;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_slide);
		mSlidingMenu = getSlidingMenu();
		initSlidingMenu();
		/** 友盟检查更新 */
		UmengUtil.umengUpdateAgent(this);
			// With a menuFirstShowTime of 2, any open menu closes after 2000 ms; unlike the
			// two-sided screen, onPostCreate opens nothing first.
			time = ConvertUtils.toInt(ConfigureUtils.getMultiValue(ConfigureUtils.template_map, "menuFirstShowTime", "0"));
			if (time > 0) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mSlidingMenu.showContent();
					}
				}, time * 1000);
			}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}
	

	/**
	 * gotoChild relies on this, so it must be set by initSlidingMenu during onCreate before any
	 * sign arrives.
	 */
	public TopTabMenuFragment tabFragment;

	/**
	 * 初始化左右侧滑
	 */
	public void initSlidingMenu() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// The behind view is inflated, but no fragment is added to it; only the secondary
		// container receives one below.
		setBehindContentView(R.layout.menu_frame);
		SlidingMenu menu = getSlidingMenu();
		menu.setTouchModeAbove(0);
		menu.setMode(1);
		menu.setBehindOffset(ConfigureUtils.getSlideMenuWidth());
		// The cast truncates, so a WIDTH of 720 gives a 144-pixel offset for the right menu.
		menu.setBehindSecondaryOffset((int) (Variable.WIDTH * 0.2));
		menu.setSecondaryMenu(R.layout.menu_frame_two);
		menu.setSecondaryShadowDrawable(com.zenbefen.android.factory.R.drawable.homepage_shadow_right);
		menu.setBehindScrollScale(0.43f);
		menu.setShadowWidth(20);
		
		menu.setFadeEnabled(true);
		menu.setFadeDegree(0.66f);

		menu.invalidate();
		
		tabFragment = new TopTabMenuFragment();
		// The tab fragment and the right fragment share one transaction, so both appear on the
		// single commit below.
		ft.add(R.id.sild_menu,tabFragment);
		
		String userTemplateSet = ConfigureUtils.getMultiValue(ConfigureUtils.template_map, "userTemplateSet", "templateset");
		Fragment fragment;
		// "templateset1" or "templateset2" picks the new-style fragment; anything else, including
		// the "templateset" default, picks the default one.
		if( "templateset1".equals(userTemplateSet) || "templateset2".equals(userTemplateSet)) {
			fragment = new MineRightForNewWXFragment(menu);
		}else {
			fragment = new MineRightForDefaultFragment(menu);
		}
		ft.add(R.id.menu_frame_two, fragment);
		
		ft.commitAllowingStateLoss();
	}
	
	

	/**
	 * KeyEvent:按键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back with the menu open prompts to exit and is consumed; otherwise the default
			// handling applies.
			if (getSlidingMenu().isMenuShowing()) {
				MainApplication.getInstance().exitApp(MainSlideOnlyRightActivity.this,
						getString(com.zenbefen.android.factory.R.string.confirm_exit_system),
						getString(com.example.imageloader.R.string.app_name));
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
		// The menu key toggles the menu, but the event is never consumed.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (getSlidingMenu().isMenuShowing()) {
				toggle();
			} else {
				showMenu();
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// Stored playback state is cleared before the base teardown: ids become empty, the live
		// zone becomes 0 and both positions become -1.
		mSharedPreferenceService.put("broadcast_module", "");
		mSharedPreferenceService.put("broadcast_play", "");
		mSharedPreferenceService.put("live_play_zone", 0);
		mSharedPreferenceService.put("live_play_position", -1);
		mSharedPreferenceService.put("live_play_id", "");
		mSharedPreferenceService.put("play_program", "");
		mSharedPreferenceService.put("vod_play_position", -1);
		mSharedPreferenceService.put("vod_play_id", "");
		super.onDestroy();
	}
	
	@Override
	public void left2Right() {
	}

	@Override
	public void toHome() {
		// Unlike the two-sided screen, going home here closes the menu instead of opening it.
		getSlidingMenu().showContent();
	}

	@Override
	public void rightClick() {
        showSecondaryMenu();
	}

	@Override
	public void gotoChild(String sign) {
		// Empty or null signs are ignored; the tab fragment performs the switch.
		if (!TextUtils.isEmpty(sign)) {
			tabFragment.switchModualBySign(sign);
		}
	}

}
