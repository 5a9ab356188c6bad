/*
 * Shows the signed-in user's profile (nickname, avatar, bound phone and login method) and hands
 * the edit, bind-phone and logout taps to UserSettingUtil. On every resume with a user token set,
 * it first fills the views from the local database row for that token, then asks the server for
 * the member record and redraws with that result. The bean and type fields hold the record shown
 * last, and the click handlers pass them on, so a tap before any load passes null and "". initView
 * uses the @InjectByName view fields, so it comes after Injection.init(this).
 */
package com.zenbefen.android.factory;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.bean.UserBean;
import com.zenbefen.android.factory.listeners.OnClickEffectiveListener;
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
 * 个人中心
 * 
 */
public class UserCenterForWXActivity extends BaseSimpleActivity {

	@InjectByName
	private LinearLayout user_center_update_layout;// 进入编辑页面
	@InjectByName
	private LinearLayout user_center_bind_layout;// 进入绑定
	@InjectByName
	private ImageView user_center_head_img;// 图片
	@InjectByName
	private ImageView user_center_mark_img;// 三方登录标记
	@InjectByName
	private TextView user_center_name_tv;// 用户名字
	@InjectByName
	private TextView user_center_bind_tel_tv;// 绑定的手机号
	@InjectByName
	private TextView user_center_email_tv;// 用户登录信息
	@InjectByName
	private Button user_center_exit_btn;// 退出登录
	@InjectByName
	private FrameLayout frame_layout;
	private UserBean bean;
	private UserSettingUtil settingUtil;
	/**
	 * Stays "" until a user record is loaded; it is passed with bean when opening the edit page.
	 */
	private String type = "";//用户登录的方式

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.user_center_wuxi);
		Injection.init(this);
		initView();
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		actionBar.setTitle("个人中心");
	}

	private void initView() {
		settingUtil = new UserSettingUtil(mContext, fdb, mSharedPreferenceService, sign);
		user_center_exit_btn.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map,
				"colorScheme/main", "#ffffff"));
		// The bind row shows only when the config value is exactly "1"; a missing key defaults to
		// "0" and hides it.
		if ("1".equals(ConfigureUtils.getMultiValue(ConfigureUtils.api_map, "baseset/showPhone", "0"))) {
			user_center_bind_layout.setVisibility(View.VISIBLE);
		} else {
			user_center_bind_layout.setVisibility(View.GONE);
		}

		user_center_update_layout.setOnClickListener(new OnClickEffectiveListener() {

			@Override
			public void onClickEffective(View v) {
				settingUtil.goUpdateInfo2(bean, type);
			}
		});

		user_center_exit_btn.setOnClickListener(new OnClickEffectiveListener() {

			@Override
			public void onClickEffective(View v) {
				// On logout, the extra-action callback closes this screen as well.
				settingUtil.goLoginOut(bean, new UserSettingUtil.LoginOutExtraActionListener() {
					
					@Override
					public void loginOutExtraAction() {
						finish();
					}
				});
			}
		});

		user_center_bind_layout.setOnClickListener(new OnClickEffectiveListener() {

			@Override
			public void onClickEffective(View v) {
				settingUtil.goBindPhone(bean);
			}
		});
	}

	private void getUserFromDB() {
		// Only the first row whose access_token equals the current token is used; with no match,
		// the views keep what they had.
		List<UserBean> list = fdb.findAllByWhere(UserBean.class, "access_token='" + Variable.SETTING_USER_TOKEN + "'");
		if (list != null && list.size() > 0) {
			UserBean bean = list.get(0);
			if (bean != null) {
				this.bean = bean;
				type = bean.getType();
				showData2View(bean);
			}
		}
		// The server request runs whether or not a cached row was found, so cached data appears
		// first and is then replaced by fresh data.
		getUserInfo();
	}

	private void getUserInfo() {
		String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "userInfo/m_member");
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String json) {
				try {
					// Only the first parsed entry is used; an empty list or a parse error throws,
					// is caught, and leaves the views unchanged.
					UserBean bean = UserJsonUtil.getSettingList(json).get(0);
					if (bean != null) {
						UserCenterForWXActivity.this.bean = bean;
						type = bean.getType();
						showData2View(bean);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				// The toast tells "no connection" apart from a failed request on a live
				// connection.
				if (!Util.isConnected()) {
					showToast(getResources().getString(R.string.no_connection));
				} else {
					showToast(getResources().getString(R.string.error_connection));
				}
			}
		});
	}

	private void showData2View(UserBean bean) {
		// Nickname and, further down, mobile are set only when non-empty, so an empty value keeps
		// the old text instead of clearing it.
		if (!TextUtils.isEmpty(bean.getNick_name())) {
			user_center_name_tv.setText(bean.getNick_name());
		}

		// The type picks the mark icon and the login-method text. "shouji" and any unknown or null
		// type hide the mark, and unknown types read as a registered account. TextUtils.equals
		// accepts null, so a missing type cannot throw here.
		if (TextUtils.equals("sina", bean.getType())) {
			user_center_mark_img.setVisibility(View.VISIBLE);
			user_center_mark_img.setImageResource(R.drawable.user_icon_info_weibo_2x2);
			user_center_email_tv.setText("通过新浪微博登录");
		} else if (TextUtils.equals("tencent", bean.getType())) {
			user_center_mark_img.setVisibility(View.VISIBLE);
			user_center_mark_img.setImageResource(R.drawable.user_icon_info_tencent_2x2);
			user_center_email_tv.setText("通过腾讯微博登录");
		} else if (TextUtils.equals("qq", bean.getType())) {
			user_center_mark_img.setVisibility(View.VISIBLE);
			user_center_mark_img.setImageResource(R.drawable.user_icon_info_qq_2x2);
			user_center_email_tv.setText("通过QQ登录");
		} else if (TextUtils.equals(bean.getType(), "shouji")) {
			user_center_mark_img.setVisibility(View.GONE);
			user_center_email_tv.setText("通过手机号码登录");
		} else if (TextUtils.equals("weixin", bean.getType())) {
			user_center_mark_img.setVisibility(View.VISIBLE);
			user_center_mark_img.setImageResource(R.drawable.user_icon_info_weixin_2x2);
			user_center_email_tv.setText("通过微信登录");
		} else {
			user_center_mark_img.setVisibility(View.GONE);
			user_center_email_tv.setText("通过注册帐号登录");
		}

		if (!TextUtils.isEmpty(bean.getAvatar())) {
			// The avatar URL is asked for at 200x200; an empty avatar falls back to the default
			// drawable.
			ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(bean.getAvatar(), 200, 200), user_center_head_img);
		} else {
			user_center_head_img.setImageResource(R.drawable.info_user_avatar2);
		}

		if (!TextUtils.isEmpty(bean.getMobile())) {
			user_center_bind_tel_tv.setText(bean.getMobile());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume makes edits made on other screens show up on return; with no
		// token, nothing loads.
		if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
			getUserFromDB();
		}
	}

}
