/*
 * Signs a user in with a phone number and password, using the number and a login-type bean handed
 * over in the launch bundle. A tap on the login button checks the network and the password, shows
 * a progress dialog and calls action, which sends the m_login request. From a valid login response
 * it takes only the access token and passes it to getUserInfo, which fetches the profile.
 * getUserInfo copies the profile into static Variable fields and the fdb store, then clears the
 * login screens and runs the login callback. The forgot-password row opens the MobileSendCode
 * screen for the same number.
 */
package com.zenbefen.android.factory;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.base.LoginBaseActivity;
import com.zenbefen.android.factory.bean.UserBean;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.UserJsonUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.widget.MMAlert;

import java.util.HashMap;
import java.util.Map;

/**
 * 手机号密码登录
 *
 */
public class MobileLoginActivity extends BaseSimpleActivity {

    /**
     * Login type from the bundle key "telBean"; its mark and name become the "type" and
     * "type_name" request parameters.
     */
    private UserBean bean;
    /**
     * The phone number is sent as member_name, platform_id and nick_name alike, and is passed on
     * to the forgot-password screen.
     */
    private String tel = "";
    private Button mLoginEt;
    private EditText mPwdEt;
    private LinearLayout mForgetLayout;
    /**
     * Created on each valid login tap and cancelled by whichever login callback runs first.
     */
    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_login_layout);
        actionBar.setTitle("手机号登录");
        // getUserInfo later calls the static clearing methods of LoginActivity and
        // MobileCheckActivity after a successful login, so this screen is registered in those
        // shared lists here.
        MobileCheckActivity.activityList.add(this);
        LoginBaseActivity.activities.add(this);
        tel = bundle.getString("tel");
        bean = (UserBean) bundle.getSerializable("telBean");
        initView();
        setListener();
    }

    private void initView() {
        mPwdEt = (EditText) findViewById(R.id.login_tel_pwd_et);
        mLoginEt = (Button) findViewById(R.id.login_tel_login_btn);
        // Uses the template colour at "colorScheme/main", falling back to "#ffffff" when none is
        // configured.
        mLoginEt.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "colorScheme/main", "#ffffff"));
        mForgetLayout = (LinearLayout) findViewById(R.id.login_tel_forgte_layout);
    }

    private void setListener() {
        mLoginEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.hideSoftInput(mLoginEt);
                // Trimmed, so a password of only spaces counts as empty and is rejected below.
                final String pwd = mPwdEt.getText().toString().trim();
                // The connection is checked before the password, and the progress dialog only
                // appears once both checks pass.
                if (!Util.isConnected()) {
                    showToast(getResources().getString(R.string.no_connection));
                } else if (TextUtils.isEmpty(pwd)) {
                    showToast("请输入密码");
                } else {
                    mDialog = MMAlert.showProgressDlg(mContext, null, "正在登录...", false, true, null);
                    try {
                        action(pwd);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        mForgetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //忘记密码
                Util.hideSoftInput(mForgetLayout);
                Bundle mBundle = new Bundle();
                // Sends the flag true and the current number to the code-sending screen.
                mBundle.putBoolean("flag", true);
                mBundle.putString("tel", tel);
                Go2Util.goTo(mContext, Go2Util.join(sign, "MobileSendCode", null), "", "", mBundle);
            }
        });
    }

    private void getUserInfo(final String access_token) {
        // Joins the token with '&', so the configured userInfo/m_member URL must already carry a
        // query string.
        String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "userInfo/m_member") + "&access_token=" + access_token;
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                try {
                    // An empty result list throws here and is caught below, so nothing is stored
                    // and no message is shown.
                    UserBean bean = UserJsonUtil.getSettingList(response).get(0);
                    if (null != bean) {
                        Variable.SETTING_USER_NAME = bean.getNick_name();
                        // The token comes from the login response, so it is copied onto the
                        // profile before saving.
                        bean.setAccess_token(access_token);// 存下access_token
                        Variable.SETTING_USER_TOKEN = access_token;
                        Variable.SETTING_USER_ID = bean.getMember_id();
                        Variable.SETTING_USER_MOBILE = bean.getMobile();
                        Variable.IS_EXIST_PASSWORD = bean.getIs_exist_password();
                        // Deleting every UserBean row before saving leaves the store holding only
                        // this user.
                        fdb.deleteByWhere(UserBean.class, null);
                        fdb.save(bean);
                        LoginActivity.clearLoginActivities();
                        MobileCheckActivity.goBack2CheckPhone();
                        // 登录回调
                        if (null != Variable.LOGIIN_CALLBACK) {
                            Variable.LOGIIN_CALLBACK.loginCallBack(mContext);
                        } else {
                            // With no callback registered, only the transition animation is set
                            // here.
                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                // Shows the no-connection message when offline, otherwise a general connection
                // error.
                if (!Util.isConnected()) {
                    showToast(R.string.no_connection);
                } else {
                    showToast(R.string.error_connection);
                }
            }
        });

    }

    private void action(final String pwd) throws Exception {
        // Sends a request only when a login-type bean was passed in.
        if (bean != null) {
            Map<String, String> params = new HashMap<>();
            params.put("member_name", tel);
            params.put("type", bean.getMark());
            params.put("platform_id", tel);
            params.put("nick_name", tel);
            // Only the type name is encoded with Util.enCodeUtf8; the other parameters go in as
            // they are.
            params.put("type_name", Util.enCodeUtf8(bean.getName()));
            // 密码放在请求体中，不进URL
            HashMap<String, String> body = new HashMap<>();
            body.put("password", pwd);
            // getUrl merges the parameter map into the configured m_login address.
            String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "userInfo/m_login", params);
            mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
                @Override
                public void successResponse(String response) {
                    // Both callbacks cancel the dialog first, so it closes on success, on
                    // rejection and on network failure.
                    if (mDialog != null) {
                        mDialog.cancel();
                    }
                    // Only a response that ValidateHelper.isHogeValidData accepts moves on to the
                    // profile request.
                    if (ValidateHelper.isHogeValidData(mActivity, response)) {
                        try {
                            final UserBean bean = UserJsonUtil.getSettingList(response).get(0);
                            getUserInfo(bean.getAccess_token());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new DataRequestUtil.ErrorResponseListener() {
                @Override
                public void errorResponse(String error) {
                    if (mDialog != null) {
                        mDialog.cancel();
                    }
                    if (!Util.isConnected()) {
                        showToast(R.string.no_connection);
                    } else {
                        showToast(R.string.error_connection);
                    }
                }
            }, body);
        }
    }
}
