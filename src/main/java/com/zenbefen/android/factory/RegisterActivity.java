/*
 * Registration screen that collects a name, email and password, checks them locally, then sends a
 * register request and, on success, stores the returned user as the logged-in user. onCreate
 * builds the views and wires the submit button to RegisterAction, which runs emptyJudge before
 * anything is sent. Name, type and email go into the URL built by ConfigureUtils, while the
 * password travels in a separate body map. The success callback dismisses the progress dialog,
 * copies the user into shared Variable fields and the local database, clears the login screens and
 * then either runs the global login callback or goes back. A second button toggles the password
 * field between hidden and visible text.
 */
package com.zenbefen.android.factory;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.base.LoginBaseActivity;
import com.zenbefen.android.factory.bean.UserBean;
import com.zenbefen.android.factory.listeners.OnClickEffectiveListener;
import com.zenbefen.android.factory.util.CheckUtil;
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

public class RegisterActivity extends BaseSimpleActivity {

	/**
	 * Holds this activity so the anonymous listeners can pass it to the progress dialog and to the
	 * login callback.
	 */
	private Context mContext;
	private ProgressDialog mDialog;

	private EditText userNameEt;
	private EditText userEmailEt;
	private EditText passWordEt;
	private Button submitBtn;
	private ImageView mPushImg;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		mContext = this;

		// Adds this screen to the shared activity list kept by LoginActivity.
		LoginActivity.activities.add(this);
		setContentView(R.layout.register_layout);
		initView();
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		actionBar.setTitle("注册");
	}

	private void initView() {
		userNameEt = (EditText) findViewById(R.id.user_name_et);
		userEmailEt = (EditText) findViewById(R.id.user_email_et);
		passWordEt = (EditText) findViewById(R.id.user_pwd_et);
		submitBtn = (Button) findViewById(R.id.submit);
		// The button colour comes from the template's main colour scheme, with white as the
		// fallback.
		submitBtn.setBackgroundColor(ConfigureUtils.getMultiColor(
				ConfigureUtils.template_map, "colorScheme/main", "#ffffff"));
		mPushImg = (ImageView) findViewById(R.id.user_regist_on_off);
		setListener();
	}

	private void setListener() {
		submitBtn.setOnClickListener(new OnClickEffectiveListener() {

			@Override
			public void onClickEffective(View v) {
				RegisterAction();
			}
		});

		mPushImg.setOnClickListener(new OnClickEffectiveListener() {

			@Override
			public void onClickEffective(View v) {
				// isShowPwd records the current mode; each tap switches the icon and input type to
				// the other mode and flips the flag.
				if (isShowPwd) {
					mPushImg.setImageResource(R.drawable.show_off);
					passWordEt.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					// Places the cursor after the last character (the text length, or 0 when
					// empty) so it stays at the end after the input type changes.
					passWordEt.setSelection(Integer.parseInt(TextUtils.isEmpty(passWordEt.getText().toString()) ? "0" : (passWordEt.getText().toString().length() + "")));
					isShowPwd = false;
				} else {
					mPushImg.setImageResource(R.drawable.show_on);
					// The visible-password variant shows the typed characters.
					passWordEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					passWordEt.setSelection(Integer.parseInt(TextUtils.isEmpty(passWordEt.getText().toString()) ? "0" : (passWordEt.getText().toString().length() + "")));
					isShowPwd = true;
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// The back key closes the screen with a slide animation and returns true to consume the
		// event; other keys go to the parent.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void RegisterAction() {
		// The keyboard is hidden first, and when offline only a toast is shown and no request is
		// made.
		Util.hideSoftInput(submitBtn);
		if (!Util.isConnected()) {
			showToast(getString(R.string.no_connection));
			return;
		}
		String name = userNameEt.getText().toString();
		String email = userEmailEt.getText().toString();
		String pwd = passWordEt.getText().toString();

		// emptyJudge shows its own toast on failure, so returning here leaves no dialog open and
		// sends nothing.
		if (!emptyJudge(name, pwd, pwd, email)) {
			return;
		}

		// The dialog opens before the request and is dismissed in both the success and the error
		// callback.
		mDialog = MMAlert.showProgressDlg(mContext, "", "正在注册...", false, true, null);
		mDialog.show();

		try {
			// Only the name is encoded before it goes into the URL parameters; if encoding throws,
			// the unencoded name is used.
			name = Util.enCodeUtf8(name);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("member_name", name);
		params.put("type", "m2o");
		params.put("email", email);
		// 密码放在请求体中，不进URL
		HashMap<String, String> body = new HashMap<String, String>();
		body.put("password", pwd);
		String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "userInfo/m_register",
				params);

		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String data) {
				try {
					if (mDialog != null) {
						mDialog.dismiss();
					}
					// Continues only when ValidateHelper accepts the response; the failure text is
					// passed to it.
					if (ValidateHelper.isHogeValidData(mActivity, data, "注册失败")) {

						// Only the first parsed user is used; an exception from parsing or from an
						// empty result falls to the catch below, which shows the failure toast.
						UserBean userBean = UserJsonUtil.getSettingList(data).get(0);
						if (userBean != null) {
							Variable.SETTING_USER_ID = userBean.getMember_id();
							Variable.SETTING_USER_NAME = userBean.getNick_name();
							Variable.SETTING_USER_TOKEN = userBean.getAccess_token();
							// Marks the new account as one that has a password.
							Variable.IS_EXIST_PASSWORD = "1";

							// Deleting every stored UserBean before saving leaves only the newly
							// registered user in that table.
							fdb.deleteByWhere(UserBean.class, null);
							fdb.save(userBean);

							// Login screens are cleared before the global callback runs; without a
							// callback the screen simply goes back.
							LoginBaseActivity.clearLoginActivities();
							if (Variable.LOGIIN_CALLBACK != null) {
								Variable.LOGIIN_CALLBACK.loginCallBack(mContext);
							} else {
								goBack();
							}

						}
					}

				} catch (Exception e) {
					showToast("注册失败");
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				// The toast is shown first, and any error while dismissing the dialog is ignored.
				showToast("注册失败");
				try {
					if (mDialog != null) {
						mDialog.dismiss();
					}
				} catch (Exception e) {
				}

			}
		}, body);
	}

	private boolean isShowPwd = false;

	/**
	 * Checks run in order and stop at the first failure with its toast: empty fields, email
	 * format, weighted name length, password length, then the password match.
	 */
	private boolean emptyJudge(String name, String pwd, String repwd, String email) {
		if (TextUtils.isEmpty(name)) {
			showToast("请输入姓名");
			return false;
		}
		if (TextUtils.isEmpty(pwd)) {
			showToast("请输入密码");
			return false;
		}
		if (TextUtils.isEmpty(repwd)) {
			showToast("请输入密码");
			return false;
		}

		if (TextUtils.isEmpty(email)) {
			showToast("请输入邮箱");
			return false;
		}

		if (!CheckUtil.checkEMAIL(email)) {
			showToast("邮箱格式不正确");
			return false;
		}
		// Chinese characters count as two, everything else as one
		int leng = 0;
		String chinese = "[\u4e00-\u9fa5]";
		int l = name.length();
		String temp;
		// Worked examples: "张三" gives 2+2=4 and passes, "ab" gives 2 and fails, "张三abc" gives 7
		// and passes, eight Chinese characters give 16 and fail.
		for (int i = 0; i < l; i++) {
			temp = name.substring(i, i + 1);
			if (temp.matches(chinese)) {
				leng += 2;
			} else {
				leng += 1;
			}
		}

		if (leng < 4 || leng > 14) {
			showToast("2-7个汉字或4-14个字符");
			return false;
		}

		// A password outside 6–20 characters clears the field and moves focus to it so the user
		// can type it again.
		if (pwd.length() < 6 || pwd.length() > 20) {
			showToast("6-20位字符");
			passWordEt.setText("");
			passWordEt.setFocusable(true);
			passWordEt.setFocusableInTouchMode(true);
			passWordEt.requestFocus();
			return false;
		}
		if (!pwd.equals(repwd)) {
			showToast("密码不一致");
			return false;
		}

		return true;
	}
}
