/*
 * Builds the login screen: it binds the views into fields inherited from the base class, then asks
 * the base to load the available login platforms from a configured address. When the platform JSON
 * arrives, initLoginPlat adds one row per platform to the login layout, wires each row to a
 * base-class login method and keeps that platform's bean in a base field. An empty platform list
 * hides the platform area instead.
 */
package com.zenbefen.android.factory;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.base.LoginBaseActivity;
import com.zenbefen.android.factory.bean.UserBean;
import com.zenbefen.android.factory.bean.UserConfigBean;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.UserJsonUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;

import java.util.ArrayList;

public class LoginActivity extends LoginBaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen in the inherited activities list.
		activities.add(this);
		setContentView(R.layout.user_login);
		
		// The views are bound first, so the later platform callback finds mLoginLayout and
		// mLoginLine already set.
		initView();
		initPlat();
		getPlatFromDB(ConfigureUtils.getUrl(ConfigureUtils.api_map, "userInfo/m_plant"));

	}
	
	@Override
	protected void initActionBar() {
		super.initActionBar();
		actionBar.setTitle("登录");
	}
	
	@Override
	protected void initView() {
		mLoginLayout = (LinearLayout)findViewById(R.id.login_layout);
		mNameEt = (EditText)findViewById(R.id.login_name_et);
		mPwdEt = (EditText)findViewById(R.id.login_pwd_et);
		mRegisterBtn = (Button)findViewById(R.id.register_btn);
		mLoginBtn = (Button) findViewById(R.id.login_btn);
		// The login button takes the template's main color, with white as the default.
		mLoginBtn.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "colorScheme/main", "#ffffff"));
		mM2oLayout = (LinearLayout)findViewById(R.id.login_m2o_layout);
		mEditLayout = (LinearLayout)findViewById(R.id.login_edit_layout);
		mRequestLayout = (LinearLayout)findViewById(R.id.request_layout);
		mLoginLine = findViewById(R.id.login_line);
		setListener();
	}
	

	@Override
	protected void initLoginPlat(String json) {
		try {
			// The platform area becomes visible before parsing, even if the list later turns out
			// empty.
			mM2oLayout.setVisibility(View.VISIBLE);
			ArrayList<UserBean> platList = UserJsonUtil.getSettingList(json);
			ArrayList<UserConfigBean> platConfigList = null;
			// The config list is parsed only when the raw text contains "config"; otherwise null
			// reaches handlerPlatCallBack.
			if(!TextUtils.isEmpty(json) && json.contains("config")){
				platConfigList = UserJsonUtil.getSettingConfigList(json);
			}

			// A null or empty list hides the login layout and its line and returns without calling
			// handlerPlatCallBack.
			if(platList == null || platList.size() == 0){
				if(mLoginLayout != null && mLoginLayout.getVisibility() == View.VISIBLE){
					mLoginLayout.setVisibility(View.GONE);
					mLoginLine.setVisibility(View.GONE);
				}
				return;
			}

			for(UserBean u:platList){
				initPlatItem(u);
			}

			handlerPlatCallBack(platConfigList);

		} catch (Exception e) {
			e.printStackTrace();
			// After any exception, the callback still runs, but with no config list.
			handlerPlatCallBack(null);
		}
	}

	/**
	 * 展示平台
	 */
	protected void initPlatItem(UserBean u){
		RelativeLayout platLayout = (RelativeLayout)LayoutInflater.from(mContext).inflate(R.layout.login_plat_item, null);
		ImageView icon = (ImageView)platLayout.findViewById(R.id.login_plat_icon_img);
		TextView textView = (TextView)platLayout.findViewById(R.id.login_plat_text);
		String imageUrl = u.getMark();
		// The outer test uses contains while the branches below use equals, so a mark such as
		// "qq_login" matches no branch and still adds a row with no icon change and no click
		// handling.
		if(imageUrl.contains("sina") || imageUrl.contains("tencent")
				|| imageUrl.contains("shouji") || imageUrl.contains("qq")
				|| imageUrl.contains("weixin")|| imageUrl.contains("businessVerify")){
			if("shouji".equals(imageUrl)){
				// Each recognized platform's bean is stored in an inherited field for use by its
				// login method.
				telBean = u;
				platLayout.setBackgroundResource(R.drawable.login_item_shouji_selector);
				icon.setImageResource(R.drawable.user_icon_phone_2x);
				textView.setText(getString(R.string.login_shouji));
				platLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						loginOfShouji();
					}
				});
			}else if("sina".equals(imageUrl)){
				sinaBean = u;
				platLayout.setBackgroundResource(R.drawable.login_item_sina_selector);
				icon.setImageResource(R.drawable.user_icon_weibo_2x);
				textView.setText(getString(R.string.login_sina));
				platLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						loginOfSina();
					}
				});
			}else if("tencent".equals(imageUrl)){
				tencentBean = u;
				platLayout.setBackgroundResource(R.drawable.login_item_tencent_selector);
				icon.setImageResource(R.drawable.user_icon_tencent_2x);
				textView.setText(getString(R.string.login_tencent));
				platLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						loginOfTencent();
					}
				});
			}else if("qq".equals(imageUrl)){
				qqBean = u;
				platLayout.setBackgroundResource(R.drawable.login_item_qq_selector);
				icon.setImageResource(R.drawable.user_icon_qq_2x);
				textView.setText(getString(R.string.login_qq));
				platLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						loginOfQQ();
					}
				});
			}else if("weixin".equals(imageUrl)){
				weixinBean = u;
				platLayout.setBackgroundResource(R.drawable.login_item_weixin_selector);
				icon.setImageResource(R.drawable.user_icon_weixin_2x);
				textView.setText(getString(R.string.login_weixin));
				platLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						loginOfWeixin();
					}
				});
			}else if("businessVerify".equals(imageUrl)) {
				businessBean = u;
				platLayout.setBackgroundResource(R.drawable.round_btn_select_bg_no_solid);
				// An empty name falls back to the fixed label, and the text takes the template's
				// main color.
				textView.setText(TextUtils.isEmpty(u.getName())?"商家验证":u.getName());
				textView.setTextColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "colorScheme/main", "#ffffff"));
				platLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {

					}
				});
			}
			if(mLoginLayout != null){
				mLoginLayout.addView(platLayout);
				LinearLayout.LayoutParams lpLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Rows are appended in list order, each with a 10dp top margin; for example, a
				// density of 2 gives 20px.
				lpLayout.setMargins(0, (int)(10 * Variable.DESITY), 0, 0);
				platLayout.setLayoutParams(lpLayout);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The soft keyboard is hidden from the name field after the base teardown.
		Util.hideSoftInput(mNameEt);
	}

}
