/*
 * An Android screen that handles phone registration and password reset, with the mode chosen from
 * intent extras, plus paths for binding and rebinding a phone. The user enters a phone number, a
 * password and an SMS code. The send-code button checks the number and asks the server for a code,
 * first checking bind state when in bind mode. The main button checks the input and hands off to
 * reset, bind, rebind or register. Each of those builds a query URL from a configured endpoint,
 * sends it through mDataRequestUtil, and reports the result in callbacks that share one progress
 * dialog and the global Variable session fields.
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
import com.zenbefen.android.factory.base.LoginBaseActivity;
import com.zenbefen.android.factory.bean.UserBean;
import com.zenbefen.android.factory.util.CheckUtil;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.InjectByName;
import com.zenbefen.android.factory.util.Injection;
import com.zenbefen.android.factory.util.JsonUtil;
import com.zenbefen.android.factory.util.UserJsonUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.widget.MMAlert;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileRegisterForElineActivity extends BaseSimpleActivity {

	/**
	 * These fields are null until Injection.init runs in onCreate, so any code that touches them
	 * must run after that call.
	 */
	@InjectByName
	private EditText register_mobile_et, register_pwd_et, register_verify_et;
	@InjectByName
	private TextView register_send_verify;
	@InjectByName
	private Button register_btn;

	/**
	 * One progress dialog is shared by every request, and each success or error callback closes it
	 * through dismissDialog.
	 */
	private ProgressDialog mDialog;
	private String isForPwdId;
	/**
	 * isForget switches the screen to reset mode, and isFromBind sends both buttons to the bind
	 * flows; both are false unless set.
	 */
	private boolean isForget, isFromBind;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.e_register);
		// Adds this screen to the shared list that LoginBaseActivity.clearLoginActivities works on
		// after a successful registration.
		LoginBaseActivity.activities.add(this);

		// Reset mode turns on if either extra asks for it; for example, an "id" of "1" with no
		// isForget extra still gives reset mode.
		isForget = getIntent().getBooleanExtra("isForget", false);
		isForPwdId = getIntent().getStringExtra("id");
		if (TextUtils.equals("1", isForPwdId)) {
			isForget = true;
		}
		if (isForget) {
			actionBar.setTitle("忘记密码");
		} else {
			actionBar.setTitle("注册");
		}
		
		// Injection must come before setListener, because setListener calls methods on the
		// injected views.
		Injection.init(this);
		setListener();
	}
    
	@Override
	public void onMenuClick(int mid, View v) {
		super.onMenuClick(mid, v);
		finish();
	}
	
	/**
	 * 重置密码，获取验证码，注册
	 */
	private void setListener() {

		// Both the button background and the send-code text use the template's main colour, with
		// "#ffffff" passed as the default.
		register_btn.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "colorScheme/main","#ffffff"));
		register_send_verify.setTextColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "colorScheme/main","#ffffff"));		
		// Only reset mode relabels the button and hints; register mode keeps the layout's text.
		if (isForget) {
			register_btn.setText("重置密码");
			register_pwd_et.setHint("请输入新密码");
			register_mobile_et.setHint("请填写已绑定手机号");
		}


		register_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Util.hideSoftInput(register_mobile_et);
				String mobile = register_mobile_et.getText().toString();
				String pwd = register_pwd_et.getText().toString();
				String verifyCode = register_verify_et.getText().toString();
				// The checks run in order, so the user sees one toast at a time: phone and
				// password first, then an empty code. After that, reset mode takes priority over
				// bind mode, and bind mode over registration.
				if (judgeInput(mobile, pwd)) {
					if (TextUtils.isEmpty(verifyCode)) {
						showToast("请输入验证码");
					} else {
						if (isForget) {
							// 重置
							onResetAction(mobile, pwd, verifyCode);
						} else if (isFromBind) {
							// With no stored session mobile this is a first bind; otherwise it
							// rebinds from the stored number to the new one.
							if(TextUtils.isEmpty(Variable.SETTING_USER_MOBILE)){
								onBindMobileAction(mobile, pwd, verifyCode);
							}else{
								onReBindMobileAction(mobile, pwd, verifyCode);
							}
						} else {
							// 注册
							onRegisterAction(mobile, pwd, verifyCode);
						}
					}
				}
			}
		});
		register_send_verify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String tel = register_mobile_et.getText().toString();
				if (TextUtils.isEmpty(tel)) {
					showToast("请输入手机号");
				} else {
					if (!CheckUtil.checkPHONE(tel)) {
						showToast("手机号格式不正确");
					} else {
						// In bind mode a code is sent only after the server reports that the
						// number is unbound.
						if (isFromBind) {
							onCheckBindAction(tel);
						} else {
							sendCodeAction();
						}

					}
				}

			}
		});
	}

	/**
	 * Returns without doing anything when no dialog exists, so callbacks can call it
	 * unconditionally.
	 */
	private void dismissDialog() {
		if (mDialog != null) {
			mDialog.cancel();
			mDialog.dismiss();
		}
	}

	// 密码重置
	private void onResetAction(String mobile, String pwd, String verifyCode) {

		try {
			Util.enCodeUtf8("手机");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Drops any earlier dialog so that only one progress dialog is on screen.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		mDialog = MMAlert.showProgressDlg(mContext, null, "正在重置密码...", false, true, null);
		// The same code is sent under both mobile_verifycode and verifycode.
		String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "userInfo/m_mobile_rebind_retrieve")+"&member_name="+encodeParam(mobile)+"&password="+encodeParam(pwd)+"&mobile_verifycode="+encodeParam(verifyCode)+"&verifycode="+encodeParam(verifyCode);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String t) {
				dismissDialog();
				try {
					// On a valid reply, clears the in-memory session and deletes every stored
					// UserBean row (null condition), leaving no logged-in user before the screen
					// closes.
					if (ValidateHelper.isHogeValidData(mActivity, t)) {
						showToast("重置密码成功");
						Variable.SETTING_USER_ID = "";
						Variable.SETTING_USER_NAME = "";
						Variable.SETTING_USER_TOKEN = "";
						Variable.IS_EXIST_PASSWORD = "";
						Variable.SETTING_USER_MOBILE = "";
						fdb.deleteByWhere(UserBean.class, null);
						finish();
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				// Picks the toast by connectivity: no_connection when offline, error_connection
				// otherwise.
				dismissDialog();
				if (!Util.isConnected()) {
					showToast(R.string.no_connection);
				} else {
					showToast(R.string.error_connection);
				}
			}

		});

	}

	// 手机号注册
	private void onRegisterAction(String mobile, String pwd, String verifyCode) {
		// If encoding fails, typeName stays "", so type_name goes out empty.
		String typeName = "";
		try {
			typeName = Util.enCodeUtf8("手机");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		dismissDialog();
		mDialog = MMAlert.showProgressDlg(mContext, null, "正在注册...", false, true, null);
		String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "userInfo/m_register")+"&member_name="+encodeParam(mobile)+"&password="+encodeParam(pwd)+"&type=shouji&type_name="+typeName+"&mobile_verifycode="+encodeParam(verifyCode)+"&avatar=&signature=";
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String t) {
				dismissDialog();
				try {
					if (ValidateHelper.isHogeValidData(mActivity, t)) {
						// The first user in the reply becomes the session user; IS_EXIST_PASSWORD
						// is "1" because the user has just set a password.
						UserBean bean = UserJsonUtil.getSettingList(t).get(0);
						Variable.SETTING_USER_ID = bean.getMember_id();
						Variable.SETTING_USER_NAME = bean.getNick_name();
						Variable.SETTING_USER_TOKEN = bean.getAccess_token();
						Variable.IS_EXIST_PASSWORD = "1";
						Variable.SETTING_USER_MOBILE = bean.getMobile();
						// Replaces any stored users with this one and keeps the nickname under
						// "member_name".
						fdb.deleteByWhere(UserBean.class, null);
						fdb.save(bean);
						mSharedPreferenceService.put("member_name",bean.getNick_name());
						// A registered login callback decides what happens next; without one, all
						// tracked login screens are closed.
						if(Variable.LOGIIN_CALLBACK != null){
							Variable.LOGIIN_CALLBACK.loginCallBack(mContext);
						}else{
							LoginBaseActivity.clearLoginActivities();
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

		});
	}

	/**
	 * UTF-8-encodes a value through Util; if the encoding is unsupported, it returns the raw value
	 * so the URL can still be built.
	 */
	private static String encodeParam(String value) {
		try {
			return Util.enCodeUtf8(value);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return value;
		}
	}

	private boolean judgeInput(String mobile, String pwd) {
		if (!CheckUtil.checkPHONE(mobile)) {
			showToast("请输入正确的手机号");
			return false;
		} else {
			// Password length is inclusive from 6 to 14; for example, 5 characters are rejected,
			// 14 are accepted and 15 are rejected.
			if (TextUtils.isEmpty(pwd) || pwd.length() < 6 || pwd.length() > 14) {
				showToast("请输入6-14的密码");
				return false;
			}
		}
		return true;
	}

	private void onCheckBindAction(String tel) {
		/**
		 * 检测手机是否绑定
		 */
		String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "userInfo/m_check_mobile_bind");
		url += "&tel=" + tel;
		mDialog = MMAlert.showProgressDlg(mContext, null, "正在检测手机是否绑定...", false, true, null);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String t) {
				try {
					dismissDialog();
					// Expects a JSON array and reads is_bind from its first object. Any value
					// other than "0" blocks the code request, and the toast appears only in bind
					// mode.
					JSONArray jsonArray = new JSONArray(t);
					JSONObject jsonObject = jsonArray.getJSONObject(0);
					String is_bind = JsonUtil.parseJsonBykey(jsonObject, "is_bind");
					if (TextUtils.equals("0", is_bind)) {
						sendCodeAction();
					} else {
						if(isFromBind){
						    showToast("该手机号已被绑定");	
						}
						
					}
				} catch (JSONException e) {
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
		});
	}

	/**
	 * 重新绑定
	 */
	private void onReBindMobileAction(String mobile, String pwd, String verifyCode) {
		// Keeps an existing dialog rather than stacking a second one.
		if (mDialog == null) {
			mDialog = MMAlert.showProgressDlg(mContext, null, "正在绑定...", false, true, null);
		}
		String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "userInfo/m_mobile_rebind");
		// old_mobile comes from the session and new_mobile from the input field.
		url += "&access_token=" + Variable.SETTING_USER_TOKEN + "&verifycode=" + encodeParam(verifyCode) + "&old_mobile=" + Variable.SETTING_USER_MOBILE + "&new_mobile=" + encodeParam(mobile);

		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String t) {
				dismissDialog();
				if (ValidateHelper.isHogeValidData(mActivity, t)) {
					showToast("绑定成功");
					finish();
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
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

		});

	}
	/**
	 * 手机号 已不存在 登录绑定
	 */
	private void onBindMobileAction(String mobile, String pwd, String verifyCode) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("access_token", Variable.SETTING_USER_TOKEN);
		map.put("mobile_verifycode", verifyCode);
		map.put("type", "shouji");
		map.put("platform_id", mobile);
		map.put("nick_name", mobile);
		try {
			map.put("type_name", Util.enCodeUtf8("手机"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		map.put("avatar_url", "");
		if (mDialog == null) {
			mDialog = MMAlert.showProgressDlg(mContext, null, "正在绑定...", false, true, null);
		}
		String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "userInfo/m_bind");
		// The typed phone number is sent both as platform_id and as nick_name, alongside the
		// session token and the code.
		url += "&access_token=" + Variable.SETTING_USER_TOKEN + "&verifycode=" + encodeParam(verifyCode) + "&type=shouji&platform_id=" + encodeParam(mobile) + "&nick_name=" + encodeParam(mobile);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String t) {
				dismissDialog();
				try {
					if (ValidateHelper.isHogeValidData(mActivity, t)) {
						showToast("绑定成功");
						finish();
						overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

					}
				} catch (Exception e) {
					// Any exception while checking the reply is reported to the user as a failed
					// bind.
					showToast("绑定失败");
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

		});

	}

	// 发送验证码
	private void sendCodeAction() {
		// Reads the number again from the field instead of taking it as a parameter.
		final String mobile = register_mobile_et.getText().toString();
		mDialog = MMAlert.showProgressDlg(mContext, null, "正在获取验证码...", false, true, null);
		String url = null;
		// Reset mode uses the retrieve endpoint so the code matches the reset request.
		if (isForget) {
			url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "userInfo/m_sendcode_retrieve")+"&mobile="+mobile;
		} else {
			url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "userInfo/m_sendcode")+"&mobile="+mobile;
		}
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String t) {
				dismissDialog();
				// An empty body just closes the dialog and shows nothing.
				if (Util.isEmpty(t))
					return;
				try {
					// A reply counts as an error only if it contains both keys. Error code
					// "0x0072" gets a fixed message. Any other error with a non-empty ErrorText
					// shows that text and closes the screen, while an empty ErrorText leaves the
					// screen open without a toast.
					if (t.contains("ErrorCode") && t.contains("ErrorText")) {
						JSONObject obj = new JSONObject(t);
						String error = JsonUtil.parseJsonBykey(obj, "ErrorCode");
						if ("0x0072".equals(error)) {
							showToast("该号码异常，请使用其他渠道注册登录");
							finish();
						} else {
							error = JsonUtil.parseJsonBykey(obj, "ErrorText");
							if (!Util.isEmpty(error)) {
								showToast(error);
								finish();
							}
						}
					} else {
						// Any reply without both error keys is treated as a sent code.
						showToast("发送成功");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				// Network failures close the dialog and keep the screen open so the user can
				// retry.
				dismissDialog();
				if (!Util.isConnected()) {
					showToast(R.string.no_connection);
				} else {
					showToast(R.string.error_connection);
				}
			}

		});
	}
}
