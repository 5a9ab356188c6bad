/*
 * Shows the signed-in user's profile: avatar, nickname, bound phone and a badge naming the login
 * method. Data is loaded twice for each display, first from the local UserBean row that matches
 * the current access token and then from the userInfo/m_member endpoint. Both results go through
 * showData2View and refresh bean and type, which the edit, bind-phone and logout buttons pass to
 * UserSettingUtil. onResume repeats the load so changes made on the edit screen appear on return,
 * which also means a fresh launch loads twice because onResume follows onCreate.
 */
package com.zenbefen.android.factory;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.bean.UserBean;
import com.zenbefen.android.factory.bean.UserInfo;
import com.zenbefen.android.factory.listeners.OnClickEffectiveListener;
import com.zenbefen.android.factory.ui.views.TopZoomScrollView;
import com.zenbefen.android.factory.ui.views.imageview.RoundImageView;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.InjectByName;
import com.zenbefen.android.factory.util.Injection;
import com.zenbefen.android.factory.util.UserJsonUtil;
import com.zenbefen.android.factory.util.UserSettingUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;

import java.util.List;

/**
 *个人资料展示
 *
 */
public class UserCenterActivity extends BaseSimpleActivity
{
	@InjectByName
	private RoundImageView	user_center_head_img;
	@InjectByName
	private ImageView		user_center_login_mark_img;
	@InjectByName
	private TextView			user_center_login_mark;
	@InjectByName
	private TextView			user_center_name;
	@InjectByName
	private TextView			user_center_bind_tel;
	@InjectByName
	private LinearLayout		user_center_bind_tel_btn;
	@InjectByName
	private Button			btn_logoff;
	@InjectByName
	private View				setting_user_center;
	@InjectByName
	private ImageView		user_center_update_info_btn;
	@InjectByName
	private LinearLayout		settings_login_mark_btn;
	@InjectByName
	private TopZoomScrollView				scrollView;
	/**
	 * bean and type hold the latest copy from the database or the network. They stay null until
	 * one arrives, so a button tapped earlier passes null to settingUtil.
	 */
	private UserBean		bean;
	private UserSettingUtil	settingUtil;
	private UserInfo		user;
	private String			type;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.user_zaker_info);
		// Injection.init must run after setContentView and before setListener, because setListener
		// uses the @InjectByName fields.
		Injection.init(this);
		settingUtil = new UserSettingUtil(mContext, fdb, mSharedPreferenceService, sign);
		setListener();
		getUserFromDB();
		scrollView.setTargetView(setting_user_center);
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		actionBar.setTitle("个人中心");
	}

	private void setListener() {
		// The logoff button takes the template's colorScheme/main colour, with white as the
		// fallback.
		btn_logoff.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "colorScheme/main", "#ffffff"));
		// The bind-phone row shows only when baseset/showPhone is "1". The "0" default hides it.
		if ("1".equals(ConfigureUtils.getMultiValue(ConfigureUtils.api_map, "baseset/showPhone", "0"))){
			user_center_bind_tel_btn.setVisibility(View.VISIBLE);
		}else {
			user_center_bind_tel_btn.setVisibility(View.GONE);
		}
		btn_logoff.setOnClickListener(new OnClickEffectiveListener()
		{
			@Override
			public void onClickEffective(View v) {
				settingUtil.goLoginOut(bean, new UserSettingUtil.LoginOutExtraActionListener()
				{
					@Override
					public void loginOutExtraAction() {
						// Closes the user center once the logout's extra action runs.
						finish();
					}
				});
			}
		});
		user_center_update_info_btn.setOnClickListener(new OnClickEffectiveListener()
		{
			@Override
			public void onClickEffective(View v) {
				settingUtil.goUpdateInfo(bean, type);
			}
		});
		user_center_bind_tel_btn.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				settingUtil.goBindPhone(bean);
			}
		});
	}

	private void getUserFromDB() {
		// 单引号转义，避免拼接进查询条件时破坏语句
		List<UserBean> list = fdb.findAllByWhere(UserBean.class, "access_token='"
				+ String.valueOf(Variable.SETTING_USER_TOKEN).replace("'", "''") + "'");
		if (list != null && list.size() > 0)
		{
			UserBean bean = list.get(0);
			if (bean != null) {
				this.bean = bean;
				type = bean.getType();
				showData2View(bean);
			}
		}
		// The network fetch always runs, even after a database hit, so the cached display is then
		// overwritten with server data.
		getUserInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getUserFromDB();
	}

	private void getUserInfo() {
		String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "userInfo/m_member");
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener()
		{
			@Override
			public void successResponse(String response) {
				try {
					// If parsing fails, the catch only logs, and the database copy stays on
					// screen.
					UserBean bean = UserJsonUtil.getSettingList(response).get(0);
					if (bean != null){
						UserCenterActivity.this.bean = bean;
						type = bean.getType();
						showData2View(bean);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new DataRequestUtil.ErrorResponseListener()
		{
			@Override
			public void errorResponse(String error) {
				if (!Util.isConnected()) {
					showToast(R.string.no_connection);
				}
				else {
					showToast(R.string.error_connection);
				}
			}
		});
	}

	private void initLoginMark(int id, String text) {
		user_center_login_mark_img.setImageResource(id);
		user_center_login_mark.setText(text);
	}

	private void showData2View(UserBean bean) {
		if (!TextUtils.isEmpty(bean.getNick_name()))
		{
			user_center_name.setText(bean.getNick_name());
		}
		// The global password flag is refreshed on every display, from either source.
		Variable.IS_EXIST_PASSWORD = bean.getIs_exist_password();
		// Any type not listed, including null, falls through to the registered-account badge.
		if (TextUtils.equals("sina", bean.getType()))
		{
			initLoginMark(R.drawable.settings_icon_sina, "通过新浪微博帐号登录");
		}
		else if (TextUtils.equals("tencent", bean.getType()))
		{
			initLoginMark(R.drawable.settings_icon_tengxun, "通过腾讯微博帐号登录");

		}
		else if (TextUtils.equals("shouji", bean.getType()))
		{
			initLoginMark(R.drawable.user_icon_info_phone_2x, "通过手机号码登录");
		}
		else if (TextUtils.equals("qq", bean.getType()))
		{
			initLoginMark(R.drawable.user_icon_info_qq_2x, "通过QQ帐号登录");

		}
		else if (TextUtils.equals("weixin", bean.getType()))
		{
			initLoginMark(R.drawable.user_icon_info_weixin_2x, "通过微信登录");
		}
		else
		{
			initLoginMark(R.drawable.user_icon_info_m2o_2x, "通过注册帐号登录");
		}
		// An empty avatar swaps in the default icon, so a stale image from an earlier load never
		// stays.
		if (!TextUtils.isEmpty(bean.getAvatar())) {
			ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(bean.getAvatar(), 200, 200), user_center_head_img);
		}else {
			user_center_head_img.setImageResource(R.drawable.user_default_icon);
		}
		// An empty mobile leaves the phone text as it was, rather than clearing it.
		if (!TextUtils.isEmpty(bean.getMobile())){
			user_center_bind_tel.setText(bean.getMobile());
		}
	}
}
