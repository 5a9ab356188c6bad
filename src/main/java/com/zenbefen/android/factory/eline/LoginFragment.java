/*
 * Shows a mobile-and-password login form and sends the login request. On a valid reply, it stores
 * the returned user in the global Variable fields, the local database and shared preferences, then
 * leaves the form. getContentView builds the form, applies configured colours, refills the last
 * saved member name and loads the platform list before wiring the buttons. The login button checks
 * both fields and passes them to the inherited loginOfM2o. onLoginAction builds the request
 * parameters, shows a progress dialog until either response listener closes it, and closes its own
 * screen or asks a HomeEvent host to show this module again.
 */
package com.zenbefen.android.factory.eline;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.MobileRegisterForElineActivity;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.base.LoginBaseFragment;
import com.zenbefen.android.factory.bean.UserBean;
import com.zenbefen.android.factory.constants.ModuleData;
import com.zenbefen.android.factory.interfaces.HomeEvent;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.UserJsonUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.widget.MMAlert;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class LoginFragment extends LoginBaseFragment{
	
	private Button mLoginBtn;
	private EditText mMobileEt,mPwdEt;
	
	private TextView mForgetPwd,mRegister;

	private ProgressDialog mDialog;
	private ModuleData modualData;
	@Override
	protected View getContentView(LayoutInflater inflater) {
		LinearLayout mContentView = (LinearLayout) inflater.inflate(R.layout.e_login, null);
		
		mForgetPwd = (TextView) mContentView.findViewById(R.id.forget_btn);
		mRegister = (TextView) mContentView.findViewById(R.id.register_btn);
		mLoginBtn = (Button)mContentView.findViewById(R.id.login_btn);
		mMobileEt = (EditText) mContentView.findViewById(R.id.login_user_name);
		mPwdEt = (EditText) mContentView.findViewById(R.id.login_pwd);

		// The button colour comes from this module's configuration; the two text links use the
		// template's main colour scheme with white as default.
		mLoginBtn.setBackgroundColor(ConfigureUtils.parseColor(module_data.get("attrs/button_backgroundcolor")));
		mForgetPwd.setTextColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "colorScheme/main", "#ffffff"));
		mRegister.setTextColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "colorScheme/main", "#ffffff"));
		
		mLoginLayout = (LinearLayout) mContentView.findViewById(R.id.login_layout);
		
		// Refills the name saved under "member_name" by a successful login, so a returning user
		// only types the password.
		if(!TextUtils.isEmpty(mSharedPreferenceService.get("member_name", ""))) {
			mMobileEt.setText(mSharedPreferenceService.get("member_name",""));
		}

		// Platform setup runs before the m_plant platform list is loaded, and listeners are
		// attached last, once every view field is assigned.
		initPlat();
		getPlatFromDB(ConfigureUtils.getUrl(api_data, "m_plant"));
		setListener();
		return mContentView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	protected void initActionBar(){
		// Inside its own host activity the fragment shows a back icon, the configured bar colour
		// with the shared alpha and a fixed title; in any other host the base action bar is kept.
		if(getActivity() instanceof LoginForElineActivity){
			actionBar.setActionView(R.drawable.nav_back_selector);
			actionBar.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "navBarBackground","#ffffff"));
			actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
			actionBar.setTitle("登录");
		}else{
			super.initActionBar();
		}
	}
	
	@Override
	public void onMenuClick(int mid, View v) {
		// In its own host the menu action just closes the screen, as a back button; elsewhere the
		// base handling applies.
		if(getActivity() instanceof LoginForElineActivity){
			getActivity().finish();
		}else{
			super.onMenuClick(mid, v);
		}
	}
	
	private void setListener(){
		mForgetPwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, MobileRegisterForElineActivity.class).putExtra("isForget", true));
			}
		});
		
		mRegister.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, MobileRegisterForElineActivity.class));
			}
		});

		mLoginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String name = mMobileEt.getText().toString(), pwd = mPwdEt.getText().toString();
				// Name is checked before password, so an empty form shows only the name prompt.
				if(TextUtils.isEmpty(name)){
					showToast("请输入用户名");
				}else if(TextUtils.isEmpty(pwd)){
					showToast("请输入密码");
				}else{
					// The keyboard is hidden before the request so it does not cover the progress
					// dialog.
					Util.hideSoftInput(mPwdEt);
					loginOfM2o(name,pwd);
				}
			}
		});
	}
	
	@Override
	protected void onLoginAction(String name, String avatar,final UserBean item,String uid) {
		mDialog = MMAlert.showProgressDlg(mContext, null,
				getString(com.zenbefen.android.factory.R.string.logining),false,true,null);
		// The name is UTF-8 encoded before going into the query; if encoding fails, the raw name
		// is used.
		try {
			name = Util.enCodeUtf8(name);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		Map<String, String> param = new HashMap<String, String>();
		// 密码放在请求体中，不进URL
		HashMap<String, String> body = new HashMap<String, String>();
		// For the "m2o" mark the password goes in the request body; for any other mark no password
		// is sent, and platform id, nickname, avatar and type name go into the URL instead.
		param.put("member_name", name);
		param.put("type", item.getMark());
		if(!TextUtils.isEmpty(item.getMark()) && "m2o".equals(item.getMark()) ){
			body.put("password", item.getPassword());
		}else{
			param.put("platform_id", uid);
			param.put("nick_name", name);
			param.put("avatar_url", avatar);
            param.put("type_name", item.getName());
		}
		
		// getUrl merges param into the m_login address; body is passed as the last argument of the
		// request.
		String url = ConfigureUtils.getUrl(api_data, "m_login",param);		
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String data) {
				// Both listeners close the dialog first, so it never outlives the request.
				if(mDialog !=null) {
					mDialog.cancel();
					mDialog.dismiss();
				}
				try {
					// Only a reply the validator accepts is used, and only its first user entry.
					if(ValidateHelper.isHogeValidData(mActivity, data)){
						UserBean bean = UserJsonUtil.getSettingList(data).get(0);
						Variable.SETTING_USER_NAME = bean.getNick_name();
						Variable.SETTING_USER_TOKEN = bean.getAccess_token();
						Variable.SETTING_USER_ID = bean.getMember_id();
						Variable.SETTING_USER_AVATAR = bean.getAvatar();
						Variable.SETTING_USER_MOBILE = bean.getMobile();
						Variable.SETTING_USER_TYPE  = bean.getType();
						Variable.IS_EXIST_PASSWORD  = bean.getIs_exist_password();
						// All stored users are deleted before saving, so the table holds just the
						// logged-in user.
						fdb.deleteByWhere(UserBean.class, null);
						fdb.save(bean);
						// Saved for the name refill in getContentView.
						mSharedPreferenceService.put("member_name", bean.getNick_name());
						// An optional global callback runs before the screen is left.
						if(Variable.LOGIIN_CALLBACK != null){
							Variable.LOGIIN_CALLBACK.loginCallBack(mContext);
						}
						// Its own screen closes; a module's container shows the module again, now the user centre.
						if(getActivity() instanceof LoginForElineActivity){
							getActivity().finish();
						}else if(getActivity() instanceof HomeEvent){
							((HomeEvent) getActivity()).gotoChild(sign);
						}
					}
				} catch (Exception e) {
					// A parse failure is only logged; the dialog is already closed and the screen
					// stays open.
					e.printStackTrace();
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String message) {
				if (mDialog != null) {
					mDialog.cancel();
					mDialog.dismiss();
				}
				// The failure toast shows only while connected; with no connection nothing is
				// shown here.
				if(Util.isConnected()) showToast(getResources().getString(R.string.load_failure));
			}
		}, body);
	}
}
