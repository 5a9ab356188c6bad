/*
 * Builds a user-centre screen that shows a weather chip, the signed-in user's profile, points and
 * check-in state, a grid of reminder counts, and rows of actions that configuration switches on or
 * off. onCreateView prepares image display options and then calls the base class; getContentView
 * inflates the layout, binds the annotated fields and wires every row through initView. Each
 * onResume fetches the weather again and either loads the user (first from the local database,
 * then from the server) or resets everything to the logged-out state. The server reply fills
 * setbean, which then drives loadRemind and is read by the bind, logout, points and profile click
 * handlers.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenbefen.android.factory.base.BaseSimpleFragment;
import com.zenbefen.android.factory.bean.MineRemindBean;
import com.zenbefen.android.factory.bean.UserBean;
import com.zenbefen.android.factory.bean.WeatherBean;
import com.zenbefen.android.factory.listeners.OnClickEffectiveListener;
import com.zenbefen.android.factory.ui.views.imageview.RoundImageView;
import com.zenbefen.android.factory.util.BaseJsonUtil;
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

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MineForCZFragment extends BaseSimpleFragment  {

	@InjectByName
	private LinearLayout user_info_layout;
	@InjectByName
	private LinearLayout info_myfav_btn;
	@InjectByName
	private LinearLayout info_launchimage_btn;
	@InjectByName
	private LinearLayout info_bind_btn;
	@InjectByName
	private LinearLayout info_qrcode_btn;
	@InjectByName
	private LinearLayout info_update_btn;
	@InjectByName
	private LinearLayout info_invite_btn;

	@InjectByName
	private LinearLayout mine_gridview_content;
	/**
	 * Replaced on every loadRemind; the grid's click handler reads this field, so it always marks
	 * positions on the newest adapter.
	 */
	private GridAdapter adapter;
	@InjectByName
	private GridView menu_frame_gridview;
	@InjectByName
	private LinearLayout info_settings_btn;
	@InjectByName
	private LinearLayout info_logout_btn;
	@InjectByName
	private LinearLayout info_weather_btn;
	@InjectByName
	private TextView user_info_group;
	@InjectByName
	private RoundImageView user_photo;
	@InjectByName
	private LinearLayout slist;
	@InjectByName
	private TextView info_weather_tv;
	@InjectByName
	private ImageView info_weather_iv;
	@InjectByName
	private TextView version_name;
	@InjectByName
	private ScrollView content_layout;
	@InjectByName
	private LinearLayout info_web_layout;
	@InjectByName
	private TextView login_account;

	@InjectByName
	private ImageView avatar_bg;
	@InjectByName
	private ImageView user_login_type;
	@InjectByName
	private TextView info_phone;

	@InjectByName
	private View info_invite_btn_line;
	@InjectByName
	private View info_myfav_btn_line;
	@InjectByName
	private View info_launchimage_btn_line;

	@InjectByName
	private View info_qrcode_btn_line;
	@InjectByName
	private View info_update_btn_line;

	private UserSettingUtil settingUtil;
	private LayoutInflater inflater;
	private DisplayImageOptions mHeadPicOptions;
	private DisplayImageOptions mWeatherDefaultPic;
	private DisplayImageOptions mMenuRightDefaultPic;
	@InjectByName
	private TextView user_center_check_tv;
	/**
	 * Check-in flag handed to goCheckIn: 0 means not checked in, any other number means checked
	 * in, and an unparsable server value falls back to 0.
	 */
	private int isSign;
	/**
	 * Most recent user from the database or the server; it stays null until one is found, and the
	 * click handlers that receive it may therefore get null.
	 */
	private UserBean setbean;

	/**
	 * The three option sets each use one drawable for the stub, empty-URI and failure cases, and
	 * they cache in memory and on disk with RGB_565. The avatar set sets no EXACTLY scale type.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		this.inflater = inflater;
		mWeatherDefaultPic = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.icon_weather)
				.showImageForEmptyUri(R.drawable.icon_weather)
				.showImageOnFail(R.drawable.icon_weather).cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		mHeadPicOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.info_user_avatar_right)
				.showImageForEmptyUri(R.drawable.info_user_avatar_right)
				.showImageOnFail(R.drawable.info_user_avatar_right)
				.cacheInMemory(true).cacheOnDisc(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
	
		mMenuRightDefaultPic = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.icon_heart2x)
				.showImageForEmptyUri(R.drawable.icon_heart2x)
				.showImageOnFail(R.drawable.icon_heart2x).cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		return super.onCreateView(inflater, container, savedInstanceState);
	}


	@Override
	protected View getContentView(LayoutInflater inflater) {
		// Inflating with a null parent means the layout params on the root element are not applied
		// from any parent.
		mContentView = inflater.inflate(R.layout.usercenter_cz, null);

		// Must run before initView, because initView and setListeners dereference the
		// @InjectByName fields, which are assigned nowhere else in this class.
		Injection.init(this, mContentView);
		initView();

		return mContentView;
	}

	/**
	 * When offline this shows only a toast and leaves the chip unchanged. Otherwise it URL-encodes
	 * the city name; if encoding fails, city stays "" and the URL is still built and requested. No
	 * error listener is passed, so a failed request also leaves the chip as it was.
	 */
	private void getWeather() {
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		} else {
			String city = "";
			try {
				city = Util.enCodeUtf8(Variable.CITY_NAME);
			} catch (UnsupportedEncodingException e) {
			}
			String url = ConfigureUtils.getWeatherUrl(city);
			mDataRequestUtil.request(url,
					new DataRequestUtil.SuccessResponseListener() {

						@Override
						public void successResponse(String response) {
							try {
								List<WeatherBean> data_list = BaseJsonUtil.getWeatherList(response);
								// An empty list hides the chip; only the first entry is shown
								// when there is one or more.
								if (data_list == null || data_list.size() < 1) {
									info_weather_btn.setVisibility(View.INVISIBLE);
									return;
								}
								info_weather_btn.setVisibility(View.VISIBLE);
								WeatherBean weather = data_list.get(0);
								info_weather_tv.setText(weather.getTemp_range() + "");
								// The icon is loaded only when at least one image URL exists;
								// otherwise the previous or default image stays.
								if (weather.getImage_url_list() != null && weather.getImage_url_list().size() > 0) {
									ConfigureUtils.loadingImg(weather.getImage_url_list().get(0),info_weather_iv,mWeatherDefaultPic);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, null);
		}
	}



	/**
	 * Creates settingUtil before setListeners, since every click handler forwards to it.
	 */
	private void initView() {

		settingUtil = new UserSettingUtil(mContext, fdb, mSharedPreferenceService,sign);
		settingUtil.getVersionAll(version_name);
		settingUtil.getMenuFrameWebContentData(info_web_layout,R.layout.mine_cz_weblayout_item,50);

		// Bottom padding is menuHeight plus 10, passed through Util.toDip: a template value of
		// "40" gives toDip(50), and a missing key gives toDip(10). A non-integer value makes
		// Integer.valueOf throw here.
		int menuHeight = Integer.valueOf(ConfigureUtils.getMultiValue(ConfigureUtils.template_map, "menuHeight", "0"));
		version_name.setPadding(0, 0, 0, Util.toDip(menuHeight+10));

		// Each optional row is toggled together with its divider line, so a hidden row leaves no
		// stray separator.
		info_myfav_btn.setVisibility(ConfigureUtils.isCanFaver() ? View.VISIBLE : View.GONE);
		info_myfav_btn_line.setVisibility(ConfigureUtils.isCanFaver() ? View.VISIBLE : View.GONE);

		info_launchimage_btn.setVisibility(ConfigureUtils.isHasMeiTu() ? View.VISIBLE : View.GONE);
		info_launchimage_btn_line.setVisibility(ConfigureUtils.isHasMeiTu() ? View.VISIBLE : View.GONE);

		info_invite_btn.setVisibility(ConfigureUtils.isHasInviteUser() ? View.VISIBLE : View.GONE);
		info_invite_btn_line.setVisibility(ConfigureUtils.isHasInviteUser() ? View.VISIBLE : View.GONE);

		info_qrcode_btn.setVisibility(ConfigureUtils.isHasQrcode() ? View.VISIBLE : View.GONE);
		info_qrcode_btn_line.setVisibility(ConfigureUtils.isHasQrcode() ? View.VISIBLE : View.GONE);

		info_update_btn.setVisibility(ConfigureUtils.isHasUpdate() ? View.VISIBLE : View.GONE);
		info_update_btn_line.setVisibility(ConfigureUtils.isHasUpdate() ? View.VISIBLE : View.GONE);


		// Shown only when the setting is exactly "1"; a missing key defaults to "0" and hides the
		// row.
		info_bind_btn.setVisibility("1".equals(ConfigureUtils.getMultiValue(ConfigureUtils.api_map,"baseset/showPhone","0")) ? View.VISIBLE : View.GONE);

		setListeners();
	}

	private void setListeners() {

		user_center_check_tv.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View view) {
				// Passes the current isSign, and after a check-in refetches the user info so the
				// label and alpha reflect the new state.
				settingUtil.goCheckIn(isSign, user_center_check_tv, new UserSettingUtil.CheckInActionListener() {
					@Override
					public void checkInAction() {
						getUserInfo();
					}
				});
			}
		});
		info_weather_btn.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				Go2Util.goTo(mContext, Go2Util.join(sign,"Weather", null),"", "", null);
			}
		});

		info_launchimage_btn.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				settingUtil.goLaunchimage();
			}
		});

		info_bind_btn.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				settingUtil.goBindPhone(setbean);
			}
		});

		info_logout_btn.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				// After logout, onResume is called directly so the screen is rebuilt from whatever
				// Variable.SETTING_USER_TOKEN now holds.
				settingUtil.goLoginOut(setbean, new UserSettingUtil.LoginOutExtraActionListener() {
					@Override
					public void loginOutExtraAction() {
						onResume();
					}
				});
			}
		});

		info_update_btn.setOnClickListener(new OnClickEffectiveListener() {

			@Override
			public void onClickEffective(View v) {
				settingUtil.goCheckUpdate();
			}
		});
		info_invite_btn.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				settingUtil.goInvite();
			}
		});


		info_qrcode_btn.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				settingUtil.goEWM();
			}
		});

		info_settings_btn.setOnClickListener(new OnClickEffectiveListener() {

			@Override
			public void onClickEffective(View v) {
				Go2Util.goTo(mContext, Go2Util.join(sign,"SettingForCZ", null),"", "", null);
			}
		});

		info_myfav_btn.setOnClickListener(new OnClickEffectiveListener() {

			@Override
			public void onClickEffective(View v) {
				settingUtil.goFavoriteActivity();
			}
		});

		user_info_group.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				settingUtil.goJiFenCenter(setbean);
			}
		});

		user_info_layout.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View view) {
				// An empty token means no one is logged in, so the tap opens login; otherwise
				// setbean, once loaded, is used to edit the profile.
				if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {//登录
					Go2Util.goLoginActivity(mContext, sign);
				} else if (setbean != null) {
					settingUtil.goUpdateInfo2(setbean,setbean.getType());
				}
			}
		});

	}


	/**
	 * The first database row whose access_token matches the global token is shown at once.
	 * getUserInfo runs whether or not a row was found, so server data later overwrites the cached
	 * values.
	 */
	private void getUserFromDB() {
		List<UserBean> list = fdb.findAllByWhere(UserBean.class,
				"access_token='" + Variable.SETTING_USER_TOKEN + "'");
		UserBean bean = null;
		if (list != null && list.size() > 0) {
			bean = list.get(0);
			if (bean != null) {
				setbean=bean;
				login_account.setText(bean.getNick_name() + "");
				// The global mobile is set from the cached row and later overwritten by the server
				// reply.
				Variable.SETTING_USER_MOBILE=bean.getMobile();
				if (!TextUtils.isEmpty(bean.getAvatar())) {
					ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(bean.getAvatar(),120,120),user_photo,mHeadPicOptions);
				}

				setLoginType(bean);
			}
		}

		getUserInfo();
	}

	/**
	 * Only the exact types "sina" and "tencent" show a badge; a null, empty or any other type
	 * hides it.
	 */
	private void setLoginType(UserBean bean) {
		if (!TextUtils.isEmpty(bean.getType()) && "sina".equals(bean.getType())) {// 新浪微博
			user_login_type.setVisibility(View.VISIBLE);
			user_login_type.setImageResource(R.drawable.user_icon_weibo_2x_type);

		} else if (!TextUtils.isEmpty(bean.getType()) && "tencent".equals(bean.getType())) {// 腾讯微博
			user_login_type.setVisibility(View.VISIBLE);
			user_login_type.setImageResource(R.drawable.user_icon_tencent_2x_type);
		} else {
			user_login_type.setVisibility(View.GONE);
		}
	}

	/**
	 * Takes the first user from the parsed reply. An empty list makes get(0) throw and a null list
	 * throws on access; the catch below swallows either, leaving the screen as it was and skipping
	 * loadRemind.
	 */
	private void getUserInfo() {
		String url = ConfigureUtils.getUrl(ConfigureUtils.api_map,"userInfo/m_member");
		mDataRequestUtil.request(url,
				new DataRequestUtil.SuccessResponseListener() {
					@SuppressLint("NewApi")
					@Override
					public void successResponse(String response) {
						try {
							List<UserBean> bean_list = UserJsonUtil.getSettingList(response);
							UserBean bean = bean_list.get(0);
							if (bean != null) {

								setbean=bean;
								login_account.setText(bean.getNick_name() + "");

								String jifeng = "";

								// isSign and the label change only when the reply carries the
								// field; otherwise the previous value and label stay.
								if (!TextUtils.isEmpty(bean.getIsSign())) {
									try {
										isSign=Integer.valueOf(bean.getIsSign());
									} catch (Exception e){
										isSign=0;
									}

									// Not checked in shows "签到" fully opaque; checked in shows
									// "已签到" at 0.3 alpha. The colour is white in both cases.
									if (isSign==0) {
										user_center_check_tv.setText("签到");
										user_center_check_tv.setAlpha((float) 1);
										user_center_check_tv.setTextColor(Color.parseColor("#ffffff"));
									} else {
										user_center_check_tv.setText("已签到");
										user_center_check_tv.setAlpha((float) 0.3);
										user_center_check_tv.setTextColor(Color.parseColor("#ffffff"));
									}
								}

								// The group line is shown only when a grade name exists, with
								// coins appended if credit1 is set: "Lv2" and "30" give "Lv2
								// 30金币". Without a grade name, the line keeps its earlier text and
								// visibility.
								if (!TextUtils.isEmpty(bean.getGraname())) {

									if (!TextUtils.isEmpty(bean.getCredit1())) {
										jifeng = bean.getCredit1() + "金币";
									}
									user_info_group.setText(bean.getGraname() + "   " + jifeng);
									user_info_group.setVisibility(View.VISIBLE);
								}

								if (!TextUtils.isEmpty(bean.getMobile())) {
									info_phone.setText(bean.getMobile());
								}

								// Assigned even when the mobile is empty, unlike the phone label
								// above, which is then left unchanged.
								Variable.SETTING_USER_MOBILE=bean.getMobile();

								if (!TextUtils.isEmpty(bean.getAvatar())) {
									ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(bean.getAvatar(), 120, 120), user_photo, mHeadPicOptions);
								}

								setLoginType(bean);
								// Called only after setbean has just been set to a non-null bean,
								// which loadRemind dereferences without a check.
								loadRemind();

							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				},null);
	}

		// 加载提醒数据
	public void loadRemind() {
			// No reminder list, or an empty one, removes the whole grid section.
			if (setbean.getMyDate() == null || setbean.getMyDate().size() <= 0) {
				mine_gridview_content.setVisibility(View.GONE);
				return;
			}

			final List<MineRemindBean> mRemindList = setbean.getMyDate();

			if ( mRemindList == null || mRemindList.size() <1) {
				mine_gridview_content.setVisibility(View.INVISIBLE);
				return;
			}

			mine_gridview_content.setVisibility(View.VISIBLE);
			adapter = new GridAdapter( mRemindList );
			menu_frame_gridview.setAdapter(adapter);

			// Two columns, so rows is n/2 rounded up: 5 items give 3 rows. The height is
			// (int)(DESITY*50) per row, so with DESITY 2.0 that is 100*3 = 300 px, which matches
			// the cell height set in getView.
			int rows = mRemindList.size() % 2 == 0 ? ( mRemindList.size() / 2) : ( mRemindList.size() / 2 + 1);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Variable.WIDTH, (int)(Variable.DESITY * 50) * rows);
			menu_frame_gridview.setLayoutParams(params);

			menu_frame_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					// Marks the tapped position first so its count badge hides on redraw, then
					// opens the item's URL (an empty string when the URL is null). Any exception
					// while navigating is ignored.
					adapter.setClick(i + "");
					try {
						String  url = mRemindList.get(i).getUrl();
						url= TextUtils.isEmpty(url)?"":url;
						Go2Util.goTo(mContext, "", url, "", null);
					}catch (Exception e){
					}
				}
			});

	}

	/**
	 * clickMap records tapped positions as strings and lives only as long as this adapter, so
	 * badges reappear once loadRemind builds a new one.
	 */
	private class GridAdapter extends BaseAdapter {
		private List<MineRemindBean> module;
		private Map<String, String> clickMap = new HashMap<String, String>();

		public GridAdapter(List<MineRemindBean> module) {
			this.module = module;
		}

		@Override
		public int getCount() {
			// A null list counts as zero cells; getItem and getView do not guard against null.
			return module == null ? 0 : module.size();
		}

		@Override
		public Object getItem(int position) {
			return module.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setClick(String position) {
			clickMap.put(position, position);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHoler mHolder;
			if (convertView == null) {
				mHolder = new ViewHoler();
				// A new cell is inflated only when there is no recycled view; the holder is stored
				// in the view's tag so reused cells skip findViewById.
				convertView = inflater.inflate(
						R.layout.menu_frame_gridview_item, null);
				mHolder.mName = (TextView) convertView
						.findViewById(R.id.menu_frame_gridview_item_name);
				mHolder.mNum = (TextView) convertView
						.findViewById(R.id.menu_frame_gridview_item_num);

				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHoler) convertView.getTag();
			}
			MineRemindBean bean = module.get(position);
			if (bean != null) {
				mHolder.mName.setText(bean.getTitle());

				// The count appears only when total is non-empty, is not "0", and its position has
				// not been tapped; every other case keeps the space with INVISIBLE.
				if (!TextUtils.isEmpty(bean.getTotal()) && !bean.getTotal().equals("0")) {
					mHolder.mNum.setText(bean.getTotal());
					if (clickMap.containsKey(String.valueOf(position))) {
						mHolder.mNum.setVisibility(View.INVISIBLE);
					} else {
						mHolder.mNum.setVisibility(View.VISIBLE);
					}

				} else {
					mHolder.mNum.setVisibility(View.INVISIBLE);
				}

			}
			// Every cell is forced to half the screen width and 50 density units high, whether
			// recycled or new, so the grid height computed in loadRemind fits exactly.
			convertView.setLayoutParams(new AbsListView.LayoutParams(Variable.WIDTH / 2,
					(int) (Variable.DESITY * 50)));
			return convertView;
		}
	}

	private static class ViewHoler {
		private TextView mName;
		private TextView mNum;
	}

	@Override
	protected boolean isBelowActionBar() {
		return true;
	}

	/**
	 * Hides the whole root view while the fragment is not menu-visible. The null check covers
	 * calls made before the view exists.
	 */
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if (getView() != null)
			getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Weather is refreshed on every resume. A non-empty token reloads the user and re-applies the
	 * login-dependent rows; an empty token clears the profile and hides every logged-in-only
	 * control, including the reminder grid.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getWeather();
		// 已经登陆
		if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
			getUserFromDB();
			info_logout_btn.setVisibility(View.VISIBLE);

			// Invite and bind visibility is applied again here because the logged-out branch
			// forces them to GONE on an earlier resume.
			info_invite_btn.setVisibility(ConfigureUtils.isHasInviteUser() ? View.VISIBLE : View.GONE);
			info_invite_btn_line.setVisibility(ConfigureUtils.isHasInviteUser() ? View.VISIBLE : View.GONE);

			info_bind_btn.setVisibility("1".equals(ConfigureUtils.getMultiValue(ConfigureUtils.api_map,"baseset/showPhone","0")) ? View.VISIBLE : View.GONE);
			user_center_check_tv.setVisibility(ConfigureUtils.isHasCheckIn() ? View.VISIBLE : View.GONE);

		} else {
			login_account.setText(getResources().getString(R.string.info_login_account));
			// The avatar bitmap is cleared so a previous user's photo does not remain after
			// logout.
			user_photo.setImageBitmap(null);


			info_bind_btn.setVisibility(View.GONE);
			user_center_check_tv.setVisibility(View.GONE);

			info_invite_btn.setVisibility(View.GONE);

			user_login_type.setVisibility(View.GONE);

			user_center_check_tv.setVisibility(View.GONE);
			info_logout_btn.setVisibility(View.GONE);
			user_info_group.setVisibility(View.INVISIBLE);

			mine_gridview_content.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
