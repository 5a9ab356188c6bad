/*
 * Screen for editing the signed-in user's nickname, email, phone, avatar and optionally password,
 * prefilled from a UserBean and a "type" passed in the launching bundle. The submit menu hides the
 * keyboard and runs onUpdateAction, which validates the fields and then calls changeUserInfo2 to
 * post the update while a progress dialog shows. On success the returned user is written to the
 * static Variable fields and the local database, then the screen closes. Tapping the avatar row
 * goes through UserSettingUtil; onActivityResult hands the picked image back to it and, after
 * upload, getUserInfo reloads the avatar.
 */
package com.zenbefen.android.factory;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.base.LoginBaseActivity;
import com.zenbefen.android.factory.bean.UserBean;
import com.zenbefen.android.factory.ui.views.imageview.RoundImageView;
import com.zenbefen.android.factory.util.CheckUtil;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.JsonUtil;
import com.zenbefen.android.factory.util.ShareCallBack;
import com.zenbefen.android.factory.util.UserJsonUtil;
import com.zenbefen.android.factory.util.UserSettingUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.widget.MMAlert;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdateInfoActivity extends BaseSimpleActivity {

    private RoundImageView mHeadImg;
    private EditText mNameEt;
    private EditText mEmailEt;
    private EditText mPhoneEt;
    private EditText mPwdEt, mRePwdEt, mOldPwdEt;

    private UserBean bean;
    private LinearLayout mHeadLayout, mPwdLayout;
    private UserSettingUtil settingUtil;
    private String type = "";//shouji

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen in the shared LoginBaseActivity.activities list. initView must run
        // before setListener and setData, because both use the views and settingUtil that it
        // creates.
        LoginBaseActivity.activities.add(this);
        setContentView(R.layout.user_update_info);
        bean = (UserBean) bundle.getSerializable("bean");
        type = bundle.getString("type");
        initView();
        setListener();
        setData();
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        actionBar.setTitle("修改资料");
        // MENU_SUBMIT can be read here even though it is declared further down: a final int with a
        // constant initializer is a compile-time constant, so its value is inlined.
        actionBar.addMenu(MENU_SUBMIT, R.drawable.navbar_icon_sure_selector);
    }

    private final int MENU_SUBMIT = 3;

    @Override
    public void onMenuClick(int mid, View v) {
        super.onMenuClick(mid, v);
        switch (mid) {
            case MENU_SUBMIT:// 修改信息
                Util.hideSoftInput(v);
                onUpdateAction();
                break;
        }
    }

    private void initView() {
        // settingUtil is used later by the avatar click listener and by onActivityResult, so it
        // must exist before either can fire.
        settingUtil = new UserSettingUtil(mContext, fdb, mSharedPreferenceService,
                sign);
        mHeadImg = (RoundImageView) findViewById(R.id.update_head_img);
        mNameEt = (EditText) findViewById(R.id.update_nick_et);
        mEmailEt = (EditText) findViewById(R.id.update_email_et);
        mPhoneEt = (EditText) findViewById(R.id.update_phone_et);
        mPwdEt = (EditText) findViewById(R.id.update_pwd_et);
        mRePwdEt = (EditText) findViewById(R.id.update_repwd_et);
        mOldPwdEt = (EditText) findViewById(R.id.update_old_pwd_et);
        mHeadLayout = (LinearLayout) findViewById(R.id.update_head_layout);
        mPwdLayout = (LinearLayout) findViewById(R.id.user_update_pwd_layout);
        // The password section is shown only for the account types "shouji" and "m2o". Any other
        // type, or none, hides it, so the password fields stay empty and emptyJudge skips the
        // password checks.
        if (!TextUtils.isEmpty(type) && ("shouji".equals(type) || "m2o".equals(type))) {
            mPwdLayout.setVisibility(View.VISIBLE);
        } else {
            mPwdLayout.setVisibility(View.GONE);
        }
    }

    private void setData() {
        if (bean != null) {
            if (!TextUtils.isEmpty(bean.getNick_name())) {
                mNameEt.setText(bean.getNick_name());
            }
            if (!TextUtils.isEmpty(bean.getEmail())) {
                mEmailEt.setText(bean.getEmail());
            }
            // The phone field prefers the extension number. Only when that is empty does it fall
            // back to the "shouji" entry of the bind map.
            if (!TextUtils.isEmpty(bean.getExtensionTel())) {
                mPhoneEt.setText(bean.getExtensionTel());
            } else if (bean.getBindMap() != null && bean.getBindMap().size() > 0) {
                if (!TextUtils.isEmpty(bean.getBindMap().get("shouji"))) {
                    mPhoneEt.setText(bean.getBindMap().get("shouji"));
                }
            }
            if (!TextUtils.isEmpty(bean.getAvatar())) {
                // The avatar is requested at 200x200. If it is empty, the image view keeps
                // whatever the layout gives it.
                ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(bean.getAvatar(), 200, 200), mHeadImg);
            }
        }
    }

    // 判断输入内容是否为空
    private boolean emptyJudge(String name, String pwd, String repwd, String oldPwd) {
        // Starts false, so an empty name returns false after its toast.
        boolean isCorrect = false;
        if (TextUtils.isEmpty(name)) {
            showToast("姓名为空");
            isCorrect = false;
        } else {
            // The password rules apply only when at least one of the three password fields has
            // text. Filling just one of them therefore still triggers the "missing field" toasts.
            // The checks run in order (old, new, repeat, match, length), and the first failure
            // returns.
            if (!TextUtils.isEmpty(pwd) || !TextUtils.isEmpty(repwd) || !TextUtils.isEmpty(oldPwd)) {
                if (TextUtils.isEmpty(oldPwd)) {
                    showToast("请输入原密码");
                    return false;
                } else if (TextUtils.isEmpty(pwd)) {
                    showToast("请输入要修改的密码");
                    return false;
                } else if (TextUtils.isEmpty(repwd)) {
                    showToast("请再输入一次你要修改的密码");
                    return false;
                } else if (!TextUtils.equals(pwd, repwd)) {
                    showToast("两次输入的密码不一致");
                    return false;
                } else if (pwd.length() < 6 || pwd.length() > 20) {
                    showToast("6-20位字符");
                    mPwdEt.setText("");
                    mRePwdEt.setText("");
                    mPwdEt.setFocusable(true);
                    mPwdEt.setFocusableInTouchMode(true);
                    mPwdEt.requestFocus();
                    return false;
                }
            }
            // 汉字按两个字符计算长度
            int leng = 0;
            String chinese = "[\u4e00-\u9fa5]";
            int l = name.length();
            for (int i = 0; i < l; i++) {
                String temp = name.substring(i, i + 1);
                if (temp.matches(chinese)) {
                    leng = leng + 2;
                } else {
                    leng = leng + 1;
                }
            }
            // The accepted weighted length is 4 to 14, which is 2 to 7 Chinese characters or 4 to
            // 14 others. For example, "a" (1) is rejected and "张三ab" (6) is accepted.
            if (leng >= 4 && leng <= 14) {
                isCorrect = true;
            } else {
                showToast("2-7个汉字或4-14个字符");
                isCorrect = false;
            }
        }
        return isCorrect;
    }

    private void onUpdateAction() {
        if (!Util.isConnected()) {
            showToast(getResources().getString(R.string.no_connection));
        } else {
            final String newName = mNameEt.getText().toString().trim();
            final String newEmail = mEmailEt.getText().toString().trim();
            final String newPhone = mPhoneEt.getText().toString().trim();
            final String newPwd = mPwdEt.getText().toString().trim();
            final String newRepwd = mRePwdEt.getText().toString().trim();
            final String oldPwd = mOldPwdEt.getText().toString().trim();

            // An empty phone or email is allowed. A non-empty phone passes if either the mobile or
            // the landline check accepts it. Phone is checked first, then email, and name and
            // password last, so only the first failure is reported.
            if (!TextUtils.isEmpty(newPhone) && !CheckUtil.checkPHONE(newPhone) && !CheckUtil.checkTEL(newPhone)) {
                showToast("手机号格式不正确");
            } else if (!TextUtils.isEmpty(newEmail) && !CheckUtil.checkEMAIL(newEmail)) {
                showToast("邮箱格式不正确");
            } else if (emptyJudge(newName, newPwd, newRepwd, oldPwd)) {
                // The progress dialog is stored in mDialog so that both request callbacks in
                // changeUserInfo2 can close it.
                mDialog = MMAlert.showProgressDlg(mContext, null, "正在修改...", false,
                        true, null);
                changeUserInfo2(newName, newEmail, oldPwd, newPwd, newPhone);
            }
        }
    }

    private ProgressDialog mDialog;

    // 自主设定资料
    private void changeUserInfo2(String nickName, String email, String oldPwd, String pwd, String phone) {
        try {
            // If UTF-8 encoding throws, the nickname is sent unencoded.
            nickName = Util.enCodeUtf8(nickName);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("nick_name", nickName);
        params.put("email", email);
        // The phone value is sent to the server under the "brief" key.
        params.put("brief", phone);
        // 密码放在请求体中，不进URL
        HashMap<String, String> body = new HashMap<>();
        body.put("password", pwd);
        body.put("old_password", oldPwd);
        // Name, email and phone go into the URL query built from params. The password map is
        // passed to the request separately as body.
        String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "userInfo/m_update_baseinfo", params);
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

            @Override
            public void successResponse(String response) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.cancel();
                    mDialog.dismiss();
                }
                if (!TextUtils.isEmpty(response)) {
                    try {
                        // A reply that contains both "ErrorCode" and "ErrorText" is treated as an
                        // error. Anything else is parsed as the updated user list.
                        if (response.contains("ErrorCode") && response.contains("ErrorText")) {
                            JSONObject obj = new JSONObject(response);
                            String error = JsonUtil.parseJsonBykey(obj, "ErrorText");
                            // Falls back to ErrorCode when ErrorText is empty, starts with "0x",
                            // or is the text "null".
                            if (TextUtils.isEmpty(error) || error.startsWith("0x") || error.equalsIgnoreCase("null")) {
                                error = JsonUtil.parseJsonBykey(obj, "ErrorCode");
                            }
                            showToast(error);
                        } else {
                            // Only the first user in the parsed list is used. An empty list throws
                            // here and ends up in the catch below, which logs it and leaves the
                            // screen open.
                            UserBean bean = UserJsonUtil.getSettingList(response)
                                    .get(0);
                            if (bean != null) {
                                Variable.SETTING_USER_NAME = bean.getNick_name();// 1
                                // 保存用户名
                                Variable.SETTING_USER_TOKEN = bean
                                        .getAccess_token();// 2 保存access_token
                                Variable.SETTING_USER_ID = bean.getMember_id();
                                // Deletes stored UserBean rows with a null condition before saving
                                // the returned bean, so the database holds the updated user.
                                fdb.deleteByWhere(UserBean.class, null);
                                fdb.save(bean);
                                showToast("修改成功");
                            } else {
                                showToast("修改失败");
                            }
                            // The screen finishes whether or not a bean was parsed. The code after
                            // finish() still runs, so the credit animation below can appear on the
                            // closing context.
                            finish();
                            overridePendingTransition(R.anim.slide_in_left,
                                    R.anim.slide_out_right);
                            // The score animation is shown only when copywriting_credit is
                            // non-empty and is neither "false" nor "0".
                            if (!TextUtils.isEmpty(bean.getCopywriting_credit()) && !"false".equals(bean.getCopywriting_credit()) && !"0".equals(bean.getCopywriting_credit())) {
                                ShareCallBack.showScoreAnimofCenterText(mContext, bean.getCopywriting_credit(), "", 0, true);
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
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.cancel();
                    mDialog.dismiss();
                }
                // Connectivity is checked again to decide between the generic request-error
                // message and the no-connection message.
                if (Util.isConnected()) {
                    showToast(R.string.error_connection);
                } else {
                    showToast(R.string.no_connection);
                }
            }
        }, body);
    }

    private void setListener() {
        mHeadLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // UserSettingUtil starts the avatar selection. Its result comes back through
                // onActivityResult.
                settingUtil.goSelectUserAvatar();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // settingUtil handles the returned image for any request code. Once it reports the upload,
        // the member info is fetched again so the avatar shows the server's copy.
        settingUtil.goHandelAvatarFile(mHeadImg, requestCode, resultCode, data, new UserSettingUtil.UploadUserAvatarListener() {
            @Override
            public void uploadUserAvatar() {
                getUserInfo();//重新获取用户头像
            }
        });
    }

    private void getUserInfo() {
        // Uses the same first-user-of-list parsing as the update reply. Any exception, including
        // an empty list, is only logged.
        String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "userInfo/m_member");
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

            @Override
            public void successResponse(String response) {
                try {
                    UserBean bean = UserJsonUtil.getSettingList(response)
                            .get(0);
                    if (bean != null && !TextUtils.isEmpty(bean.getAvatar())) {
                        // When the server has no avatar, the bundled default image is shown
                        // instead.
                        ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(bean.getAvatar(), 200, 200), mHeadImg);
                    } else {
                        //网络加载头像没有，采用本地
                        mHeadImg
                                .setImageResource(R.drawable.info_user_avatar);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {

            @Override
            public void errorResponse(String error) {
                if (!Util.isConnected()) {
                    showToast(getResources().getString(
                            R.string.no_connection));
                } else {
                    showToast(getResources().getString(
                            R.string.error_connection));
                }
            }
        });
    }

    @Override
    public void goBack() {
        // Back navigation asks for confirmation instead of closing at once.
        AlertDialog.Builder builder = new AlertDialog.Builder(
                mContext);
        builder.setMessage("放弃对资料的修改?");
        // The positive button ("继续编辑", keep editing) only closes the dialog, so the screen stays
        // open.
        builder.setPositiveButton("继续编辑",
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                }).setNegativeButton("放弃",
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // The negative button ("放弃", discard) closes the screen with the same
                        // slide-out animation used after a successful save. Unsaved edits are
                        // lost.
                        finish();
                        overridePendingTransition(
                                R.anim.slide_in_left,
                                R.anim.slide_out_right);
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

}
