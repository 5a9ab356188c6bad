/*
 * Checks with the server whether a typed phone number is already bound, then routes to the next
 * step of the phone login or bind flow. The incoming bundle supplies the bind flag and an optional
 * telBean; the click listener validates the number and calls action, which sends the check
 * request. An unbound number goes to MobileSendCode, and a bound number goes to MobileLogin, or is
 * refused when binding. The static activityList collects the later login pages so that
 * goBack2CheckPhone can finish them together once login succeeds.
 */
package com.zenbefen.android.factory;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.base.LoginBaseActivity;
import com.zenbefen.android.factory.bean.UserBean;
import com.zenbefen.android.factory.util.CheckUtil;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.JsonUtil;
import com.zenbefen.android.factory.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号登录检测
 *
 */
public class MobileCheckActivity extends BaseSimpleActivity {

    /**
     * Bundle key used both to read the incoming bind flag and to forward it to MobileSendCode, so
     * both pages agree on the same key.
     */
    public static String IS_FROM_BIND = "from";
    //是否从绑定手机号流程进入
    private boolean isFromBind = false;
    private EditText mPhoneEt;
    private Button mOkBtn;
    /**
     * Login-type bean forwarded to MobileLogin as "telBean"; onCreate builds a default when the
     * caller passed none.
     */
    private UserBean bean;

    /**
     * 存放activity栈,登录完成时销毁这些页面
     */
    public static ArrayList<BaseSimpleActivity> activityList = new ArrayList<BaseSimpleActivity>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only LoginBaseActivity.activities gets this page; it is never put into activityList, so
        // goBack2CheckPhone does not finish it.
        LoginBaseActivity.activities.add(this);
        setContentView(R.layout.mobile_check_layout);
        // bundle comes from the base class and is read after super.onCreate; a missing key falls
        // back to false, which means the plain login flow.
        isFromBind = bundle.getBoolean(IS_FROM_BIND, false);
        bean = (UserBean) bundle.getSerializable("telBean");
        // The default mark and name give MobileLoginActivity.action the values it sends as type
        // and type_name.
        if (bean == null) {
            bean = new UserBean();
            bean.setMark("shouji");
            bean.setName("手机");
        }
        if (!isFromBind) {
            actionBar.setTitle("手机号登录");
        } else {
            actionBar.setTitle("绑定手机号");
        }
        initView();
    }

    private void initView() {
        mPhoneEt = (EditText) findViewById(R.id.tel_login_input_et);
        mOkBtn = (Button) findViewById(R.id.tel_login_ok_btn);
        mOkBtn.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "colorScheme/main", "#ffffff"));
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.hideSoftInput(mOkBtn);
                final String tel = mPhoneEt.getText().toString().trim();
                // Checks run in order: connectivity, then empty input, then CheckUtil's format
                // test. Only input that passes all three reaches the request.
                if (!Util.isConnected()) {
                    showToast(getResources().getString(R.string.no_connection));
                } else if (TextUtils.isEmpty(tel)) {
                    showToast("请输入手机号");
                } else if (!CheckUtil.checkPHONE(tel)) {
                    showToast("手机号格式不正确");
                } else {
                    action(tel);
                }
            }
        });
    }

    private void action(final String tel) {
        // The trimmed number is appended to the query string as it is.
        String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "userInfo/m_check_mobile_bind") + "&tel=" + tel;
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                try {
                    JSONArray array = new JSONArray(response);
                    // The response must be a JSON array whose first object holds is_bind. A
                    // JSONException is only printed, so the user sees no message.
                    JSONObject object = array.getJSONObject(0);
                    String is_bind = JsonUtil.parseJsonBykey(object, "is_bind");
                    // Only the exact string "0" leads to sending a code; any other value,
                    // including a missing key, is treated as bound.
                    if (TextUtils.equals("0", is_bind)) {
                        Bundle mBundle = new Bundle();
                        mBundle.putBoolean(IS_FROM_BIND, isFromBind);
                        mBundle.putString("tel", tel);
                        // The bind flag and number go forward, but telBean does not.
                        Go2Util.goTo(mContext, Go2Util.join(sign, "MobileSendCode", null), "", "", mBundle);
                    } else {
                        // In the bind flow a bound number stops here with a toast; in the login
                        // flow it moves on to password login.
                        if (isFromBind) {
                            showToast("该手机号已被绑定");
                        } else {
                            Bundle mBundle = new Bundle();
                            mBundle.putSerializable("telBean", bean);
                            mBundle.putString("tel", tel);
                            Go2Util.goTo(mContext, Go2Util.join(sign, "MobileLogin", null), "", "", mBundle);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                // Connectivity is checked again at failure time to choose between the two error
                // messages.
                if (!Util.isConnected()) {
                    showToast(R.string.no_connection);
                } else {
                    showToast(R.string.error_connection);
                }
            }
        });

    }

    /**
     * 检测手机号登录完成关闭所有页面
     *
     */
    public static void goBack2CheckPhone() {
        // Finishes every non-null entry. Entries stay in the list after finishing.
        for (BaseSimpleActivity activity : activityList) {
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
