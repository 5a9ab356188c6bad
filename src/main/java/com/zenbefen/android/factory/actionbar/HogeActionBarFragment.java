/*
 * Base fragment that puts a content view from a subclass and a configurable top bar into one
 * RelativeLayout, then routes bar clicks to configured actions. onCreateView builds the layout
 * once and places the content below the bar unless isBelowActionBar is overridden. initActionBar
 * then styles the bar from the module data looked up by the "sign" argument and from the template
 * map. onMenuClick reads the same module data to decide where the left button (id -2) and the
 * MENU_INFO button lead. findViewById searches layout_2, so it works only after onCreateView.
 */
package com.zenbefen.android.factory.actionbar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.constants.MainUI;
import com.zenbefen.android.factory.interfaces.HomeEvent;
import com.zenbefen.android.factory.ui.views.SystemBarTintManager;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.Util;

import java.util.Map;

public class HogeActionBarFragment extends Fragment implements
		HogeActionBar.OnMenuClickListener {
	/**
	 * Both constants equal 1, but they live in different id spaces: ACTIONBAR_ID is the bar's view
	 * id used by the BELOW rule, and MENU_INFO is the menu id passed to addMenu and matched in
	 * onMenuClick.
	 */
	protected final int ACTIONBAR_ID = 1;
	protected final int MENU_INFO = 1;
	protected HogeActionBar actionBar;
	protected SystemBarTintManager tintManager = null;
	private String mainModule;
	/**
	 * Root view, null until the first onCreateView and reused on every later call.
	 */
	protected RelativeLayout layout_2 = null;
	protected String sign = null;

	public HogeActionBarFragment() {
		super();
		// Read once at construction; onMenuClick compares it with sign, so in drawerList style the
		// main module's right button does not open the user center.
		mainModule = ConfigureUtils.getMultiValue(ConfigureUtils.template_map,
				"mainModule", "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Arguments must have been set, or this throws. sign is reread on every call, but the bar
		// is configured only on the first.
		sign = getArguments().getString("sign");
		// The view tree is built only once, so later calls return the same layout with its
		// existing state.
		if (layout_2 == null) {
			layout_2 = new RelativeLayout(getActivity());
			layout_2.setLayoutParams(new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			actionBar = new HogeActionBar(getActivity(), null);
			actionBar.setMenuClickListener(this);
			actionBar.setId(ACTIONBAR_ID);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			if (isBelowActionBar()) {
				lp.addRule(RelativeLayout.BELOW, ACTIONBAR_ID);
			}
			// Content is added before the bar so the bar draws on top of it. When isBelowActionBar
			// returns false, the content fills the whole layout under the overlapping bar.
			layout_2.addView(getContentView(inflater), lp);
			layout_2.addView(actionBar);
			initActionBar();
		}
		// A reused layout may still be attached to an earlier container. Detaching it first avoids
		// the IllegalStateException Android throws when a view that already has a parent is added
		// again.
		ViewGroup parent = (ViewGroup) layout_2.getParent();
		if (parent != null) {
			parent.removeView(layout_2);
		}
		return layout_2;
	}

	/**
	 * 初始化ActionBar
	 */
	protected void initActionBar() {
		Map<String, String> data = ConfigureUtils.getModuleData(sign);
		// In drawerRight style the bar is hidden and all styling below is skipped. The only
		// exception is a module with no app_datas entry that is a "more" module. INVISIBLE keeps
		// the bar's space, so the BELOW rule still offsets the content.
		if (ConfigureUtils.getMainUI() == MainUI.drawerRight) {
			Map<String, String> map = ConfigureUtils.app_datas.get(sign);
			if(map!=null || !ConfigureUtils.isMoreModule(sign) ){
				actionBar.setVisibility(View.INVISIBLE);
				return;
			}
		}
		switch (ConfigureUtils.getMainUI()) {
		case tabbed:
			Map<String, String> map = ConfigureUtils.app_datas.get(sign);
			// In tabbed style, a module missing from app_datas or a "more" module gets a back
			// icon. Otherwise a left icon appears only when navigate_left_action is configured.
			if(map == null || ConfigureUtils.isMoreModule(sign)){
				actionBar.setActionView(R.drawable.nav_back_selector);
			}else {
				if(!TextUtils.isEmpty(ConfigureUtils.getMultiValue(data, "attrs/navigate_left_action", ""))){
					actionBar.setActionView(R.drawable.navbar_icon_leftsetting);
				}
			}
			break;
		case drawerList:
			case drawer2:
				if (ConvertUtils.toBoolean(ConfigureUtils.getMultiValue(data, "attrs/moduleIsLevel2", ""))) {
				actionBar.setActionView(R.drawable.nav_back_selector);
			} else {
				actionBar.setActionView(R.drawable.navbar_icon_modules_selector);
			}
			break;
		}
        // Logo width is 40dp times a factor that is 1 unless navigate_magin_left is "center", in
        // which case navigate_magin_percent is used (default 4). With 4 the logo is 160dp by 40dp.
        if ("1".equals(ConfigureUtils.getMultiValue(data, "attrs/shouldShowNavLogo", "0"))) {
			int navigate_magin_percent = 1;
			if ("center".equals(ConfigureUtils.getMultiValue(ConfigureUtils.template_map, "navigate_magin_left", "left"))) {
				navigate_magin_percent = Integer.valueOf(ConfigureUtils.getMultiValue(ConfigureUtils.template_map, "navigate_magin_percent", "4"));
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.toDip(40) * navigate_magin_percent, Util.toDip(40));
			ImageView img = new ImageView(getActivity());
			img.setLayoutParams(params);
			img.setImageResource(R.drawable.daohanglogo);
			actionBar.setTitleView(img);
		} else if (!"drop".equals(ConfigureUtils.getMultiValue(data, "attrs/columnStyle", ""))) {
			actionBar.setTitle(
					ConvertUtils.outFirstNotEmpty(ConfigureUtils.getMultiValue(data, "attrs/navBarTitle", ""),
							data != null ? data.get("name") : ""));
		}
		switch (ConfigureUtils.getMainUI()) {
			case tabbed:
				// A configured right action wins, and its break skips the user-center icon.
				// Otherwise the info icon is added only when a user center exists and the module
				// is not a "more" module.
				if(!TextUtils.isEmpty(ConfigureUtils.getMultiValue(data, "attrs/navigate_right_action", ""))){
					actionBar.addMenu(MENU_INFO,
							R.drawable.navbar_icon_rightsetting);
					break;
				}
				if (ConfigureUtils.isHasUserCenter() && !ConfigureUtils.isMoreModule(sign)) {
					actionBar.addMenu(MENU_INFO,
							R.drawable.navbar_icon_info_selector);
				}
				break;
			case drawer2:
			case drawerList:
				// Drawer styles give level-2 modules no right button. Other modules get the
				// right-action, info or settings icon, in that order of priority.
				if (!ConvertUtils.toBoolean(ConfigureUtils.getMultiValue(data,
						"attrs/moduleIsLevel2", ""))) {
					if(!TextUtils.isEmpty(ConfigureUtils.getMultiValue(data, "attrs/navigate_right_action", ""))){
						actionBar.addMenu(MENU_INFO,
								R.drawable.navbar_icon_rightsetting);
					}else if (ConfigureUtils.isHasUserCenter()) {
						actionBar.addMenu(MENU_INFO,
								R.drawable.navbar_icon_info_selector);
					} else {
						actionBar.addMenu(MENU_INFO,
								R.drawable.navbar_icon_settingselector);
					}
				}
				break;
			default:
				break;
		}
		actionBar.setDividerColor(ConfigureUtils.getMultiColor(data,"attrs/dividerColor","#666666"));
		// A module-level navBarBackground overrides the template's value.
		if(TextUtils.isEmpty(ConfigureUtils.getMultiValue(data, "attrs/navBarBackground", ""))){
			actionBar.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map,
					"navBarBackground", ""));
		}else {
			actionBar.setBackgroundColor(ConfigureUtils.getMultiColor(data, "attrs/navBarBackground", ""));
		}
		// navBgAlpha (default 1) is scaled to 0–255 and truncated: 0.5 gives 127.
		actionBar.getBackground().setAlpha(
				(int) (255 * ConvertUtils.toFloat(
						ConfigureUtils.getSingleValue(
								ConfigureUtils.template_map, "navBgAlpha", "1"),
						1)));
        actionBar.setTitleColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "moduleNavTitleColor", "#ffffff"));
		// Done last, once layout_2 already holds both the bar and the content.
		tintManager = Util.initBarForLollipop(getActivity(), 0, layout_2, sign);
	}

	/**
	 * Subclasses must override this, because onCreateView adds the returned view to layout_2.
	 */
	protected View getContentView(LayoutInflater inflater) {
		return null;
	}

	/**
	 * content view is below action bar ,default is true
	 */
	protected boolean isBelowActionBar() {
		return true;
	}

	@Override
	public void onMenuClick(int mid, View v) {
		Map<String, String> data = ConfigureUtils.getModuleData(sign);
		String navigate_left_action = ConfigureUtils.getMultiValue(data, "attrs/navigate_left_action", "");
		String navigate_right_action = ConfigureUtils.getMultiValue(data, "attrs/navigate_right_action", "");
		switch (mid) {
			case -2:
				// The left button prefers a configured action, then the weather page when
				// showWeather is "1" and weather is available, and falls back to toHome.
				if (!TextUtils.isEmpty(navigate_left_action)) {
					Go2Util.goTo(getActivity(), Go2Util.join(sign, "", null), navigate_left_action, "", null);
				} else {
					if ("1".equals(ConfigureUtils.getMultiValue(data, "showWeather", "0")) && ConfigureUtils.isHasWeather()) {
						Go2Util.goTo(getActivity(), Go2Util.join(sign, "Weather", null), "", "", null);
						return;
					}
					((HomeEvent)getActivity()).toHome();
				}
				break;
			case MENU_INFO:
				if (!TextUtils.isEmpty(navigate_right_action)) {
					// The special value "goSign" triggers checkInBase instead of navigation.
					if ("goSign".equals(navigate_right_action)) {
						ConfigureUtils.checkInBase(getActivity(), sign);
					} else {
						Go2Util.goTo(getActivity(), Go2Util.join(sign, "", null), navigate_right_action, "", null);
					}
				} else if (ConfigureUtils.getMainUI() == MainUI.drawerList && !mainModule.equals(sign)) {
					Go2Util.goUserCenterActivity(getActivity(), sign);
				} else {
					((HomeEvent)getActivity()).rightClick();
				}
				break;
		}
	}

	protected View findViewById(int id) {
		return layout_2.findViewById(id);
	}

}
