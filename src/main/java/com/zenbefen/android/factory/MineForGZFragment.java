/*
 * Builds a user-center screen: it inflates the layout, fills the view fields from it, shows or
 * hides each menu row by a ConfigureUtils flag, and routes each row's click to a UserSettingUtil
 * or Go2Util call. onResume picks the logged-in or logged-out look from
 * Variable.SETTING_USER_TOKEN. With a token, it first shows the stored user that matches that
 * token, then requests fresh data from the userInfo/m_member endpoint, which replaces bean, type,
 * the Variable user fields and the stored user. showData2View renders both sources, and loadMyDate
 * draws up to four equal-width shortcut tiles. The fields bean, type and isSign hold the last
 * rendered user and feed the settings, check-in and logout actions.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.base.BaseSimpleFragment;
import com.zenbefen.android.factory.base.ModuleActivity;
import com.zenbefen.android.factory.bean.MineRemindBean;
import com.zenbefen.android.factory.bean.UserBean;
import com.zenbefen.android.factory.file.SharedPreferenceService;
import com.zenbefen.android.factory.interfaces.HomeEvent;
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

import java.util.List;

public class MineForGZFragment extends BaseSimpleFragment {

	/**
	 * Last rendered user, set by getUserFromDB or getUserInfo; null until one arrives, and this is
	 * what goUpdateInfo2 and goLoginOut receive.
	 */
	private UserBean bean;
	/**
	 * Copied from bean's type on each render; stays "" until a user loads.
	 */
	private String type = "";
	/**
	 * Parsed in showData2View; non-numeric text falls back to 0, and any value other than 0 is
	 * drawn as already signed.
	 */
	private int isSign; //0是没签到，1是已签到
	/**
	 * Kept from onCreateView so loadMyDate can inflate tiles long after creation.
	 */
	private LayoutInflater inflater;
	private UserSettingUtil settingUtil;
	public static final int TIMEDELAY = 2000;

	@InjectByName
	private TextView title_view;
	@InjectByName
	private RelativeLayout frame_layout;
	@InjectByName
	private ImageView back_view;
	@InjectByName
	private Button user_center_exit_btn;
	@InjectByName
	private RoundImageView user_center_head_img;
	@InjectByName
	private TextView user_center_name_tv,user_center_jifen_tv,user_center_check_tv,user_center_settings_tv;
	@InjectByName
	private LinearLayout user_center_mymodule_layout;
	@InjectByName
	private View user_center_mymodule_layout_topline;
	@InjectByName
	private LinearLayout info_myfavor_btn,info_feedback_btn,info_update_btn,info_about_btn,info_launchimage_btn,
			info_guide_btn,info_clear_btn,info_erweima_btn,info_pingfen_btn,info_recommend_btn,info_recommendpeople_btn,info_invite_btn;
	@InjectByName
	private View info_clear_btn_line,info_erweima_btn_line,info_launchimage_btn_line,
			info_update_btn_line,info_about_btn_line,info_pingfen_btn_line,info_recommend_btn_line,info_recommendpeople_btn_line,
			info_invite_btn_line,info_feedback_btn_line;
	@InjectByName
	private ImageView btn_off_layout,btn_on_layout;
	@InjectByName
	private LinearLayout  setting_loadimg_btn,setting_notify_btn;
	@InjectByName
	private View  setting_notify_btn_line;
	@InjectByName
	private CheckBox setting_loadimg;
	@InjectByName
	private TextView version_name, setting_clear_cache_size;
	@InjectByName
	private LinearLayout info_web_layout;
	@InjectByName
	private View info_web_layout_line;
	/**
	 * Uses the default avatar drawable for the stub, an empty URI and a failed load, so passing ""
	 * to loadingImg shows the default picture.
	 */
	private DisplayImageOptions mHeadPicOptions;

	/**
	 * Optional override for the back button; when it is null, the back click falls through to the
	 * host activity.
	 */
	private OnBackBtnListener mOnBackBtnListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		mHeadPicOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.user_icon_info_avatar_default)
				.showImageForEmptyUri(R.drawable.user_icon_info_avatar_default)
				.showImageOnFail(R.drawable.user_icon_info_avatar_default)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// Assigned ahead of the super call; initView passes this field to the UserSettingUtil
		// constructor.
		mSharedPreferenceService = SharedPreferenceService.getInstance(mContext);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@SuppressLint("InflateParams")
	@Override
	protected View getContentView(LayoutInflater inflater) {
		// Inflated with no parent; Injection.init must run right after it, because initView reads
		// the injected fields.
		mContentView = inflater.inflate(R.layout.user_center_gz, null);
		Injection.init(this, mContentView);
		// The base action bar is hidden because this layout has its own back_view header.
		actionBar.setVisibility(View.GONE);
		initView();
		// Status bar tinting is set up only when the host is a ModuleActivity.
		if(getActivity() instanceof ModuleActivity){
			tintManager = Util.initBarForLollipop(getActivity(), 0, layout_2, sign);
		}
		return mContentView;
	}

	@Override
	protected boolean isBelowActionBar() {
		return false;
	}
	/**
	 * Left empty because the base action bar is hidden in getContentView.
	 */
	@Override
	protected void initActionBar() {

	}
	private void initHeadView(){
		back_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A listener set through setOnBackBtnListener wins; otherwise the host activity
				// must implement HomeEvent, or the cast throws.
				if (mOnBackBtnListener!=null){
					mOnBackBtnListener.onClick();
				}else{
					((HomeEvent) getActivity()).toHome();
				}
			}
		});
	}

	private void initView(){
		// Every later click action goes through settingUtil, so it has to exist before setListener
		// runs.
		settingUtil = new UserSettingUtil(mContext,fdb, mSharedPreferenceService,sign);
		initHeadView();

		// menuHeight comes from the template config with a default of "0", and Integer.valueOf
		// throws on non-numeric text; for example, 50 gives a bottom padding of Util.toDip(60).
		int menuHight = Integer.valueOf(ConfigureUtils.getMultiValue(ConfigureUtils.template_map, "menuHeight", "0"));
		version_name.setPadding(0, 0, 0, Util.toDip(menuHight+10));
		settingUtil.getVersionAll(version_name);// 版本号

		settingUtil.getCacheSize(setting_clear_cache_size);// 缓存数据初始化
		settingUtil.getMenuFrameWebContentData(info_web_layout, R.layout.mine_gz_weblayout_item, 40);


		// Each row and its divider line use the same flag, so a hidden row leaves no stray line;
		// the invite and check-in rows are handled in onResume because they also depend on login.
		user_center_jifen_tv.setVisibility(ConfigureUtils.isHasGlod()?View.VISIBLE:View.GONE);
		info_erweima_btn.setVisibility(ConfigureUtils.isHasQrcode()?View.VISIBLE:View.GONE);
		info_erweima_btn_line.setVisibility(ConfigureUtils.isHasQrcode()?View.VISIBLE:View.GONE);
		info_launchimage_btn.setVisibility(ConfigureUtils.isHasMeiTu()?View.VISIBLE:View.GONE);
		info_launchimage_btn_line.setVisibility(ConfigureUtils.isHasMeiTu()?View.VISIBLE:View.GONE);
		info_clear_btn.setVisibility(ConfigureUtils.isHasClearCache()?View.VISIBLE:View.GONE);
		info_clear_btn_line.setVisibility(ConfigureUtils.isHasClearCache()?View.VISIBLE:View.GONE);
		setting_notify_btn.setVisibility(ConfigureUtils.isHasPush()?View.VISIBLE:View.GONE);
		setting_notify_btn_line.setVisibility(ConfigureUtils.isHasPush()?View.VISIBLE:View.GONE);
		info_guide_btn.setVisibility(ConfigureUtils.isHasGuide()?View.VISIBLE:View.GONE);
		info_recommend_btn.setVisibility(ConfigureUtils.isHasRecommend()?View.VISIBLE:View.GONE);
		info_recommend_btn_line.setVisibility(ConfigureUtils.isHasRecommend()?View.VISIBLE:View.GONE);
		info_recommendpeople_btn.setVisibility(ConfigureUtils.isHasRecommendUser()?View.VISIBLE:View.GONE);
		info_recommendpeople_btn_line.setVisibility(ConfigureUtils.isHasRecommendUser()?View.VISIBLE:View.GONE);
		info_pingfen_btn.setVisibility(ConfigureUtils.isHasScore()?View.VISIBLE:View.GONE);
		info_pingfen_btn_line.setVisibility(ConfigureUtils.isHasScore()?View.VISIBLE:View.GONE);
		info_feedback_btn.setVisibility(ConfigureUtils.isHasFeedback()?View.VISIBLE:View.GONE);
		info_feedback_btn_line.setVisibility(ConfigureUtils.isHasFeedback()?View.VISIBLE:View.GONE);
		info_update_btn.setVisibility(ConfigureUtils.isHasUpdate()?View.VISIBLE:View.GONE);
		info_update_btn_line.setVisibility(ConfigureUtils.isHasUpdate()?View.VISIBLE:View.GONE);
		info_about_btn_line.setVisibility(ConfigureUtils.isHasAboutUs()?View.VISIBLE:View.GONE);
		info_about_btn.setVisibility(ConfigureUtils.isHasAboutUs()?View.VISIBLE:View.GONE);
		version_name.setVisibility(ConfigureUtils.isHasVersion()?View.VISIBLE:View.GONE);
		setting_loadimg_btn.setVisibility(ConfigureUtils.isLoadImg()?View.VISIBLE:View.GONE);
		setListener();
	}
	private void setListener(){
		// The row and its checkbox both call setNoWifiNoPic with the checkbox, so tapping either
		// one toggles the same setting.
		setting_loadimg_btn.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				settingUtil.setNoWifiNoPic(setting_loadimg);
			}
		});
		setting_loadimg.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				settingUtil.setNoWifiNoPic(setting_loadimg);
			}
		});
		info_recommendpeople_btn.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				settingUtil.goRecommendPersonActivity();
			}
		});
		info_myfavor_btn.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				settingUtil.goFavoriteActivity();
			}
		});
		info_erweima_btn.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				settingUtil.goEWM();
			}
		});
		info_launchimage_btn.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				settingUtil.goLaunchimage();
			}
		});
		// The avatar and the name both open login; they are the entry point while logged out.
		user_center_head_img.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				Go2Util.goLoginActivity(mContext, sign);
			}
		});
		user_center_name_tv.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				Go2Util.goLoginActivity(mContext, sign);
			}
		});
		user_center_settings_tv.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				// Passes the current bean and type; this text is only shown while a token exists.
				settingUtil.goUpdateInfo2(bean,type);
			}
		});
		user_center_check_tv.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				// The check-in call gets the current isSign and the label; its callback fetches
				// the user again, so the label is redrawn from server data by showData2View.
				settingUtil.goCheckIn(isSign,user_center_check_tv,new UserSettingUtil.CheckInActionListener() {
					@Override
					public void checkInAction() {
						getUserInfo();
					}
				});
			}
		});
		info_clear_btn.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				settingUtil.clearCacheSize(setting_clear_cache_size);
			}
		});
		setting_notify_btn.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				settingUtil.setPushSwitcher(btn_on_layout,btn_off_layout);
			}
		});
		info_guide_btn.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				settingUtil.goGuide();
			}
		});
		info_recommend_btn.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				settingUtil.goRecommendbyShare();
			}
		});
		info_invite_btn.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				settingUtil.goInvite();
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
		info_update_btn.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				settingUtil.goCheckUpdate();
			}
		});
		info_about_btn.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				settingUtil.goAboutUs();
			}
		});
		user_center_exit_btn.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				// After logout, onResume is called directly so the screen is redrawn from the
				// current Variable values without waiting for a lifecycle resume.
				settingUtil.goLoginOut(bean,new UserSettingUtil.LoginOutExtraActionListener() {
					@Override
					public void loginOutExtraAction() {
						onResume();
					}
				});
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The switch images are synced only when the push row is shown (isHasPush); the on and off
		// images mirror Variable.IS_RECEIVE_NOTIFY.
		if(setting_notify_btn.getVisibility()==View.VISIBLE){
			if (Variable.IS_RECEIVE_NOTIFY) {
				btn_on_layout.setVisibility(View.VISIBLE);
				btn_off_layout.setVisibility(View.GONE);
			} else {
				btn_on_layout.setVisibility(View.GONE);
				btn_off_layout.setVisibility(View.VISIBLE);
			}
		}

		// A null or empty token means logged out.
		if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
			// Shows the stored user at once; getUserFromDB then also starts the network refresh.
			getUserFromDB();
			user_center_exit_btn.setVisibility(View.VISIBLE);
			user_center_settings_tv.setVisibility(View.VISIBLE);
			// The invite and check-in rows depend on both login and config, so they are set here
			// rather than in initView.
			info_invite_btn.setVisibility(ConfigureUtils.isHasInviteUser()?View.VISIBLE:View.GONE);
			info_invite_btn_line.setVisibility(ConfigureUtils.isHasInviteUser()?View.VISIBLE:View.GONE);
			user_center_check_tv.setVisibility(ConfigureUtils.isHasCheckIn()?View.VISIBLE:View.GONE);
		} else {
			// An empty URL makes the image loader fall back to the default avatar through
			// mHeadPicOptions.
			ConfigureUtils.loadingImg("", user_center_head_img, mHeadPicOptions);// 设置为默认头像
			user_center_name_tv.setText(mContext.getResources().getString(R.string.info_login_account));
			user_center_jifen_tv.setText("");
			user_center_exit_btn.setVisibility(View.GONE);
			info_invite_btn.setVisibility(View.GONE);
			info_invite_btn_line.setVisibility(View.GONE);
			user_center_check_tv.setVisibility(View.GONE);
			user_center_settings_tv.setVisibility(View.GONE);
			// The shortcut tiles area stays hidden until loadMyDate shows it for a user with
			// entries.
			user_center_mymodule_layout.setVisibility(View.GONE);
			user_center_mymodule_layout_topline.setVisibility(View.GONE);
		}
		// The checkbox is re-synced from the global flag on every resume, since the value may
		// change while this screen is away.
		setting_loadimg.setChecked(Variable.NO_WIFI_NO_PIC);
	}

	private void getUserFromDB(){
		// escape quotes so the token cannot break out of the SQL literal
		List<UserBean> list = (List<UserBean>)fdb.findAllByWhere(UserBean.class, "access_token='"+Variable.SETTING_USER_TOKEN.replace("'", "''")+"'");
		// Only the first match is used; with no match nothing is drawn here, but getUserInfo below
		// runs in every case.
		if (list!=null && list.size()>0){
			UserBean bean = list.get(0);
			if (bean!=null){
				this.bean = bean;
				type = bean.getType();
				showData2View(bean);
			}
		}
		getUserInfo();
	}
	/**
	 * 获取用户个人最新信息
	 */
	private void getUserInfo() {
		String data_url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "userInfo/m_member", null);
		mDataRequestUtil.request(data_url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				try {
					// The response's first entry is taken; an empty list or a parse error ends in
					// the catch, and the screen is left unchanged.
					UserBean bean = UserJsonUtil.getSettingList(response).get(0);
					if (bean != null) {
						MineForGZFragment.this.bean = bean;
						// The token is copied from the current session rather than the response,
						// so the saved row still matches getUserFromDB's access_token query.
						bean.setAccess_token(Variable.SETTING_USER_TOKEN);
						type = bean.getType();
						showData2View(bean);
						//数据库缓存
						Variable.SETTING_USER_NAME = bean.getNick_name();
						Variable.SETTING_USER_TOKEN = bean.getAccess_token();
						Variable.SETTING_USER_ID = bean.getMember_id();
						Variable.SETTING_USER_AVATAR = bean.getAvatar();
						Variable.SETTING_USER_TYPE = bean.getType();
						Variable.SETTING_USER_MOBILE = bean.getMobile();
						Variable.IS_EXIST_PASSWORD = bean.getIs_exist_password();
						// A null condition removes every stored UserBean before saving, so at most
						// the latest user is kept.
						fdb.deleteByWhere(UserBean.class, null);
						fdb.save(bean);
					}
				} catch (Exception e) {
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				// The error toast chooses its message by connectivity: no-connection text when
				// offline, a generic error otherwise.
				if (!Util.isConnected()) {
					showToast(getResources()
							.getString(R.string.no_connection));
				} else {
					showToast(getResources()
							.getString(R.string.error_connection));
				}
			}
		});
	}

	@SuppressLint("NewApi")
	private void showData2View(UserBean bean) {
		// The mobile number is stored globally for both the stored and the fetched source.
		Variable.SETTING_USER_MOBILE = bean.getMobile();
		// An empty nickname leaves the previous text in place, such as the login prompt.
		if (!TextUtils.isEmpty(bean.getNick_name())){
			user_center_name_tv.setText(bean.getNick_name());
		}

		if (!TextUtils.isEmpty(bean.getCredit1())) {
			user_center_jifen_tv.setText("积分：" + bean.getCredit1());
		}

		// isSign changes only when the field is non-empty; for example, "1" gives 1, the signed
		// label and alpha 0.3, while "x" gives 0 and the active label.
		if (!TextUtils.isEmpty(bean.getIsSign())) {
			try {
				isSign = Integer.valueOf(bean.getIsSign());
			} catch (Exception e) {
				isSign = 0;
			}

			if (isSign == 0) {//0是没签到，1是已签到
				user_center_check_tv.setText("签到");
				user_center_check_tv.setAlpha(1.0f);
				user_center_check_tv.setTextColor(Color.parseColor("#ffffff"));
			} else {
				user_center_check_tv.setText("已签到");
				user_center_check_tv.setAlpha(0.3f);
				user_center_check_tv.setTextColor(Color.parseColor("#ffffff"));
			}
		}

		if (!TextUtils.isEmpty(bean.getAvatar())){
			// The avatar is requested as a 200 by 200 image URL built from the raw avatar address.
			ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(bean.getAvatar(), 200, 200), user_center_head_img, mHeadPicOptions);
		}else{
			ConfigureUtils.loadingImg("", user_center_head_img, mHeadPicOptions);
		}

		// Tiles are rebuilt only for a non-empty list; this also keeps showsize above zero, so the
		// division in loadMyDate is safe.
		if (bean.getMyDate()!=null&&bean.getMyDate().size()>0){
			loadMyDate();
		}
	}

	@SuppressLint("InflateParams")
	private void loadMyDate(){
		// Old tiles are cleared first because this runs once for the stored user and again for the
		// fetched one.
		user_center_mymodule_layout.removeAllViews();
		user_center_mymodule_layout.setVisibility(View.VISIBLE);
		user_center_mymodule_layout_topline.setVisibility(View.VISIBLE);
		// At most four tiles; for example, six entries give four tiles and three entries give
		// three.
		int showsize=4;
		if (bean.getMyDate().size()<=4){
			showsize=bean.getMyDate().size();
		}
		// Integer division of the measured width; for example, 1080 px with four tiles gives 270
		// px each.
		int itemwidth=user_center_mymodule_layout.getWidth()/showsize;

		for (int i=0;i<showsize;i++){

				final MineRemindBean mineBean=bean.getMyDate().get(i);
				LinearLayout mydateitemview=(LinearLayout)inflater.inflate(R.layout.user_center_mydate_item, null);
				View itemline=mydateitemview.findViewById(R.id.user_center_gz_item_line);
				TextView itemnum=(TextView)mydateitemview.findViewById(R.id.user_center_gz_item_num);
				TextView itemtitle=(TextView)mydateitemview.findViewById(R.id.user_center_gz_item_title);
				// The first tile hides its divider, so dividers appear only between tiles.
				if (i==0){
					itemline.setVisibility(View.GONE);
				}else {
					itemline.setVisibility(View.VISIBLE);
				}
				itemnum.setText(mineBean.getTotal());
				itemtitle.setText(mineBean.getTitle());

				mydateitemview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each tile opens its own entry's URL through Go2Util.goTo; mineBean is
						// final so the click handler can capture it.
						Go2Util.goTo(mContext,"",mineBean.getUrl(),"",null);
					}
				});
				LinearLayout.LayoutParams itemPar=new LinearLayout.LayoutParams(itemwidth, LinearLayout.LayoutParams.MATCH_PARENT);

			// Added at index i with the computed width and the full parent height.
			user_center_mymodule_layout.addView(mydateitemview, i, itemPar);
		}

	}
	/**
	 * Set this before the back button is tapped to handle back here instead of calling
	 * HomeEvent.toHome.
	 */
	public void setOnBackBtnListener(OnBackBtnListener mOnBackBtnListener){
		this.mOnBackBtnListener=mOnBackBtnListener;
	}
	/**
	 * Callback for the header back button, invoked with no arguments.
	 */
	public interface OnBackBtnListener{
		void onClick();
	}
}
