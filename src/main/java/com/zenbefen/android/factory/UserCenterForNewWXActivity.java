/*
 * Shows the signed-in user's profile screen: name, credits, level progress, check-in state, avatar
 * and bound phone, plus a list of extra menu rows built from server data. On each resume with a
 * non-empty token it first draws what the local database holds (the stored user row and the cached
 * menu response), then asks the server for fresh copies and redraws when they arrive. Fresh user
 * data is copied into the global Variable fields and replaces every stored UserBean row. Taps are
 * handed to UserSettingUtil, whose callbacks fetch user info again or close the screen.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.bean.ModuleBean;
import com.zenbefen.android.factory.bean.UserBean;
import com.zenbefen.android.factory.file.SharedPreferenceService;
import com.zenbefen.android.factory.listeners.OnClickEffectiveListener;
import com.zenbefen.android.factory.ui.views.imageview.CircleImageView;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class UserCenterForNewWXActivity extends BaseSimpleActivity{

	//用户信息-----start
	@InjectByName
	private Button user_center_exit_btn;
	@InjectByName
	private TextView user_center_check_tv;
	@InjectByName
	private TextView user_center_duihuan;
	@InjectByName
	private TextView user_center_name_tv;
	@InjectByName
	private TextView user_center_jifen_tv;
	@InjectByName
	private TextView user_center_level_tv;
	@InjectByName
	private TextView user_center_jifen;
	@InjectByName
	private TextView user_center_level_detial_tv;
	@InjectByName
	private TextView user_center_bind_tel_tv;

	@InjectByName
	private ProgressBar user_center_level_pro;
	@InjectByName
	private CircleImageView user_center_head_img;
	@InjectByName
	private RelativeLayout frame_layout;
	@InjectByName
	private LinearLayout user_center_update_layout;
	@InjectByName
	private LinearLayout user_center_bind_layout;
	@InjectByName
	private LinearLayout user_center_extra_ll;
	@InjectByName
	private LinearLayout user_level_layout;
	//用户信息-----end

	private ImageView msgLab;

	/**
	 * Avatar image options: the same default avatar stands in while loading, for an empty URI and
	 * on failure, so the head image is never blank.
	 */
	private DisplayImageOptions mHeadPicOptions;
	/**
	 * Menu icon options; EXACTLY scaling plus RGB_565 keep the decoded icons small in memory.
	 */
	private DisplayImageOptions mMenuOptions;

	/**
	 * Parsed check-in flag: 0 means not checked in, and any other number means checked in. It is
	 * passed to goCheckIn so that method can tell which state the user is in.
	 */
	private int isSign;
	/**
	 * type mirrors the last loaded bean and goes to goUpdateInfo2; tel keeps the last non-empty
	 * mobile number.
	 */
	private String type = "", tel;
	/**
	 * Last level rate drawn. The bar's target is pro * 1000, so a rate of 0.25 animates to
	 * progress 250.
	 */
	private float pro = 0;
	/**
	 * Last user loaded, from the database or the network. It stays null until one arrives and is
	 * passed as is to the edit, logout and bind actions.
	 */
	private UserBean bean;
	/**
	 * Id under which the message button is added to the action bar; onMenuClick matches on it.
	 */
	private static final int MESSAGE_MID = 102;
	private UserSettingUtil settingUtil;

	public static final int TIMEDELAY = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initActionBar, which the base calls from onCreate, reads it before the base assigns it
		mSharedPreferenceService = SharedPreferenceService.getInstance(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center_newwx);

		mHeadPicOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.user_info_avatar)
				.showImageForEmptyUri(R.drawable.user_info_avatar)
				.showImageOnFail(R.drawable.user_info_avatar).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		mMenuOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.user_icon_info_collect)
				.showImageForEmptyUri(R.drawable.user_icon_info_collect)
				.showImageOnFail(R.drawable.user_icon_info_collect).cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// The @InjectByName fields are filled here. The call comes after setContentView and before
		// initView, which uses those views straight away.
		Injection.init(this);
		initView();
	}
	@Override
	protected void initActionBar() {
		super.initActionBar();

		actionBar.setTitle("个人中心");
		View messageBut = getLayoutInflater().inflate(R.layout.mark_layout, null);
		msgLab = (ImageView) messageBut.findViewById(R.id.menu_right_new_lab);
		// The default is true, so the new-message mark shows until onMenuClick stores false.
		if (mSharedPreferenceService.get("MSGCHECKED", true)) {// 消息是否被查看
			msgLab.setVisibility(View.VISIBLE);
		}
		actionBar.addMenu(MESSAGE_MID, messageBut);
	}

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		// Hides the mark and stores that messages were seen, so it stays hidden on the next start.
		// It then opens the message list and broadcasts the update action for any other screen
		// showing the same mark.
		case MESSAGE_MID:
			msgLab.setVisibility(View.INVISIBLE);
			mSharedPreferenceService.put("MSGCHECKED", false);
			Intent intent = new Intent(mContext, MessageActivity.class);
			startActivity(intent);
			Intent intentBR = new Intent();
			intentBR.setAction("cn.abel.action.broadcast.updatemsglab");
			sendBroadcast(intentBR);
			break;

		default:
			break;
		}
	}

	private void initView() {

		// The one helper every click listener and onActivityResult delegate to; fdb and sign come
		// from the base activity.
		settingUtil = new UserSettingUtil(mContext, fdb,mSharedPreferenceService, sign);

		user_center_head_img.setBorderColor(Color.parseColor("#10000000"));
		user_center_head_img.setBorderWidth(Util.toDip(2));

		// The check-in and credits-shop buttons appear only when the app configuration turns those
		// features on.
		user_center_check_tv.setVisibility(ConfigureUtils.isHasCheckIn() ? View.VISIBLE : View.GONE);
		user_center_duihuan.setVisibility(ConfigureUtils.isHasCreditsShop() ? View.VISIBLE : View.GONE);

		setListener();
	}

	private void setListener() {

		// 点击头像
		user_center_head_img.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				settingUtil.goSelectUserAvatar();
			}
		});

		// 签到
		user_center_check_tv.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				// After a check-in the user info is fetched again, so isSign and the button label
				// reflect the new state.
				settingUtil.goCheckIn(isSign, user_center_check_tv, new UserSettingUtil.CheckInActionListener() {
					@Override
					public void checkInAction() {
						getUserInfo();
					}
				});
			}
		});

		// 兑换
		user_center_duihuan.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				settingUtil.goDuiHuan();
			}
		});

		// 关于用户等级
		user_level_layout.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				settingUtil.goAboutUsForUserLevel();
			}
		});

		// 资料编辑
		user_center_update_layout.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				// bean and type are whatever was last loaded; before any load they are null and
				// empty.
				settingUtil.goUpdateInfo2(bean, type);
			}
		});

		// 注销
		user_center_exit_btn.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				// Once logout finishes its own work, the extra action closes this screen.
				settingUtil.goLoginOut(bean, new UserSettingUtil.LoginOutExtraActionListener() {
					@Override
					public void loginOutExtraAction() {
						goBack();
					}
				});
			}
		});

		// 绑定手机号
		user_center_bind_layout.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				settingUtil.goBindPhone(bean);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without a token nothing loads. With one, cached data is drawn first for an immediate
		// view, and then the network refresh redraws it.
		if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
			getUserFromDB();
			getMenuWebContentDataFromDB();
			getMenuWebContentDataFromNet();
		}
	}

	/************************************ user info ***************************************/
	// 从数据库中获取用户信息
	private void getUserFromDB() {
		// 转义单引号，避免拼接出的查询条件被篡改
		String token = Variable.SETTING_USER_TOKEN == null ? null : Variable.SETTING_USER_TOKEN.replace("'", "''");
		// Only the first matching row is used; if several rows share the token, the rest are
		// ignored.
		List<UserBean> list = fdb.findAllByWhere(UserBean.class, "access_token='" + token + "'");
		if (list != null && list.size() > 0) {
			UserBean bean = list.get(0);
			if (bean != null) {
				this.bean = bean;
				type = bean.getType();
				showData2View(bean);
			}
		}
		// Runs whether or not a stored row was found, so an empty table still leads to a network
		// fetch.
		getUserInfo();
	}

	/************************************ menu ***************************************/
	// 从数据库中获取菜单数据
	private void getMenuWebContentDataFromDB() {
		// These parameters must match getMenuWebContentDataFromNet exactly. The resulting URL is
		// the key the network response is saved under, so any difference makes this lookup miss.
		Map<String, String> map = new HashMap<>();
		map.put("version_code", String.valueOf(Util.getVersionCode(mContext)));
		map.put("debug", Util.getDebug());
		map.put("access_token", Variable.SETTING_USER_TOKEN);
		String menuUrl = ConfigureUtils.getUrl(ConfigureUtils.api_map, "userInfo/rmenu", map);
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, menuUrl);
		if (bean != null && bean.getData() != null) {
			List<ModuleBean> list = ConfigureUtils.parseModule(bean.getData());
			configModelLL(list);
		}
	}

	private void getMenuWebContentDataFromNet() {
		Map<String, String> map = new HashMap<>();
		map.put("version_code", String.valueOf(Util.getVersionCode(mContext)));
		map.put("debug", Util.getDebug());
		map.put("access_token", Variable.SETTING_USER_TOKEN);
		final String menuUrl = ConfigureUtils.getUrl(ConfigureUtils.api_map, "userInfo/rmenu", map);
		mDataRequestUtil.request(menuUrl, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String response) {
				// The raw response is stored under the request URL before parsing, so the next
				// resume can draw it from the database. Drawing is skipped when the context is
				// gone.
				Util.save(fdb, DBListBean.class, response, menuUrl);
				if (mContext != null) {
					List<ModuleBean> list = ConfigureUtils.parseModule(response);
					configModelLL(list);
				}
			}
		}, null);
	}

	@SuppressLint({ "InlinedApi", "InflateParams" })
	private void configModelLL(List<ModuleBean> list) {
		// Rows are built only for two or more modules. A list of one or none leaves the container
		// as it was, either hidden or showing earlier rows.
		if(list != null && list.size()>1){

			final LinearLayout.LayoutParams menuFrameRightWebItemParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, Util.dip2px(55.0F));

			user_center_extra_ll.setVisibility(View.VISIBLE);
			// This runs twice per resume (cache, then network), so old rows are cleared first to
			// avoid duplicates.
			user_center_extra_ll.removeAllViews();

			int count = list.size();
			for (int i = 0; i < count; i++) {
				// Held as final so each row's click listener opens its own module.
				final ModuleBean bean = list.get(i);
				LinearLayout webContentItem = (LinearLayout) getLayoutInflater().inflate(
						R.layout.user_center_newwx_item, null);
				View topview = webContentItem.findViewById(R.id.user_center_item_topview);
				View bottonline = webContentItem.findViewById(R.id.user_center_item_bottomline);
				View itemlayout = webContentItem.findViewById(R.id.user_center_item_layout);
				ImageView icon = (ImageView) webContentItem.findViewById(R.id.user_center_item_icon);
				TextView name = (TextView) webContentItem.findViewById(R.id.user_center_item_name);

				ConfigureUtils.loadingImg(bean.getIcon(), icon, mMenuOptions);
				name.setText(bean.getTitle());

				itemlayout.setLayoutParams(menuFrameRightWebItemParams);
				user_center_extra_ll.addView(webContentItem);

				// Rows form groups of three: indexes 0, 3, 6… show the top spacer and 2, 5, 8…
				// show the bottom line. With five items, tops show at 0 and 3 but a bottom line
				// only at 2, so item 4 has none.
				if(i%3 == 0){
					topview.setVisibility(View.VISIBLE);
				}else{
					topview.setVisibility(View.GONE);
				}
				if (i%3 == 2) {
					bottonline.setVisibility(View.VISIBLE);
				}else{
					bottonline.setVisibility(View.GONE);
				}

				webContentItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tap opens the module's outlink through Go2Util with empty title and
						// extra arguments.
						Go2Util.goTo(mContext, "", bean.getOutlink(), "", null);
					}
				});
			}
		}
	}

	/************************************ user info ***************************************/
	private void getUserInfo() {

		// Unlike the menu URL, no parameters are added here, not even the token.
		String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "userInfo/m_member", null);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				try {
					// Only the first parsed user is used. An empty list or unparsable response
					// throws, the catch drops it, and the screen keeps its previous data.
					UserBean bean = UserJsonUtil.getSettingList(response).get(0);
					if (bean != null) {
						UserCenterForNewWXActivity.this.bean = bean;
						// The current global token is set on the bean before it is saved, so
						// getUserFromDB's access_token query can find this row later. The global
						// is then written back with the same value.
						bean.setAccess_token(Variable.SETTING_USER_TOKEN);
						UserCenterForNewWXActivity.this.type = bean.getType();
						showData2View(bean);
						Variable.SETTING_USER_NAME=bean.getNick_name();
						Variable.SETTING_USER_TOKEN=bean.getAccess_token();
						Variable.SETTING_USER_ID=bean.getMember_id();
						Variable.SETTING_USER_AVATAR=bean.getAvatar();
						Variable.SETTING_USER_TYPE=bean.getType();
						Variable.SETTING_USER_MOBILE=bean.getMobile();
						Variable.IS_EXIST_PASSWORD = bean.getIs_exist_password();
						// A null condition deletes all UserBean rows, so only this user remains
						// stored.
						fdb.deleteByWhere(UserBean.class, null);
						fdb.save(bean);
					}
				} catch (Exception e) {
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				// The message depends on connectivity when the error arrives: no connection, or a
				// generic connection error.
				if(!Util.isConnected()){
					showToast(getResources().getString(R.string.no_connection));
				}else{
					showToast(getResources().getString(R.string.error_connection));
				}
			}
		});
	}
	@SuppressLint("NewApi")
	private void showData2View(UserBean bean) {

		// This runs even when the mobile is empty, so the global is overwritten with whatever the
		// bean holds.
		Variable.SETTING_USER_MOBILE = bean.getMobile();// 如果有电话号码的话记录本地

		// Each field below changes only when its value is non-empty, so a blank value keeps the
		// text already shown.
		if (!TextUtils.isEmpty(bean.getNick_name())) {// 昵称
			user_center_name_tv.setText(bean.getNick_name());
		}
		if (!TextUtils.isEmpty(bean.getCredit1())) {// 积分
			user_center_jifen_tv.setText(bean.getCredit1());
		}
		if (!TextUtils.isEmpty(bean.getNextgraderate())) {// 是否满级
			user_level_layout.setVisibility(View.VISIBLE);
			// A non-numeric rate counts as 0. The animation restarts only when
			// the rate differs from the last one shown.
			float rate;
			try {
				rate = Float.valueOf(bean.getNextgraderate());
			} catch (Exception e) {
				rate = 0;
			}
			if (pro != rate) {
				pro = rate;
				starProAin();
			}
		} else {
			// INVISIBLE hides the level block but keeps its space in the layout.
			user_level_layout.setVisibility(View.INVISIBLE);
		}

		if (!TextUtils.isEmpty(bean.getGraname())) {// 等级
			if (!TextUtils.isEmpty(bean.getDigital())) {// 等级等级 数字有值
				// When digital is set, the label shows the level name, two spaces, then
				// digitalname.
				user_center_level_tv.setText(bean.getGraname() + "  " + bean.getDigitalname());
			} else {// 数字无
				user_center_level_tv.setText(bean.getGraname());
			}

		}
		if (!TextUtils.isEmpty(bean.getNextgrade())) {// 对下一个等级描述
			user_center_level_detial_tv.setText(bean.getNextgrade());
		}

		if (!TextUtils.isEmpty(bean.getIsSign())) {// 是否签到
			try {
				isSign = Integer.valueOf(bean.getIsSign());
			} catch (Exception e) {
				isSign = 0;
			}
			// An unchecked state shows full opacity. Any other value dims the button to 30% and
			// changes the label text.
			if (isSign == 0) {
				user_center_check_tv.setText("签到");
				user_center_check_tv.setAlpha(1);
				user_center_check_tv.setTextColor(Color.parseColor("#ffffff"));
			} else {
				user_center_check_tv.setText("已签到");
				user_center_check_tv.setAlpha(0.3f);
				user_center_check_tv.setTextColor(Color.parseColor("#ffffff"));
			}
		}

		if (!TextUtils.isEmpty(bean.getAvatar())) {// 头像
			// The avatar URL is requested at 200 by 200 before loading.
			ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(bean.getAvatar(), 200, 200), user_center_head_img,mHeadPicOptions);
		}
		if (!TextUtils.isEmpty(bean.getMobile())) {
			tel = bean.getMobile();

			try {
				// Masks the middle digits, so 13812345678 becomes 138****5678. A number shorter
				// than 11 characters makes substring throw, and the catch hides the label.
				String telStr = tel.substring(0, 3) + "****" + tel.substring(7, 11);
				user_center_bind_tel_tv.setText("已绑定 " + telStr);
			} catch (Exception e) {
				user_center_bind_tel_tv.setVisibility(View.INVISIBLE);// 绝非正常手机号，直接隐藏
			}

		}

	}


	/**
	 * Animates the bar from 0 up to pro * 1000, one step per tick on the Timer's thread. The timer
	 * cancels itself once the target is reached. For example, pro 0.4 gives 400 ticks.
	 */
	private void starProAin() {
		user_center_level_pro.setProgress(0);
		final Timer mTimer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				if (user_center_level_pro.getProgress() < pro * 1000) {
					user_center_level_pro.setProgress(user_center_level_pro.getProgress() + 1);
				} else {
					mTimer.cancel();
				}
			}
		};
		// Starts after 300 ms and then ticks every 2 ms, so 400 steps take roughly 800 ms.
		mTimer.schedule(task, 300, 2);
	}

	@Override
	public void goBack() {
		// The transition is overridden after finish so this screen leaves with a fade-in and
		// slide-out-right pair.
		finish();
		overridePendingTransition(R.anim.anim_fade_in, R.anim.slide_out_right);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results from the avatar picker go to the helper. When the upload completes, user info is
		// fetched again so the new avatar shows.
		settingUtil.goHandelAvatarFile(user_center_head_img, requestCode, resultCode, data, new UserSettingUtil.UploadUserAvatarListener() {
			@Override
			public void uploadUserAvatar() {
				getUserInfo();
			}
		});
	}
}
