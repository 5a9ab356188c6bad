/*
 * Finishes a phone-number sign-up, password reset or phone binding by letting the user choose a
 * password. The phone number and verification code arrive through the launching bundle. The button
 * handler validates both entries, opens one progress dialog held in mDialog, then picks one of
 * three requests from the flag and isToBind extras. A reset runs as a chain: reset, then login
 * with the new password, then a member lookup with the returned token. Registration and that
 * lookup copy the user into the static Variable fields and replace the stored UserBean, while
 * binding only reports the outcome.
 */
package com.zenbefen.android.factory;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.bean.UserBean;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.UserJsonUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.widget.MMAlert;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobileSetPasswordActivity extends BaseSimpleActivity{
	
	private Button mLoginBtn;
	private EditText mPwdEt, mRePwdEt;
	
	/**
	 * Phone number from the bundle, sent as member name, platform id or nickname depending on the
	 * request.
	 */
	private String tel = "";
	/**
	 * Verification code from the bundle, sent as verifycode for a reset and as mobile_verifycode
	 * for the other requests.
	 */
	private String code = "";
	
	/**
	 * True selects the reset or bind path and hides mText; false selects registration.
	 */
	private boolean flag = false;
	/**
	 * Read only when flag is true: true binds the phone using the current token, false resets the
	 * password.
	 */
	private boolean isToBind = false;
	private TextView mText;
	
	/**
	 * Opened in the click handler and closed through dismissDialog by the request callbacks.
	 */
	private ProgressDialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_set_pwd);
		actionBar.setTitle("设置密码");
		MobileCheckActivity.activityList.add(this);
		
		// A missing key gives null for tel or code, and both booleans default to false, so a
		// launch without extras takes the registration path.
		tel = bundle.getString("tel");
		code = bundle.getString("code");
		flag = bundle.getBoolean("flag", false);
		isToBind = bundle.getBoolean("isToBind",false);
		
		initView();
		
	}
	
	private void initView(){
	
		mPwdEt = (EditText) findViewById(R.id.set_pwd_et);
		mRePwdEt = (EditText) findViewById(R.id.set_pwd_again_et);
		mLoginBtn = (Button) findViewById(R.id.set_pwd_login_btn);
		// The button colour comes from the template's colorScheme/main entry, or white when that
		// entry is absent.
		mLoginBtn.setBackgroundColor(ConfigureUtils.getMultiColor(
				ConfigureUtils.template_map, "colorScheme/main", "#ffffff"));
		mText = (TextView) findViewById(R.id.set_pwd_text);
		
		if (flag) {
			mText.setVisibility(View.GONE);
		} else {
			mText.setVisibility(View.VISIBLE);
		}
		
		mLoginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Util.hideSoftInput(mLoginBtn);
				// Both entries are trimmed, so surrounding spaces are dropped and an entry of only
				// spaces counts as empty below.
				String pwd = mPwdEt.getText().toString().trim();
				String repwd = mRePwdEt.getText().toString().trim();
				
				// Checks run in order: connectivity, then empty fields, then match; the first
				// failure shows a toast, and no dialog or request is started.
				if(!Util.isConnected()){
					showToast(getResources().getString(R.string.no_connection));
					return;
				}
				
				if(TextUtils.isEmpty(pwd) || TextUtils.isEmpty(repwd)){
					showToast("密码输入不能为空");
					return;
				}
				
				if(!pwd.equals(repwd)){
					showToast("两次密码输入不一致，请重新输入");
					// On a mismatch both fields are cleared, so the user enters the password twice
					// again.
					mPwdEt.setText("");
					mRePwdEt.setText("");
					return;
				}
				
				// The dialog opens before the branch, so every request path starts with it already
				// showing.
				mDialog = MMAlert.showProgressDlg(mContext, null, "正在登录...",false,true,null);
				
				//如果是重置密码就走这个接口
				if (flag) {
					if (isToBind) {
						onBindMobileAction(pwd);
					}else {
						onResetAction(pwd);
					}
					
				} else {
					onRegistAction(pwd);
				}
				
			}
		});
		
	}

	//绑定手机号
	private void onBindMobileAction(final String pwd) {
		// After the click handler mDialog is already set, so that dialog is reused; a new one
		// opens only when none was ever created.
		if (mDialog == null) {
			mDialog = MMAlert.showProgressDlg(mContext, null, "正在设置密码...", false, true,
					null);
		}
		// Query parameters for binding: the current token, the code, and the phone number as both
		// platform id and nickname.
		Map<String, String> map = new HashMap<String, String>();
		map.put("access_token", Variable.SETTING_USER_TOKEN);
		map.put("mobile_verifycode", code);
		map.put("platform_id", tel);
		map.put("nick_name",tel);
		map.put("type", "shouji");
		// The type label is URL-encoded as UTF-8 first; if encoding fails the key is left out and
		// the request is still sent.
		try {
			map.put("type_name",Util.enCodeUtf8("手机"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// 密码放在请求体中，不进URL
		HashMap<String, String> body = new HashMap<String, String>();
		body.put("password", pwd);
		String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "userInfo/m_bind", map);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				dismissDialog();
				// Only a reply accepted by isHogeValidData closes the login screens and leaves the
				// flow; otherwise the user stays here with a failure toast.
				if (ValidateHelper.isHogeValidData(mActivity,response)) {
					showToast("设置成功");
					LoginActivity.clearLoginActivities();
					MobileCheckActivity.goBack2CheckPhone();
					overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
				}else {
					showToast("设置失败");
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				dismissDialog();
				if(!Util.isConnected()){
					showToast(R.string.no_connection);
				}else {
					showToast(R.string.error_connection);
				}
				
			}
		}, body);
	}
	
	/**
	 * Sends the current token with the code and phone number; a valid reply does not close the
	 * dialog but passes the same password to onLoginAction, which closes it.
	 */
	private void onResetAction(final String pwd) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("access_token", Variable.SETTING_USER_TOKEN);
		map.put("verifycode", code);
		map.put("member_name", tel);

		// 密码放在请求体中，不进URL
		HashMap<String, String> body = new HashMap<String, String>();
		body.put("password", pwd);
		String url = ConfigureUtils.getUrl(ConfigureUtils.api_map,
				"userInfo/m_reset_password", map);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				if (ValidateHelper.isHogeValidData(mActivity, response)) {
					onLoginAction(pwd);
				}else {
					// An invalid reply only closes the dialog, and the user stays on this screen.
					dismissDialog();
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			
			@Override
			public void errorResponse(String error) {
				dismissDialog();
				if (!Util.isConnected()) {
					showToast(R.string.no_connection);
				} else {
					showToast(R.string.error_connection);
				}
			}
		}, body);
	}
	
	/**
	 * Looks up the member for the token returned by onLoginAction; the token is appended to
	 * getUrl's result with a leading & instead of going through a parameter map.
	 */
	private void getUserInfo(final String access_token) {
		
		String url = ConfigureUtils.getUrl(ConfigureUtils.api_map,"userInfo/m_member");
		url += "&access_token=" + access_token;

		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				try {
					// Uses the first parsed user; an empty list or a parse failure throws into the
					// catch below, which only prints the trace, so nothing is stored and the
					// screen stays open.
					List<UserBean> result = UserJsonUtil.getSettingList(response);
					UserBean bean = result.get(0);
					if (bean != null) {
						Variable.SETTING_USER_NAME = bean.getNick_name();
						// The lookup token is also set on the bean, so the saved row carries it.
						bean.setAccess_token(access_token);
						Variable.SETTING_USER_TOKEN = access_token;
						Variable.SETTING_USER_ID = bean.getMember_id();
						Variable.SETTING_USER_MOBILE = bean.getMobile();
						Variable.IS_EXIST_PASSWORD = bean.getIs_exist_password();

						// 先删掉原来的用户表，然后再保存
						fdb.deleteByWhere(UserBean.class, null);
						fdb.save(bean);
						
						// Here the phone flow is left before the login callback runs, and the
						// slide animation is applied only when no callback is set.
						LoginActivity.clearLoginActivities();
						MobileCheckActivity.goBack2CheckPhone();
						if(Variable.LOGIIN_CALLBACK!=null){
							Variable.LOGIIN_CALLBACK.loginCallBack(mContext); 
						}else {
							
							overridePendingTransition(R.anim.slide_in_left,
									R.anim.slide_out_right);
						}
					
						
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				if (!Util.isConnected()) {
					showToast(R.string.no_connection);
				} else {
					showToast(R.string.error_connection);
				}
			}
		});
	}
	
	/**
	 * Logs in with the phone number, code and new password after a reset, then passes the returned
	 * token to getUserInfo; the dialog closes as soon as this reply arrives, before that lookup.
	 */
	private void onLoginAction(final String pwd) {

		Map<String, String> map = new HashMap<String, String>();
		try {
			map.put("member_name", tel);
			map.put("type", "shouji");
			map.put("type_name",Util.enCodeUtf8("手机"));
			map.put("mobile_verifycode",code);
			map.put("avatar_url", "");
			map.put("platform_id",tel);
			map.put("nick_name",tel);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// 密码放在请求体中，不进URL
		HashMap<String, String> body = new HashMap<String, String>();
		body.put("password", pwd);
		String url = ConfigureUtils.getUrl(ConfigureUtils.api_map,"userInfo/m_login", map);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {

				dismissDialog();
				// A reply that fails validation ends the chain here, and nothing is stored.
				if (ValidateHelper.isHogeValidData(mActivity, response)) {

					List<UserBean> result;
					try {
						result = UserJsonUtil.getSettingList(response);

						UserBean bean = result.get(0);
						
						// Only the token from this reply is used; the stored user fields come from
						// the member lookup that follows.
						getUserInfo(bean.getAccess_token());

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				dismissDialog();
				if (!Util.isConnected()) {
					showToast(R.string.no_connection);
				} else {
					showToast(R.string.error_connection);
				}
			}
		}, body);
	}
	
	/**
	 * Registers the phone number with the code and password, sending an empty avatar and
	 * signature.
	 */
	private void onRegistAction(final String pwd) {

		Map<String, String> map = new HashMap<String, String>();
		try {
			map.put("member_name", tel);
			map.put("type", "shouji");
			map.put("type_name",Util.enCodeUtf8("手机"));
			map.put("mobile_verifycode",code);
			map.put("avatar", "");
			map.put("signature", "");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// 密码放在请求体中，不进URL
		HashMap<String, String> body = new HashMap<String, String>();
		body.put("password", pwd);
		String url = ConfigureUtils.getUrl(ConfigureUtils.api_map,"userInfo/m_register", map);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				dismissDialog();
				try {
					// Validation, parsing and storage share one try, so a parse failure or an
					// empty result list skips both storage and navigation.
					if (ValidateHelper.isHogeValidData(mActivity,response)) {

						List<UserBean> result = UserJsonUtil
								.getSettingList(response);

						UserBean bean = result.get(0);
						Variable.SETTING_USER_ID = bean.getMember_id();
						Variable.SETTING_USER_NAME = bean.getNick_name();
						Variable.SETTING_USER_TOKEN = bean.getAccess_token();
						// Set to "1" directly, because the account was just created with a
						// password, rather than read from the reply.
						Variable.IS_EXIST_PASSWORD = "1";
						
						// 先删掉原来的用户表，然后再保存
						fdb.deleteByWhere(UserBean.class, null);
						fdb.save(bean);
						// Unlike getUserInfo, the login screens and the phone flow are left only
						// when no login callback is set; when one is set, only the callback runs.
						if (Variable.LOGIIN_CALLBACK!=null) {
							Variable.LOGIIN_CALLBACK.loginCallBack(mContext); 
						} else {
							LoginActivity.clearLoginActivities();
							MobileCheckActivity.goBack2CheckPhone();
							overridePendingTransition(R.anim.slide_in_left,
									R.anim.slide_out_right);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				dismissDialog();
				if (!Util.isConnected()) {
					showToast(R.string.no_connection);
				} else {
					showToast(R.string.error_connection);
				}
			}
		}, body);
	}
	
	/**
	 * 关闭进度框
	 */
	private void dismissDialog() {
		// Guards against a dialog that was never opened; the reference is kept after closing, so
		// later calls repeat on the same dialog.
		if (mDialog != null) {
			mDialog.cancel();
			mDialog.dismiss();
		}
	}
	
	/**
	 * Back is routed through goBack2CheckPhone, with the same slide animation used after a
	 * successful request.
	 */
	@Override
	public void goBack() {
		MobileCheckActivity.goBack2CheckPhone();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

}
