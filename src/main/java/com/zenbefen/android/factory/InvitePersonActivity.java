/*
 * Lets the user view or set the invitation code of the person who invited them, and shows the
 * invitation rules as HTML. onCreate styles the confirm button and background from configuration
 * maps and starts two independent requests. getInvitePersionAction fetches an existing code and
 * either shows it in a disabled field or reveals the confirm button. getInvatePlan loads the rules
 * into a WebView whose container stays hidden until content arrives. Tapping the button while
 * connected with a non-empty field sends the code through sendInvitePersonAction, which closes the
 * screen with a slide animation after a valid response or a request error.
 */
package com.zenbefen.android.factory;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.JsonUtil;
import com.zenbefen.android.factory.util.UmengUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.widget.MMAlert;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置邀请人
 */
public class InvitePersonActivity extends BaseSimpleActivity {
    /**
     * Holds the code to send; once an existing code is found it instead shows a prefixed display
     * text and is disabled.
     */
    private EditText userTel;
    /**
     * Last text read from the field; sendInvitePersonAction reads it to build the update URL.
     */
    private String content = "";
    private Button okBtn;
    public LinearLayout mBackLayout;
    public LinearLayout mInvateLayout;
    /**
     * Progress dialog for the code fetch; both callbacks cancel it and reset the field to null.
     */
    private ProgressDialog mDialog;
    String hintTel = "";
    private WebView invate_plan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_invite_person);
        // Hint text comes from the baseset_map key "inviterText", with a built-in default when
        // absent.
        hintTel = ConfigureUtils.getMultiValue(ConfigureUtils.baseset_map, "inviterText", "请输入邀请码");
        userTel = (EditText) findViewById(R.id.user_tel);
        okBtn = (Button) findViewById(R.id.edit_ok_recom_btn);
        // Background built from two colour drawables: a fixed grey and the scheme's main colour,
        // which defaults to white.
        okBtn.setBackgroundDrawable(ConfigureUtils.getButtonBgColor(new ColorDrawable(Color.parseColor("#dddddd")), new ColorDrawable(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "colorScheme/main", "#ffffff"))));

        userTel.setHint(hintTel);
        // Runs after userTel and okBtn are assigned, which its callback needs to update them.
        getInvitePersionAction();
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Util.isConnected()) {
                    showToast(R.string.no_connection);
                    return;
                }
                content = userTel.getText().toString();
                // An empty field is ignored without any message.
                if (!TextUtils.isEmpty(content)) {
                    sendInvitePersonAction();
                }
            }
        });

        mBackLayout = (LinearLayout) findViewById(R.id.layout_back);
        mBackLayout.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "globalBackground", "#ffffff"));
        mInvateLayout = (LinearLayout) findViewById(R.id.invate_ll);
        invate_plan = (WebView) findViewById(R.id.invate_plan);
        // Consumes touches while the input method is inactive and passes them to the WebView while
        // it is active.
        invate_plan.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // "input_method" is the value of Context.INPUT_METHOD_SERVICE.
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService("input_method");
                return !imm.isActive();
            }
        });
        getInvatePlan();
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        actionBar.setTitle(getResources().getString(R.string.setting_yaoqingpeople));
    }

    /**
     * 获取邀请规则
     */
    private void getInvatePlan() {
        String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "userInfo/invite_url");
        if (!Util.isConnected()) {
            showToast(R.string.no_connection);
        } else {
            // Stays hidden unless a response yields non-empty content; parse errors are swallowed
            // and leave it hidden.
            mInvateLayout.setVisibility(View.GONE);
            mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

                @Override
                public void successResponse(String response) {
                    try {
                        // Expects a JSON array whose first object carries the HTML under
                        // "content".
                        JSONArray array = new JSONArray(response);
                        JSONObject jsonObject = array.getJSONObject(0);
                        String content = JsonUtil.parseJsonBykey(jsonObject,
                                "content");
                        if (!TextUtils.isEmpty(content)) {
                            // Prepends a style block that removes backgrounds and margins, adds
                            // side padding and sets font sizes for the small, middle and big body
                            // classes.
                            content = "<style>*{background: none;} body, body.small{margin:0;padding-top:23px; padding-left:18px; padding-right:18px; font-size:16px; line-height:1.5;word-wrap:break-word;word-break:break-all;}body.middle{font-size:26px;}body.big{font-size:38px;}p{padding:0;margin:0px; line-height:1.8;color:#5a5a5a}</style>"
                                    + content;
                            invate_plan.loadDataWithBaseURL(null, content,
                                    "text/html", "utf-8", null);
                            mInvateLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                    }
                }
            }, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengUtil.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtil.onPause(this);
    }

    /**
     * 获取填入的邀请码
     */
    private void getInvitePersionAction() {
        String url = ConfigureUtils.getUrl(ConfigureUtils.baseset_map, "inviterUserUrl");
        // Shown until either callback cancels it.
        mDialog = MMAlert.showProgressDlg(mContext, "", "正在获取邀请码...",false, false, null);
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                if (mDialog != null) {
                    mDialog.cancel();
                    mDialog = null;
                }
                String spreadCode = "";
                JSONObject dataOBj;
                try {
                    JSONArray array = new JSONArray(response);
                    JSONObject jsonObject = array.getJSONObject(0);
                    // Expected shape is [{"data":{"spreadcode":...}}]; any parse failure leaves
                    // spreadCode empty, so the confirm button is shown instead.
                    dataOBj = jsonObject.getJSONObject("data");
                    spreadCode = JsonUtil.parseJsonBykey(dataOBj, "spreadcode");

                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!TextUtils.isEmpty(spreadCode)) {
                    //设置了推荐人
                    userTel.setText("您的邀请码是：" + spreadCode);
                    userTel.setEnabled(false);
                } else {
                    //没有设置推荐人
                    okBtn.setVisibility(View.VISIBLE);
                }
                return;
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                if (mDialog != null) {
                    mDialog.cancel();
                    mDialog = null;
                }
            }
        });
    }

    /**
     * 设置邀请人
     */
    private void sendInvitePersonAction() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("spreadcode", content);
        // The entered code is passed to the update URL under the key "spreadcode".
        String url = ConfigureUtils.getUrl(ConfigureUtils.baseset_map, "inviterUserUpdateUrl", map);

        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

            @Override
            public void successResponse(String response) {
                // When this check fails nothing else happens and the screen stays open for another
                // try.
                boolean isValid = ValidateHelper.isHogeValidData(mContext, response);
                try {
                    if (isValid) {
                        // This response is parsed as a single object, unlike the array responses
                        // of the other two requests.
                        JSONObject obj = new JSONObject(response);
                        // A server-supplied "copywriting" message replaces the default success
                        // toast when present.
                        String tishi = JsonUtil.parseJsonBykey(obj, "copywriting");
                        if (!TextUtils.isEmpty(tishi)) {
                            showToast(tishi);
                        } else {
                            showToast("设置成功");
                        }
                        finish();
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                // A request error also closes the screen, with the same slide-out animation as
                // success.
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });
    }
}
