/*
 * Builds the user-center screen: it inflates its layout, fills the annotated view fields by name,
 * and shows or hides menu rows from configuration flags. Every resume redraws it for the current
 * token. With a token, the cached user row is shown first and then refreshed from the server;
 * without one, a logged-out state is shown. Both loads store the user in setbean and the check-in
 * status in isSign, which the click handlers read later. Each handler hands its action to the
 * shared UserSettingUtil.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenbefen.android.factory.base.BaseSimpleFragment;
import com.zenbefen.android.factory.bean.UserBean;
import com.zenbefen.android.factory.listeners.OnClickEffectiveListener;
import com.zenbefen.android.factory.ui.views.imageview.RoundImageView;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.InjectByName;
import com.zenbefen.android.factory.util.Injection;
import com.zenbefen.android.factory.util.UserJsonUtil;
import com.zenbefen.android.factory.util.UserSettingUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class MineForXZFragment extends BaseSimpleFragment{
	/**
	 * These annotated fields are assigned nowhere else in this class, so they stay null until
	 * Injection.init runs in getContentView; initView and setListeners must run after that call.
	 */
	@InjectByName
	private LinearLayout   slist,info_recommendpeople_btn,info_recommend_btn,info_feedback_btn,info_pingfen_btn,info_myfavor_btn,info_logout_btn,info_invite_btn;
	@InjectByName
	private TextView version_name,login_account,user_center_check_tv,user_info_duihuan,user_info_jifen;
	@InjectByName
	private ImageView user_login_bind,user_login_unbind,avatar_bg;
	@InjectByName
	private RelativeLayout user_photo_rl;
	@InjectByName
	private RoundImageView user_photo;
	@InjectByName
	private ScrollView content_layout;
	@InjectByName
	private LinearLayout info_web_layout;

	/**
	 * Each divider line is paired with one menu row, and initView toggles the pair with the same
	 * flag so a hidden row leaves no stray divider.
	 */
	@InjectByName
	private View info_recommend_btn_line,info_recommendpeople_btn_line,info_myfavor_btn_line,info_pingfen_btn_line,
			info_feedback_btn_line,info_invite_btn_line;
	private UserSettingUtil settingUtil;
	/**
	 * Check-in status from the last server response; 0 means not yet checked in, and a value that
	 * cannot be parsed also falls back to 0. It is passed to goCheckIn on each click.
	 */
	private int isSign;
	/**
	 * Last user loaded from the local database or the server. It stays null if neither load
	 * produced a user, and only the avatar click checks for that before using it.
	 */
	private UserBean setbean;
	private LayoutInflater inflater;
	private DisplayImageOptions mHeadPicOptions,mMenuRightDefaultPic;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		this.inflater = inflater;
		// The same avatar drawable covers loading, an empty URI and failure, so the photo is never
		// blank while a fetch is pending. RGB_565 uses two bytes per pixel instead of four.
		mHeadPicOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.info_user_avatar_right)// 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.info_user_avatar_right)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.info_user_avatar_right)// 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.EXACTLY)
				// 设置图片的decode类型
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		mMenuRightDefaultPic = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.icon_heart2x)// 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.icon_heart2x)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.icon_heart2x)// 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// The image options are built before delegating so they already exist when views are set
		// up and avatars load.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		// With a null root, the layout params declared on the layout's root element are not
		// applied by the inflater.
		mContentView = inflater.inflate(R.layout.usercenter_xz, null);
		// Injection must run before initView, because initView reads the injected views straight
		// away.
		Injection.init(this,mContentView);
		initView();
		return mContentView;
	}

	private void initView() {
		settingUtil = new UserSettingUtil(mContext,fdb,mSharedPreferenceService,sign);
		settingUtil.getVersionAll(version_name);
		// Fills info_web_layout with entries built from the mine_xz_weblayout_item layout.
		settingUtil.getMenuFrameWebContentData(info_web_layout, R.layout.mine_xz_weblayout_item, 60);
		// menuHeight comes from the template config as a string, defaulting to "0";
		// Integer.valueOf throws if it is not numeric. For example, menuHeight 50 gives a bottom
		// margin of Util.toDip(60) under the version text.
		int menuHight = Integer.valueOf(ConfigureUtils.getMultiValue(ConfigureUtils.template_map, "menuHeight", "0"));
		LinearLayout.LayoutParams versionpar = (LinearLayout.LayoutParams)version_name.getLayoutParams();
		versionpar.setMargins(0, 0, 0, Util.toDip(menuHight + 10 ));
		version_name.setLayoutParams(versionpar);

		// Each flag is read twice, once for the row and once for its divider, so the two always
		// agree.
		info_myfavor_btn.setVisibility(ConfigureUtils.isCanFaver() ? View.VISIBLE : View.GONE);
		info_myfavor_btn_line.setVisibility(ConfigureUtils.isCanFaver() ? View.VISIBLE : View.GONE);
		info_pingfen_btn.setVisibility(ConfigureUtils.isHasScore() ? View.VISIBLE : View.GONE);
		info_pingfen_btn_line.setVisibility(ConfigureUtils.isHasScore() ? View.VISIBLE : View.GONE);
		info_feedback_btn.setVisibility(ConfigureUtils.isHasFeedback() ? View.VISIBLE : View.GONE);
		info_feedback_btn_line.setVisibility(ConfigureUtils.isHasFeedback() ? View.VISIBLE : View.GONE);
		info_recommend_btn.setVisibility(ConfigureUtils.isHasRecommend() ? View.VISIBLE : View.GONE);
		info_recommend_btn_line.setVisibility(ConfigureUtils.isHasRecommend() ? View.VISIBLE : View.GONE);
		info_invite_btn.setVisibility(ConfigureUtils.isHasInviteUser() ? View.VISIBLE : View.GONE);
		info_invite_btn_line.setVisibility(ConfigureUtils.isHasInviteUser() ? View.VISIBLE : View.GONE);
		info_recommendpeople_btn.setVisibility(ConfigureUtils.isHasRecommendUser() ? View.VISIBLE : View.GONE);
		info_recommendpeople_btn_line.setVisibility(ConfigureUtils.isHasRecommendUser() ? View.VISIBLE : View.GONE);
		setListeners();
	}
	@Override
	protected void initActionBar() {
		super.initActionBar();
		// A 35 by 35 settings icon is registered under MENU_SETTINGS, the id that onMenuClick
		// matches to open the settings page.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.toDip(35),Util.toDip(35));
		ImageView img = new ImageView(mContext);
		img.setLayoutParams(params);
		img.setImageResource(R.drawable.xz_usercenter_settings);
		actionBar.addMenu(MENU_SETTINGS, img);
	}

	public final int MENU_SETTINGS = 102;
	public void onMenuClick(int mid, View v) {
		super.onMenuClick(mid, v);
		switch (mid) {
			case MENU_SETTINGS:
				Go2Util.goTo(mContext, Go2Util.join(sign, "SettingForCZ", null), "", "", null);
				break;
			default:
				break;
		}
	}

	/**
	 * Shows the locally stored user for the current token at once. getUserInfo is called whether
	 * or not a row was found, so the server copy replaces it when it arrives.
	 */
	private void getUserFromDB() {
		// quotes in the token are doubled so the where clause stays intact
		List<UserBean> list = fdb.findAllByWhere(UserBean.class, "access_token='"+Variable.SETTING_USER_TOKEN.replace("'", "''")+"'");
		if (list != null && list.size() > 0) {
			final UserBean bean = list.get(0);
			if (bean != null) {
				setbean = bean;
				login_account.setText(""+bean.getNick_name());
				Variable.SETTING_USER_MOBILE = bean.getMobile();
				// The avatar URL is requested at 200 by 200. An empty avatar leaves whatever image
				// is already shown.
				if(!TextUtils.isEmpty(bean.getAvatar())){
					ConfigureUtils.loadingImgWithOutAnim(Util.getImageUrlByWidthHeight(bean.getAvatar(), 200, 200),
							user_photo, mHeadPicOptions);
				}
				setLoginType(bean);
			}
		}
		getUserInfo();
	}

	/**
	 * The bound icon shows only when type is non-empty and is_bind_mobile is exactly "1". For
	 * example, an empty type with "1" still shows the unbound icon. INVISIBLE keeps each icon's
	 * space, so the layout does not shift.
	 */
	private void setLoginType(UserBean bean) {
		if (!TextUtils.isEmpty(bean.getType()) && "1".equals(bean.getIs_bind_mobile())) {
			user_login_bind.setVisibility(View.VISIBLE);
			user_login_unbind.setVisibility(View.INVISIBLE);
		} else {
			user_login_bind.setVisibility(View.INVISIBLE);
			user_login_unbind.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The error listener is null. Inside the success listener, any exception, including get(0) on
	 * an empty result, is caught and printed, so the screen keeps what the database load showed.
	 */
	private void getUserInfo(){
		String url = ConfigureUtils.getUrl(ConfigureUtils.api_map,"userInfo/m_member",null);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@SuppressLint("NewApi")
			@Override
			public void successResponse(String response) {
				try {
					final UserBean bean = UserJsonUtil.getSettingList(response).get(0);
					if (bean != null) {
						setbean = bean;
						login_account.setText(""+bean.getNick_name());
						if(!TextUtils.isEmpty(bean.getIsSign())){
							try {
								// A value of "0" gives the 签到 label at full opacity. Any other
								// integer, such as "1" or "2", counts as checked in and dims the
								// label to 0.3. Text like "abc" falls back to 0.
								isSign = Integer.valueOf(bean.getIsSign());
							}catch (Exception e){
								isSign = 0;
							}
							if (isSign == 0) {
								user_center_check_tv.setText("签到");
								user_center_check_tv.setAlpha(1f);
                                user_center_check_tv.setTextColor(Color.parseColor("#ffffff"));
							}else{
								user_center_check_tv.setText("已签到");
								user_center_check_tv.setAlpha(0.3f);
                                user_center_check_tv.setTextColor(Color.parseColor("#ffffff"));
							}
						}
						// Points are written only when both the grade name and credit1 are
						// present; otherwise the label keeps its previous text.
						if(!TextUtils.isEmpty(bean.getGraname()) && !TextUtils.isEmpty(bean.getCredit1())){
							user_info_jifen.setText("我的积分  " + bean.getCredit1());
						}
						Variable.SETTING_USER_MOBILE = bean.getMobile();
						if(!TextUtils.isEmpty(bean.getAvatar())){
							ConfigureUtils.loadingImgWithOutAnim(Util.getImageUrlByWidthHeight(bean.getAvatar(), 200, 200),
									user_photo, mHeadPicOptions);
						}
						setLoginType(bean);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, null);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Login state is checked again on every resume, so returning from the login or logout flow
		// redraws the right state.
		if(!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)){
			getUserFromDB();
			user_center_check_tv.setVisibility(ConfigureUtils.isHasCheckIn() ? View.VISIBLE : View.GONE);
			info_invite_btn.setVisibility(ConfigureUtils.isHasInviteUser() ? View.VISIBLE : View.GONE);
			info_invite_btn_line.setVisibility(ConfigureUtils.isHasInviteUser() ? View.VISIBLE : View.GONE);
			info_logout_btn.setVisibility(View.VISIBLE);
		}else{
			// In the logged-out branch the photo bitmap is cleared and the check-in, invite and
			// logout controls are hidden.
			login_account.setText(getResources().getString(R.string.info_login_account_xz));
			user_photo.setImageBitmap(null);
			user_center_check_tv.setVisibility(View.GONE);
			info_invite_btn.setVisibility(View.GONE);
			info_logout_btn.setVisibility(View.GONE);
			user_info_jifen.setText("我的积分");
		}
	}

	private void setListeners(){
		// The current isSign is passed to goCheckIn, and after a check-in the callback fetches
		// user info again so the label and points refresh.
		user_center_check_tv.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				settingUtil.goCheckIn(isSign,user_center_check_tv,new UserSettingUtil.CheckInActionListener() {
					
					@Override
					public void checkInAction() {
						getUserInfo();
					}
				});
			}
		});
		info_logout_btn.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				// After logout, the callback calls onResume directly to run the token check again
				// and redraw the screen.
				settingUtil.goLoginOut(setbean,new UserSettingUtil.LoginOutExtraActionListener() {
					@Override
					public void loginOutExtraAction() {
						onResume();
					}
				});
			}
		});
		user_photo_rl.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				// Without a token the photo opens login. With a token but no loaded user, the
				// click does nothing.
				if(TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)){
					Go2Util.goLoginActivity(mContext, sign);
				}else if(setbean != null){
					settingUtil.goUpdateInfo2(setbean,setbean.getType());
				}
			}
		});
		// The remaining handlers pass setbean as it is, even when no user has been loaded yet.
		user_login_unbind.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				settingUtil.goBindPhone(setbean);
			}
		});
		user_info_jifen.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				settingUtil.goJiFenCenter(setbean);
			}
		});
		user_info_duihuan.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				settingUtil.goDuiHuan();
			}
		});
		info_myfavor_btn.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				settingUtil.goFavoriteActivity();
			}
		});
		info_pingfen_btn.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				settingUtil.goScoreAction();
			}
		});
		info_feedback_btn.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				settingUtil.goFeedbackAgent();
			}
		});
		info_recommend_btn.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				settingUtil.goRecommendbyShare();
			}
		});
		info_recommendpeople_btn.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				settingUtil.goRecommendPersonActivity();
			}
		});
		info_invite_btn.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				settingUtil.goInvite();
			}
		});
	}

	protected boolean isBelowActionBar() {
		return true;
	}

	@Override
	public void setMenuVisibility(final boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if (getView() != null) {
			getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	
}
