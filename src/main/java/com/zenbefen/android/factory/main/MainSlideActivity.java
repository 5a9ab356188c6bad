/*
 * Home screen with a two-sided sliding menu: a left menu fragment and a right "mine" fragment
 * chosen from the template configuration sit behind the content, and the menu may open at start
 * and then close after a configured delay. Menu callbacks drive navigation: gotoChild builds or
 * reuses a module fragment by sign, puts it in the content area and slides the menus away, while
 * toHome and rightClick open the left and right menus.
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
import com.zenbefen.android.factory.main.menu.MenuFrameLeftFragment;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.UmengUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.widget.CustomToast;
import com.slidingmenu.lib.SlidingMenu;

import java.util.HashMap;
import java.util.Map;

public class MainSlideActivity extends BaseSlidingActivity implements HomeEvent {

	public static SlidingMenu mSlidingMenu;
	public Fragment mOldFragment;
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
			// menuFirstShowTime is in seconds and defaults to "0" when absent; a value of 3 posts
			// showContent after 3000 ms, which closes the menu that onPostCreate opens.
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
		// This relies on onCreate having already set time; the post runs showMenu on a later
		// main-loop turn rather than inside onPostCreate.
		if (time > 0) {
			handler.post(new Runnable() {
	            @Override
	            public void run() {
	                mSlidingMenu.showMenu(true);
	            }
	        });
		}
	}
	

	/**
	 * 初始化左右侧滑
	 */
	public void initSlidingMenu() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		setBehindContentView(R.layout.menu_frame);
		SlidingMenu menu = getSlidingMenu();
		menu.setShadowDrawable(com.zenbefen.android.factory.R.drawable.homepage_shadow_left);
		menu.setTouchModeAbove(1);
		menu.setMode(SlidingMenu.LEFT_RIGHT);
		menu.setBehindOffset(ConfigureUtils.getSlideMenuWidth());
		// The cast truncates, so a WIDTH of 1080 gives a 216-pixel offset for the right menu.
		menu.setBehindSecondaryOffset((int) (Variable.WIDTH * 0.2));
		
		ft.add(R.id.menu_frame,new MenuFrameLeftFragment());
		
		menu.setSecondaryMenu(R.layout.menu_frame_two);
		
		String userTemplateSet = ConfigureUtils.getMultiValue(ConfigureUtils.template_map, "userTemplateSet", "templateset");
		Fragment fragment;
		// Only "templateset1" and "templateset2" pick the new-style fragment; any other value,
		// including the "templateset" default, gets the default one.
		if( "templateset1".equals(userTemplateSet) || "templateset2".equals(userTemplateSet)) {
			fragment = new MineRightForNewWXFragment(menu);
		}else {
			fragment = new MineRightForDefaultFragment(menu);
		}
		ft.add(R.id.menu_frame_two, fragment);
		
		menu.setSecondaryShadowDrawable(com.zenbefen.android.factory.R.drawable.homepage_shadow_right);
		// This allows the commit even after state has been saved, at the cost of the change being
		// lost on restore.
		ft.commitAllowingStateLoss();
		menu.setBehindScrollScale(0.43f);
		menu.setShadowWidth(20);

		menu.invalidate();
		menu.setFadeEnabled(true);
		menu.setFadeDegree(0.66f);
	}
	
	private String cname;
	private Fragment currentModuleFragment;

	/**
	 * KeyEvent:按键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back with a menu open prompts to exit and is consumed; back on the content gets the
			// default handling.
			if (getSlidingMenu().isMenuShowing()) {
				MainApplication.getInstance().exitApp(MainSlideActivity.this,
						getString(com.zenbefen.android.factory.R.string.confirm_exit_system),
						getString(com.example.imageloader.R.string.app_name));
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
		// The menu key opens or closes the menu, yet the event still returns false.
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
		// Stored playback state is reset before the base teardown: ids become empty, the live zone
		// becomes 0 and both positions become -1.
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
	
	private HashMap<String, Fragment> fmap = new HashMap<String, Fragment>();
	

	@Override
	public void left2Right() {
	}

	@Override
	public void toHome() {
		getSlidingMenu().showMenu();
	}

	@Override
	public void rightClick() {
        showSecondaryMenu();
	}

	@Override
	public void gotoChild(String sign) {
		// An empty or null sign only closes the menus.
		if (TextUtils.isEmpty(sign)) {
			getSlidingMenu().showContent();
			return;
		}
		Fragment fragment = fmap.get(sign);
		String oldSign = "0";
		// With no cached fragment or no arguments this call throws, the exception is swallowed and
		// oldSign stays "0", so a rebuild follows.
		try {
			oldSign = fragment.getArguments().getString("sign");
		} catch (Exception e) {
		}
		// A cached fragment is reused only when its "sign" argument matches; otherwise a new one
		// replaces the cache entry.
		if (fragment == null || !TextUtils.equals(oldSign, sign)) {
			fragment = ConfigureUtils.getFragment(sign);
			if (fragment == null) {
				Map<String, String> data = ConfigureUtils.app_datas.get(sign);
				// Signs that yield no fragment open the QR-code screen when their app data has ui
				// "qrcode", and show a toast otherwise; nothing is cached or swapped.
				if(data != null && "qrcode".equals(data.get("ui"))) {
					Go2Util.gotoEWM(mContext);
				}else {
					CustomToast.showToast(mContext, "该模块未配置");
				}
				return;
			}
			fmap.put(sign, fragment);
		}
		// Replaces the fragment in the content container, records it as current and slides the
		// menus away to show it.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		currentModuleFragment = fragment;
		ft.replace(R.id.sild_menu, fragment);
		ft.commitAllowingStateLoss();
		getSlidingMenu().showContent();
	}

}
