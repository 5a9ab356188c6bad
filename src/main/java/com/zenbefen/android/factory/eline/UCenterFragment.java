/*
 * Shows the signed-in user's page: name and mobile, app version, a settings entry, a logout
 * button, an optional phone-binding row, and extra entries built from a configured module list. On
 * each resume, the user row matching the global token is read from the database and shown at once,
 * then refreshed from the member API. The module list is requested from the network; a valid reply
 * is cached and shown. The cached copy is shown only when that request fails. The UserSettingUtil
 * built in initView carries out profile editing, logout and phone binding.
 */
package com.zenbefen.android.factory.eline;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.base.BaseSimpleFragment;
import com.zenbefen.android.factory.bean.DBAppBean;
import com.zenbefen.android.factory.bean.ModuleBean;
import com.zenbefen.android.factory.bean.UserBean;
import com.zenbefen.android.factory.interfaces.HomeEvent;
import com.zenbefen.android.factory.ui.views.imageview.RoundImageView;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.ImageOption;
import com.zenbefen.android.factory.util.UserJsonUtil;
import com.zenbefen.android.factory.util.UserSettingUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.variable.Variable;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class UCenterFragment extends BaseSimpleFragment implements View.OnClickListener {
	
	private RelativeLayout mUCenterLayout, mSettingLayout;
	private RoundImageView mAvatarImage;
	private TextView mNameTv,mMobileTv;
	private LinearLayout ucenter_layout;
	private Button mExitBtn;
	private UserSettingUtil settingUtil;
	/**
	 * Latest user, set by the database read and by the network reply; the click actions read it
	 * and it stays null until one of them succeeds.
	 */
	private UserBean bean;
	private DisplayImageOptions options;
	private TextView ucenter_vresion;
	private LinearLayout mBindLayout;
	private TextView mBindMobileTv;
	@Override
	protected View getContentView(LayoutInflater inflater) {
		LinearLayout mContentView = (LinearLayout) inflater.inflate(R.layout.e_ucenter, null);
		initView(mContentView);
		// Set before the module list is loaded because showModule passes it to every icon load.
		options = ImageOption.def_50;

		getUcenterModuleFromDB();
		return mContentView;
	}
	
	@SuppressLint("NewApi")
	private void initView(View view) {
		// Created first, since the version line below and every click action use it.
		settingUtil = new UserSettingUtil(mContext, fdb, mSharedPreferenceService, sign);
		mUCenterLayout = (RelativeLayout) view.findViewById(R.id.setting_user_center);
		mAvatarImage = (RoundImageView) view.findViewById(R.id.user_center_head_img);
		mNameTv = (TextView) view.findViewById(R.id.user_center_name);
		mMobileTv = (TextView) view.findViewById(R.id.user_center_mobile);
		mSettingLayout = (RelativeLayout) view.findViewById(R.id.ucenter_setting);
		mExitBtn = (Button) view.findViewById(R.id.ucenter_exit);
		ucenter_layout = (LinearLayout) view.findViewById(R.id.ucenter_layout);
		mExitBtn.setBackgroundColor(ConfigureUtils.parseColor(module_data.get("attrs/button_backgroundcolor")));
		ucenter_vresion = (TextView) view.findViewById(R.id.ucenter_vresion);
		settingUtil.getVersion(ucenter_vresion,true);
		mBindLayout = (LinearLayout) view.findViewById(R.id.eucenter_bind_mobile_layout);
		mBindMobileTv = (TextView) view.findViewById(R.id.eucenter_bind_mobile_tv);
		// The phone-binding row is shown only when the base setting "baseset/showPhone" is exactly
		// "1"; a missing or other value hides it.
		if(TextUtils.equals("1",  ConfigureUtils.baseset_map.get("baseset/showPhone"))){
			mBindLayout.setVisibility(View.VISIBLE);
		}else {
			mBindLayout.setVisibility(View.GONE);
		}
		// Called once here only to attach the listeners; the passed view is not used.
		onClick(view);
	}

	/**
	 * 从数据库取bean对象
	 */
	private void getUserFromDB() {
		// Looks up the row stored at login by the current global token.
		List<UserBean> list = fdb.findAllByWhere(UserBean.class, "access_token='" + Variable.SETTING_USER_TOKEN + "'");
		// Cached data is shown immediately so the page is not blank while the network refresh
		// runs.
		if (list != null && list.size() > 0) {
			bean = list.get(0);
			if (bean != null) {
				showData2View(bean);
			}
		}
		// The refresh runs even when no local row was found.
		getUserInfo();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume lets changes made on the edit or binding screens appear when
		// the user returns.
		getUserFromDB();
	}
	/**
	 * 从网络获取用户信息
	 */
	private void getUserInfo() {
		// The token is appended to the member URL as a query parameter.
		String url = ConfigureUtils.getUrl(api_data, "m_member")+ "&access_token=" + Variable.SETTING_USER_TOKEN;
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String data) {
				try {
					// Any parse error, such as an empty list, is only logged and the page keeps
					// the database values.
					bean = UserJsonUtil.getSettingList(data).get(0);
					if(bean !=null)
						showData2View(bean);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			
			@Override
			public void errorResponse(String message) {
				// The error message depends on whether the device is online.
				if(!Util.isConnected()){
					showToast(R.string.no_connection);
				}else{
					showToast(R.string.error_connection);
				}
			}
		});
	}
	/**
	 * 展示数据
	 * 
	 * @param bean
	 */
	private void showData2View(UserBean bean) {
		mNameTv.setText(bean.getNick_name());
		// Mobile fields change only for a non-empty number, so an earlier value is never blanked
		// out.
		if(!TextUtils.isEmpty(bean.getMobile())){
			mMobileTv.setText(bean.getMobile());
			mBindMobileTv.setText(bean.getMobile());
		}
	}

	@Override
	public void onClick(View v) {
		
		mUCenterLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing happens until a user has been loaded.
				if (bean != null)
					settingUtil.goUpdateInfo(bean,bean.getType());
			}
		});
		
		mSettingLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the settings page joined under this module's sign.
				Go2Util.goTo(mContext, Go2Util.join(sign, "SettingForNew", null), "", "", null);
			}
		});
		
		mExitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // After logout, the extra action shows a toast and, in a HomeEvent host, asks it
                // to show this module again by its sign.
                settingUtil.goLoginOut(bean, new UserSettingUtil.LoginOutExtraActionListener() {
                    @Override
                    public void loginOutExtraAction() {
                        showToast(R.string.logout_success);
                        // The module's container shows the module again, now the login form.
                        if (getActivity() instanceof HomeEvent) {
                            ((HomeEvent) getActivity()).gotoChild(sign);
                        }
                    }
                });
			}
		});
		mBindLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// bean may still be null here if no user has loaded yet.
				settingUtil.goBindPhone(bean);
			}
		});
	}
	
	/** 获取本地模块 */
	private void getUcenterModuleFromDB() {
		// The cache is keyed by the same app_user URL that getUcenterModuleFromNET saves under; an
		// empty string is passed on when nothing is cached.
		String url=ConfigureUtils.getUrl(api_data, "app_user");
		DBAppBean bean = (DBAppBean) Util.find(fdb, DBAppBean.class, url);
		String data="";
		if(bean!=null) data=bean.getData();
		getUcenterModuleFromNET(data);
	}
	/**
	 * 获取网络获取模块
	 */
	private void getUcenterModuleFromNET(final String dbData) {
		final String url=ConfigureUtils.getUrl(api_data, "app_user");
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			
			@Override
			public void successResponse(String data) {
				// Only a reply the validator accepts overwrites the cache and is shown.
				if(ValidateHelper.isHogeValidData(mContext, data)){
					Util.save(fdb, DBAppBean.class, data, url);
					showModule(data);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			
			@Override
			public void errorResponse(String message) {
				if(Util.isConnected()){
					showToast(R.string.error_connection);
				}else{
					showToast(R.string.no_connection);
				}
				// The cached list is the fallback, used only on a failed request and only when not
				// empty.
				if(!TextUtils.isEmpty(dbData))
					showModule(dbData);
			}
		});
	}
	/**
	 * 初始化模块
	 */
	private void showModule(String data) {
		// Existing rows are cleared first so a repeated call does not add duplicates.
		if (ucenter_layout.getChildCount() > 0) {
			ucenter_layout.removeAllViews();
		}
	    // A null or empty parse result leaves the list empty.
	    List<ModuleBean> beans = ConfigureUtils.parseModule(data);
		if (beans != null && beans.size() > 0) {
			for (int i = 0, len = beans.size(); i < len; i++) {
				final ModuleBean b = beans.get(i);
				LinearLayout mItemView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.ucenter_item, null);
				RelativeLayout layout1 = (RelativeLayout) mItemView.findViewById(R.id.ucenter_item_layout);
				TextView text = (TextView) mItemView.findViewById(R.id.ucenter_item_text);
				TextView numTv = (TextView) mItemView.findViewById(R.id.ucenter_item_num_tv);
				ImageView img = (ImageView) mItemView.findViewById(R.id.ucenter_item_img);
				text.setText(b.getTitle());
				// Each icon loads with the options set in getContentView.
				ConfigureUtils.loadingImg(b.getIcon(), img, options);
				layout1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
				ucenter_layout.addView(mItemView);
			}
		}
	}

}
