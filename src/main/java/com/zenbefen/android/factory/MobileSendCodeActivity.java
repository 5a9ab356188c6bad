/*
 * Drives the screen where a user receives an SMS verification code for a phone number and then
 * checks it, binds it or rebinds it. On creation it reads the number and two mode flags from the
 * incoming bundle, asks the server to send a code, and starts a 60-step countdown that keeps the
 * resend button hidden until it ends. The countdown runs on a java.util.Timer background thread
 * and touches the views only through messages to the Handler. Pressing OK picks the bind, rebind,
 * set-password or plain check request from the flags and the global Variable state.
 */
package com.zenbefen.android.factory;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.base.LoginBaseActivity;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.JsonUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.widget.MMAlert;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobileSendCodeActivity extends BaseSimpleActivity {
    /**
     * Progress dialog for the bind requests; the bind and rebind paths create it only when none
     * exists yet, and it is closed only through dismissDialog.
     */
    ProgressDialog mDialog;

    private Button mSendBtn;
    private Button mSendTimeBtn;
    private EditText mCodeEt;
    private Button mOkBtn;
    private TextView mTelTv;
    /**
     * Number the code is sent to, taken from the "tel" extra; it is shown in the header and sent
     * with every request.
     */
    private String tel = "";
    private String mobile;
    /**
     * Trimmed contents of the code field, captured on each OK press before any request is built.
     */
    private String verifyCode = "";
    //按钮计时器
    private Timer timer = new Timer();
    /**
     * Recreated by every showTimeBtn call; its run method counts TIME down once per second.
     */
    private TimerTask task;
    private boolean isFromForget = false;  //是否来自忘记密码
    /**
     * Seconds left in the resend countdown; it is reset to 60 both when a countdown starts and
     * when it ends.
     */
    private int TIME = 60;
    /**
     * Read from the MobileCheckActivity.IS_FROM_BIND extra; when true, OK binds the number to the
     * account instead of only checking the code.
     */
    private boolean isFromBind = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_sendcode_layout);
        actionBar.setTitle("验证码");

        // Registers this screen in lists held by MobileCheckActivity and LoginBaseActivity; the
        // later clearLoginActivities and goBack2CheckPhone calls belong to those classes.
        MobileCheckActivity.activityList.add(this);
        LoginBaseActivity.activities.add(this);
        tel = bundle.getString("tel");
        isFromForget = bundle.getBoolean("flag", false);
        isFromBind = bundle.getBoolean(MobileCheckActivity.IS_FROM_BIND, false);
        initView();
        // Offline, only a toast is shown; the first send, the countdown and both click listeners
        // are set up only when a connection exists at creation time.
        if (!Util.isConnected()) {
            showToast(R.string.no_connection);
        } else {
            // The countdown starts before the request goes out, so the resend button is already
            // hidden while the first send is still in flight.
            showTimeBtn();
            sendCodeAction();
            setListener();
        }
    }

    private void initView() {
        mTelTv = (TextView) findViewById(R.id.tel_confirm_tel_tv);
        mCodeEt = (EditText) findViewById(R.id.tel_confirm_code_et);
        mOkBtn = (Button) findViewById(R.id.tel_confirm_ok_btn);
        // Tints OK with the configured main color, falling back to white when the template has no
        // such entry.
        mOkBtn.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "colorScheme/main", "#ffffff"));
        mSendTimeBtn = (Button) findViewById(R.id.tel_confirm_send_time_btn);
        mSendBtn = (Button) findViewById(R.id.tel_confirm_send_btn);
        mTelTv.setText("你的手机  " + tel);

        // Starting state: the send button is visible and the countdown button is hidden and not
        // clickable; showTimeBtn swaps the two.
        mSendTimeBtn.setClickable(false);
        mSendTimeBtn.setVisibility(View.GONE);
        mSendBtn.setVisibility(View.VISIBLE);
    }

    private void setListener() {
        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Util.isConnected()) {
                    showToast(R.string.no_connection);
                } else {
                    // A resend restarts the countdown at 60 and requests a fresh code for the same
                    // number.
                    showTimeBtn();
                    sendCodeAction();
                }
            }
        });
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.hideSoftInput(mOkBtn);
                // Read on every press so that a corrected code is used on retry.
                verifyCode = mCodeEt.getText().toString().trim();
                if (!Util.isConnected()) {
                    showToast(R.string.no_connection);
                } else if (Util.isEmpty(verifyCode)) {
                    showToast("请输入验证码");
                } else {
                    // Bind mode chooses by whether the account already has a mobile; outside bind
                    // mode the code is only checked with the server.
                    if (isFromBind) {
                        // An empty stored mobile means the account has no number yet, so this is a
                        // first bind; otherwise the stored number is replaced through the rebind
                        // request.
                        if (TextUtils.isEmpty(Variable.SETTING_USER_MOBILE)) {
                            // Only the value "1" lets the bind go straight to the server; any
                            // other value opens MobileSetPassword with the code, the number and
                            // isToBind, so that a password is set as part of binding.
                            if (TextUtils.equals("1", Variable.IS_EXIST_PASSWORD)) {
                                onBindMobileAction();
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString("code", verifyCode);
                                bundle.putBoolean("flag", true);
                                bundle.putString("tel", tel);
                                bundle.putBoolean("isToBind", true);
                                Go2Util.goTo(mContext, Go2Util.join(sign, "MobileSetPassword", null), "", "", bundle);
                            }
                        } else {
                            onReBindMobileAction();
                        }
                    } else {
                        confirmCodeAction();
                    }
                }
            }
        });
    }

    private void dismissDialog() {
        // Tolerates being called before any dialog exists; cancel also runs any cancel listener
        // the dialog has.
        if (mDialog != null) {
            mDialog.cancel();
        }
    }

    private void onResetMobileAction() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("access_token", Variable.SETTING_USER_TOKEN);
        map.put("verifycode", verifyCode);
        map.put("new_mobile", tel);
        mDialog = MMAlert.showProgressDlg(mContext, null, "正在绑定...", false, true, null);
        String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "userInfo/m_reset_mobile", map);
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

            @Override
            public void successResponse(String response) {
                dismissDialog();
                if (ValidateHelper.isHogeValidData(mContext, "绑定失败")) {
                    showToast("绑定成功");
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
     * Replaces the account's mobile: the token, the code, the new number and the stored old number
     * go to the rebind endpoint. When ValidateHelper accepts the response it shows success, closes
     * the login screens and returns to the check-phone screen with a slide animation; on a network
     * error it closes the dialog and chooses the toast by whether the device is still online.
     */
    private void onReBindMobileAction() {
        if (mDialog == null) {
            mDialog = MMAlert.showProgressDlg(mContext, null, "正在绑定...", false, true, null);
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("access_token", Variable.SETTING_USER_TOKEN);
        map.put("verifycode", verifyCode);
        map.put("new_mobile", tel);
        map.put("old_mobile", Variable.SETTING_USER_MOBILE);
        String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "userInfo/m_mobile_rebind", map);
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

            @Override
            public void successResponse(String response) {
                dismissDialog();
                if (ValidateHelper.isHogeValidData(mActivity, response)) {
                    showToast("绑定成功");
                    LoginActivity.clearLoginActivities();
                    MobileCheckActivity.goBack2CheckPhone();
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
     * Adds the number to the account as a login of type "shouji", using the number as both
     * platform id and nick name with an empty avatar. Success and failure are handled exactly as
     * in the rebind request.
     */
    private void onBindMobileAction() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("access_token", Variable.SETTING_USER_TOKEN);
        map.put("verifycode", verifyCode);
        map.put("type", "shouji");
        map.put("platform_id", tel);
        map.put("nick_name", tel);
        try {
            // The type name is encoded by Util.enCodeUtf8 before going into the query; if the
            // encoding is unsupported, the key is left out and only a stack trace is printed.
            map.put("type_name", Util.enCodeUtf8("手机"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        map.put("avatar_url", "");
        if (mDialog == null) {
            mDialog = MMAlert.showProgressDlg(mContext, null, "正在绑定...", false, true, null);
        }
        String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "userInfo/m_bind", map);
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

            @Override
            public void successResponse(String response) {
                dismissDialog();
                if (ValidateHelper.isHogeValidData(mActivity, response)) {
                    showToast("绑定成功");
                    LoginActivity.clearLoginActivities();
                    MobileCheckActivity.goBack2CheckPhone();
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
     * Checks the code against the number without a token and with no progress dialog, and on a
     * match moves on to MobileSetPassword carrying the code, the number and the forgot-password
     * flag.
     */
    private void confirmCodeAction() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("verifycode", verifyCode);
        map.put("mobile", tel);
        String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "userInfo/m_check_verifycode", map);
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                // An empty response is ignored; a response that is not a JSON array holding at
                // least one object throws, and the exception is only logged.
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONArray arr = new JSONArray(response);
                        JSONObject obj = arr.getJSONObject(0);
                        // Any "result" other than the string "0" counts as a correct code: for
                        // example "1" opens MobileSetPassword, while "0" shows the wrong-code
                        // toast.
                        if (!JsonUtil.parseJsonBykey(obj, "result").equals("0")) {
                            Bundle bundle = new Bundle();
                            bundle.putString("code", verifyCode);
                            bundle.putBoolean("flag", isFromForget);
                            bundle.putString("tel", tel);
                            Go2Util.goTo(mContext, Go2Util.join(sign, "MobileSetPassword", null), "", "", bundle);
                        } else {
                            showToast("验证码输入不正确");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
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
     * Starts a fresh countdown: TIME goes back to 60, the send button is hidden behind the
     * countdown button, and its label is changed ahead of time for when it reappears.
     */
    private void showTimeBtn() {
        TIME = 60;
        mSendBtn.setVisibility(View.GONE);
        mSendTimeBtn.setVisibility(View.VISIBLE);
        mSendBtn.setText("重新发送验证码");
        timer = new Timer();
        task = new TimerTask() {

            @Override
            public void run() {
                Message msg = new Message();
                // Trace: the first run happens at once and drops TIME from 60 to 59, so the label
                // first reads 59; the sixtieth run, about 59 seconds later, reaches 0 and sends
                // what=0.
                --TIME;
                if (TIME == 0) {
                    msg.what = 0;
                    // Cancelling inside run stops later ticks, but the final message is still sent
                    // below.
                    timer.cancel();
                } else {
                    msg.what = 1;
                }
                handler.sendMessage(msg);
            }
        };
        // Zero delay and a 1000 ms period, so the first tick comes right after scheduling.
        timer.schedule(task, 0, 1000L);
    }

    /**
     * Ends a countdown by showing the send button again, now labelled for resending, and by
     * resetting TIME.
     */
    private void hideTimeBtn() {
        TIME = 60;
        mSendBtn.setVisibility(View.VISIBLE);
        mSendTimeBtn.setVisibility(View.GONE);
    }

    // 0: countdown finished, 1: countdown tick
    private Handler handler = new Handler() {

        // Runs on the thread that created the Handler, which here is the activity's main thread,
        // so view updates are made there rather than on the Timer thread.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    hideTimeBtn();
                    break;
                case 1:
                    mSendTimeBtn.setText("重新发送验证码(" + TIME + ")");
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Asks the server to text a code to tel; the number is appended to the configured URL as a raw
     * query parameter.
     */
    private void sendCodeAction() {
        String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "userInfo/m_sendcode")
                + "&mobile=" + tel;
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        // Only a body containing both ErrorCode and ErrorText is treated as an
                        // error and parsed as a single JSON object; any other body counts as a
                        // successful send and needs no action.
                        if (response.contains("ErrorCode") && response.contains("ErrorText")) {
                            JSONObject obj = new JSONObject(response);
                            String error = JsonUtil.parseJsonBykey(obj, "ErrorCode");
                            // One specific error code gets a fixed message; any other error shows
                            // the server's ErrorText. Both paths leave through goBack, but an
                            // empty ErrorText leaves the user on this screen.
                            if ("0x0072".equals(error)) {
                                showToast("该号码异常，请使用其他渠道注册登录");
                                goBack();
                            } else {
                                String error1 = JsonUtil.parseJsonBykey(obj, "ErrorText");
                                if (!Util.isEmpty(error1)) {
                                    showToast(error1);
                                    goBack();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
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

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further countdown ticks once the screen is destroyed; the field is nulled so the
        // cancel runs only once.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void goBack() {
        MobileCheckActivity.goBack2CheckPhone();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

}
