/*
 * Builds the login screen from a platform list and runs whichever third-party authorization the
 * user taps. Platform JSON is loaded from the local database cache, refreshed from the network,
 * and turned into one clickable row per recognised mark inside mLoginLayout. The Sina Weibo,
 * Tencent Weibo, QQ, WeChat and user-name flows all end, on success, in onLoginAction with a
 * display name, avatar URL, the platform's UserBean and a user id; the phone row opens a separate
 * activity instead. Subclasses override initView, handlerPlatCallBack and onLoginAction. initPlat
 * must run before any row is clicked, since the click handlers use the SDK clients it creates.
 */
package com.zenbefen.android.factory.base;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.weibo.sdk.android.component.Authorize;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.bean.UserBean;
import com.zenbefen.android.factory.util.BaseJsonUtil;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.UserJsonUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.widget.MMAlert;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.tencent.weibo.sdk.android.model.AccountModel;

import java.util.ArrayList;

import org.json.JSONObject;

public class LoginBaseFragment extends BaseSimpleFragment {

    /**
     * Marks compared with UserBean.getMark(). The filter in initPlatItem uses contains, but each
     * branch there needs an exact equals match.
     */
    public final String _SHOUJI = "shouji";
    public final String _TENCENT = "tencent";
    public final String _SINA = "sina";
    public final String _QQ = "qq";
    public final String _WEIXIN = "weixin";
    public final String _BUSINISS = "businessVerify";

    /**
     * Created in initPlat and handed to a new SsoHandler on each Sina login.
     */
    protected WeiboAuth mWeibo;
    /**
     * Kept as a field so onActivityResult can pass the SSO result back; stays null until
     * loginOfSina has run once.
     */
    protected SsoHandler mSsoHandler;
    /**
     * Set from the Sina authorization bundle in AuthDialogListener.onComplete.
     */
    private Oauth2AccessToken accessToken;

    /**
     * Supplies the QQ token that loginOfQQ uses to build the UserInfo profile request.
     */
    private QQAuth mQQAuth;
    /**
     * Starts QQ login and receives the activity results forwarded by onActivityResult.
     */
    protected Tencent mQQTencent;
    private UserInfo mInfo;

    /**
     * Registered with the WeChat app id in initPlat; loginOfWeixin sends its auth request through
     * it.
     */
    protected IWXAPI mWApi;

    /**
     * Container that platform rows are appended to. Every use is null-checked, so when a subclass
     * leaves it unset, rows are built but never shown.
     */
    protected LinearLayout mLoginLayout;
    /**
     * Cached platform JSON read from the database. It is rendered only as a fallback when the
     * network request fails.
     */
    private String platData = "";
    /**
     * Progress dialog shown while fetching a profile. getUserInfoOfTencent creates one only if
     * this is still null.
     */
    protected ProgressDialog mDialog;
    /**
     * Single WeChat login receiver, created in onStart and unregistered in onDestroy.
     */
    private WXLoginReceiver receiver;

    /**
     * Hook for subclasses to set up their views, including mLoginLayout.
     */
    protected void initView() {

    }

    /**
     * Creates the Sina, QQ and WeChat SDK clients from the keys in Variable. The login methods
     * dereference mWeibo, mQQTencent and mWApi without null checks, so this must run first.
     */
    protected void initPlat() {
        mWeibo = new WeiboAuth(mContext, Variable.SINA_SUNSUMER_KEY, Variable.SINA_REDIRECT_URL,
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        mQQTencent = Tencent.createInstance(Variable.TENCENT_ZONE_APP_ID, mContext);
        mQQAuth = QQAuth.createInstance(Variable.TENCENT_ZONE_APP_ID, mContext);
        mWApi = WXAPIFactory.createWXAPI(mContext, Variable.WEIXIN_APP_ID, false);
        // WeChat needs the app registered before sendReq in loginOfWeixin can reach the WeChat
        // client.
        mWApi.registerApp(Variable.WEIXIN_APP_ID);
    }

    /**
     * Loads any cached copy into platData without drawing it, then always asks the network. The
     * cache is drawn only if that request fails, so a successful response never produces two sets
     * of rows.
     */
    protected void getPlatFromDB(String url) {
        DBListBean listBean = (DBListBean) Util.find(fdb, DBListBean.class, url);
        if (listBean != null) {
            platData = listBean.getData();
        }

        getPlatFromNet(url);
    }

    /**
     * On a valid response, saves it under the URL as the new cache and draws it. On failure, shows
     * a no-connection toast when offline and draws the cached platData if it validates; both can
     * happen on the same failure.
     */
    protected void getPlatFromNet(final String url) {

        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String data) {
                if (ValidateHelper.isValidData(mActivity, data)) {
                    // Saved before drawing so that a later failed request has this copy to fall
                    // back on.
                    Util.save(fdb, DBListBean.class, data, url);
                    initLoginPlat(data);
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                if (!Util.isConnected()) {
                    showToast(getString(R.string.no_connection));
                }
                if (ValidateHelper.isValidData(mActivity, platData)) {
                    initLoginPlat(platData);
                }
            }
        });
    }

    /**
     * Parses the setting list and adds one row per item, then calls handlerPlatCallBack. A null or
     * empty list hides a visible mLoginLayout and skips the callback. Any exception from parsing
     * or inflating is printed and swallowed, which also skips the callback. Existing rows are not
     * removed first, so each call appends another set.
     */
    protected void initLoginPlat(String data) {
        try {
            ArrayList<UserBean> list = UserJsonUtil.getSettingList(data);
            if (list == null || list.size() == 0) {
                if (mLoginLayout != null && mLoginLayout.getVisibility() == View.VISIBLE) {
                    mLoginLayout.setVisibility(View.GONE);
                }
                return;
            }
            for (UserBean itemData : list) {
                initPlatItem(itemData);
            }
            handlerPlatCallBack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hook called after all platform rows have been added.
     */
    protected void handlerPlatCallBack() {

    }

    /**
     * Per-platform items remembered when their rows are built and passed to onLoginAction, so the
     * subclass knows which platform logged in. If the list holds the same mark twice, the later
     * item wins.
     */
    private UserBean sinaBean;
    private UserBean tencentBean;
    protected UserBean qqBean;
    protected UserBean weixinBean;
    protected UserBean telBean;
    protected UserBean businessBean;

    /**
     * Rows are built only for marks that contain one of the known names. For example, a mark "qq2"
     * passes that filter but matches no equals branch, so it is still added as a row with the
     * layout's default icon and text and no click listener. A mark like "email" gets no row at
     * all.
     */
    private void initPlatItem(UserBean itemData) {
        // Inflated with a null parent, so the layout parameters are set by hand after addView.
        RelativeLayout platLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.login_plat_item, null);
        ImageView icon = (ImageView) platLayout.findViewById(R.id.login_plat_icon_img);
        TextView textView = (TextView) platLayout.findViewById(R.id.login_plat_text);
        if (itemData.getMark().contains(_SINA) || itemData.getMark().contains(_TENCENT)
                || itemData.getMark().contains(_SHOUJI) || itemData.getMark().contains(_QQ) || itemData.getMark().contains(_WEIXIN)
                || itemData.getMark().contains(_BUSINISS)) {
            if (_SHOUJI.equals(itemData.getMark())) {
                telBean = itemData;
                platLayout.setBackgroundResource(R.drawable.login_item_shouji_selector);
                icon.setImageResource(R.drawable.user_icon_phone_2x);
                textView.setText(getString(R.string.login_shouji));
                platLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        loginOfShouji();
                    }
                });

            } else if (_SINA.equals(itemData.getMark())) {
                sinaBean = itemData;
                platLayout.setBackgroundResource(R.drawable.login_item_sina_selector);
                icon.setImageResource(R.drawable.user_icon_weibo_2x);
                textView.setText(getString(R.string.login_sina));
                platLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        loginOfSina();
                    }
                });
            } else if (_TENCENT.equals(itemData.getMark())) {
                tencentBean = itemData;
                platLayout.setBackgroundResource(R.drawable.login_item_tencent_selector);
                icon.setImageResource(R.drawable.user_icon_tencent_2x);
                textView.setText(getString(R.string.login_tencent));
                platLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        loginOfTencent();
                    }
                });
            } else if (_QQ.equals(itemData.getMark())) {
                qqBean = itemData;
                platLayout.setBackgroundResource(R.drawable.login_item_qq_selector);
                icon.setImageResource(R.drawable.user_icon_qq_2x);
                textView.setText(getString(R.string.login_qq));
                platLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        loginOfQQ();
                    }
                });
            } else if (_WEIXIN.equals(itemData.getMark())) {
                weixinBean = itemData;
                platLayout.setBackgroundResource(R.drawable.login_item_weixin_selector);
                icon.setImageResource(R.drawable.user_icon_weixin_2x);
                textView.setText(getString(R.string.login_weixin));
                platLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        loginOfWeixin();
                    }
                });
            } else if (_BUSINISS.equals(itemData.getMark())) {
                // The business row uses the item's own name as its text and sets no icon.
                businessBean = itemData;
                platLayout.setBackgroundResource(R.drawable.round_btn_select_bg_no_solid);
                textView.setText(itemData.getName());
                // Text colour is read from the template's "colorScheme/main" entry, falling back
                // to "#ffffff".
                textView.setTextColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "colorScheme/main", "#ffffff"));
                // This click listener has an empty body.
                platLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                    }
                });
            }

            if (mLoginLayout != null) {
                mLoginLayout.addView(platLayout);
                LinearLayout.LayoutParams lpLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Top margin of 10 dp converted by hand. For example, DESITY 2.0 gives 20 px.
                // Parameters set after addView replace the ones that addView assigned.
                lpLayout.setMargins(0, (int) (Variable.DESITY * 10), 0, 0);
                platLayout.setLayoutParams(lpLayout);
            }
        }
    }

    /**
     * A new SsoHandler is made on every tap. The authorization result comes back through
     * onActivityResult, which forwards it to this handler, and then to AuthDialogListener.
     */
    protected void loginOfSina() {
        mSsoHandler = new SsoHandler(getActivity(), mWeibo);
        mSsoHandler.authorize(new AuthDialogListener());
    }

    /**
     * Fetches the Sina profile for the uid and token from AuthDialogListener. Request errors are
     * ignored, and an empty body does nothing.
     */
    private void getUserInfoOfSina(String accessToken, final String uid) {
        String url = "https://api.weibo.com/2/users/show.json?uid=" + uid + "&access_token=" + accessToken;
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

            @Override
            public void successResponse(String data) {

                try {
                    if (!TextUtils.isEmpty(data)) {
                        // This local sinaBean holds the parsed profile. The field
                        // LoginBaseFragment.this.sinaBean, the platform item, is what goes to
                        // onLoginAction.
                        UserBean sinaBean = UserJsonUtil.getSettingBean(data);
                        onLoginAction(sinaBean.getSina_name(), sinaBean.getSina_avatar_url(), LoginBaseFragment.this.sinaBean, uid);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
            }
        });
    }

    /**
     * Reuses a stored Tencent Weibo token when it, the authorize time and the expiry are all
     * present and WeiboAPI reports it unexpired. In that case it shows the progress dialog and
     * fetches the profile directly. Otherwise it starts a new authorization. Long.parseLong throws
     * NumberFormatException if the consumer key is not numeric.
     */
    protected void loginOfTencent() {
        // These persisted keys are the ones onAuthPassed writes and onActivityResult reads again.
        String access_token = com.tencent.weibo.sdk.android.api.util.Util.getSharePersistent(mContext, "ACCESS_TOKEN");
        openId = com.tencent.weibo.sdk.android.api.util.Util.getSharePersistent(mContext, "OPEN_ID");
        String authorizeTimeStr = com.tencent.weibo.sdk.android.api.util.Util.getSharePersistent(mContext, "AUTHORIZETIME");
        String expiresTime = com.tencent.weibo.sdk.android.api.util.Util.getSharePersistent(mContext, "EXPIRES_IN");

        if (!TextUtils.isEmpty(access_token)) {
            AccountModel account = new AccountModel(access_token);
            WeiboAPI weiboApi = new WeiboAPI(account);
            if (!TextUtils.isEmpty(authorizeTimeStr) && !TextUtils.isEmpty(expiresTime)
                    && !weiboApi.isAuthorizeExpired(mContext)) {
                mDialog = MMAlert.showProgressDlg(mContext, null, getString(R.string.logining), false, true, null);
                getUserInfoOfTencent(access_token, openId);
            } else {
                auth(Long.parseLong(Variable.TENCENT_SUNSUMER_KEY), Variable.TENCENT_APP_SECRET);
            }
        } else {
            auth(Long.parseLong(Variable.TENCENT_SUNSUMER_KEY), Variable.TENCENT_APP_SECRET);
        }
    }

    /**
     * Request code for the Authorize activity started when the Tencent Weibo app is not installed;
     * onActivityResult checks for it.
     */
    private final int TENCENT_REQUEST_CODE = 2222;
    /**
     * Tencent open id shared by the stored-token path, onAuthPassed, onAuthFail and
     * onActivityResult.
     */
    private String openId;

    /**
     * Registers the result listener, then starts authorization with AuthHelper.auth, so the
     * listener is in place before any callback.
     */
    private void auth(long appid, String app_secket) {
        AuthHelper.register(mContext, appid, app_secket, new OnAuthListener() {

            @Override
            public void onWeiboVersionMisMatch() {
                // Started without a request code, so onActivityResult never runs its Tencent check
                // for this path.
                startActivity(new Intent(mContext, Authorize.class));
            }

            @Override
            public void onWeiBoNotInstalled() {
                // Started for a result so that onActivityResult can re-read whatever the Authorize
                // activity saved.
                startActivityForResult(new Intent(mContext, Authorize.class),
                        TENCENT_REQUEST_CODE);
            }

            @Override
            public void onAuthPassed(String name, WeiboToken token) {
                // 保存授权信息，下一次登录时判断是否过期
                com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(mContext, "ACCESS_TOKEN",
                        token.accessToken);
                com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(mContext, "EXPIRES_IN",
                        String.valueOf(token.expiresIn));
                com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(mContext, "OPEN_ID",
                        token.openID);
                com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(mContext, "CLIENT_ID",
                        Variable.TENCENT_SUNSUMER_KEY);
                // Stored in seconds; for example, 5,000 ms is saved as "5".
                com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(mContext, "AUTHORIZETIME",
                        String.valueOf(System.currentTimeMillis() / 1000l));
                com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(mContext, "REFRESH_TOKEN",
                        token.refreshToken);

                // Updates the shared openId before the profile request so later paths see the new
                // id.
                openId = token.openID;
                getUserInfoOfTencent(token.accessToken, token.openID);
            }

            @Override
            public void onAuthFail(int result, String err) {
                // On failure, falls back to a previously stored token when both it and the open id
                // are non-empty. The failure toast is shown either way.
                String access_token = com.tencent.weibo.sdk.android.api.util.Util.getSharePersistent(mContext, "ACCESS_TOKEN");
                openId = com.tencent.weibo.sdk.android.api.util.Util.getSharePersistent(mContext, "OPEN_ID");
                if (!TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(openId)) {
                    getUserInfoOfTencent(access_token, openId);
                }
                showToast(R.string.auth_failed);
            }
        });

        AuthHelper.auth(mContext, "");
    }

    /**
     * Does nothing for an empty token. Otherwise it reuses an existing progress dialog or creates
     * one, then requests the profile. Request errors and empty bodies are ignored.
     */
    private void getUserInfoOfTencent(String access_token, String openid) {
        if (!TextUtils.isEmpty(access_token)) {
            if (mDialog == null) {
                mDialog = MMAlert.showProgressDlg(mContext, null, getString(R.string.logining), false, true, null);
            }
            String url = "https://open.t.qq.com/api/user/info?format=json&oauth_consumer_key=" + Variable.TENCENT_SUNSUMER_KEY
                    + "&access_token=" + access_token + "&openid=" + openid + "&oauth_version=2.a&scope=all";
            mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

                @Override
                public void successResponse(String data) {
                    try {
                        if (!TextUtils.isEmpty(data)) {
                            UserBean tencentBean = UserJsonUtil.getSettingBean(data);
                            // "/100" is appended to the returned head URL, so "h" becomes "h/100".
                            // The parsed open id, not the openid argument, is passed on as the
                            // user id.
                            onLoginAction(tencentBean.getTencent_nick(), tencentBean.getTencent_head() + "/100", LoginBaseFragment.this.tencentBean, tencentBean.getTencent_openid());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new DataRequestUtil.ErrorResponseListener() {
                @Override
                public void errorResponse(String error) {
                }
            });
        }
    }

    /**
     * Opens the phone-check screen through an implicit action built from the package name. For
     * example, package "a.b" gives "a.b.checkphone". The phone item and sign are wrapped in a
     * bundle under "extra".
     */
    protected void loginOfShouji() {
        Intent intent = new Intent(mContext.getPackageName() + ".checkphone");
        Bundle extra = new Bundle();
        extra.putSerializable("telBean", telBean);
        extra.putString("sign", sign);
        intent.putExtra("extra", extra);
        startActivity(intent);
    }

    //==================QQ---START=============================================

    private class BaseUiListener implements IUiListener {

        /**
         * Casts the response to JSONObject; any other type would throw ClassCastException here.
         */
        @Override
        public void onComplete(Object response) {
            doComplete((JSONObject) response);
        }

        /**
         * Empty by default; loginOfQQ overrides it to fetch the profile.
         */
        protected void doComplete(JSONObject values) {
        }

        @Override
        public void onError(UiError e) {
            // Errors and cancellations during QQ login both end in a toast.
            showToast(R.string.validation_failed);
        }

        @Override
        public void onCancel() {
            showToast(R.string.validation_cancel);
        }
    }

    /**
     * After QQ login completes, takes the openid from the login response and fetches the profile
     * with mQQAuth's token. The avatar is read from "figureurl_qq_2" only when "figureurl" is
     * present, otherwise it stays empty. onLoginAction is called only if "nickname" is present.
     * Profile errors and cancels are silent.
     */
    protected void loginOfQQ() {
        IUiListener listener = new BaseUiListener() {
            @Override
            protected void doComplete(JSONObject values) {
                mInfo = new UserInfo(mContext, mQQAuth.getQQToken());
                final String openId = BaseJsonUtil.parseJsonBykey(values, "openid");
                mInfo.getUserInfo(new IUiListener() {

                    @Override
                    public void onError(UiError arg0) {

                    }

                    @Override
                    public void onComplete(Object arg0) {
                        JSONObject json = (JSONObject) arg0;
                        String avatar = "";
                        if (json.has("figureurl")) {
                            avatar = BaseJsonUtil.parseJsonBykey(json, "figureurl_qq_2");
                        }
                        if (json.has("nickname")) {
                            String name = BaseJsonUtil.parseJsonBykey(json, "nickname");
                            onLoginAction(name, avatar, qqBean, openId);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        };
        // The result also comes back through onActivityResult, which forwards it to mQQTencent.
        mQQTencent.login(getActivity(), "all", listener);
    }

    //===========================QQ----END====================================


    protected void loginOfM2o(String userName, String psw) {

        // Both fields must be non-empty. The credentials go to onLoginAction as a bean marked
        // "m2o" with the password set, an empty avatar and an empty user id.
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(psw)) {
            UserBean m2oUser = new UserBean();
            m2oUser.setMark("m2o");
            m2oUser.setPassword(psw);
            onLoginAction(userName, "", m2oUser, "");
        } else {
            showToast(R.string.ucenter_name_empty);
        }
    }

    /**
     * Receives the login result from every flow; subclasses override it to finish the login.
     */
    protected void onLoginAction(String name, String headUrl, UserBean bean, String userId) {

    }

    //===================微信---START===============================================
    private class WXLoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "code" extra gives null, which string concatenation in getCode puts into
            // the URL as the text "null".
            String code = intent.getStringExtra("code");
            getCode(code);
        }
    }

    /**
     * Nothing here waits for a reply. WXLoginReceiver, registered in onStart, is what carries a
     * code on to getCode.
     */
    protected void loginOfWeixin() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        mWApi.sendReq(req);
    }

    /**
     * Exchanges the authorization code for an access token and open id, then fetches the profile.
     * Any response whose raw text contains "errcode" is treated as an error and shows errmsg plus
     * "!". Bad JSON and request errors are swallowed.
     */
    private void getCode(final String code) {
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + Variable.WEIXIN_APP_ID
                + "&secret=" + Variable.WEIXIN_SECRET + "&code=" + code + "&grant_type=authorization_code";
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

            @Override
            public void successResponse(String data) {
                try {
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject json = new JSONObject(data);
                        // This is a substring test on the raw body, so the word appearing anywhere
                        // in the text counts as an error.
                        if (data.contains("errcode")) {
                            showToast(BaseJsonUtil.parseJsonBykey(json, "errmsg") + "!");
                        } else {
                            String accessToken = BaseJsonUtil.parseJsonBykey(json, "access_token");
                            String openId = BaseJsonUtil.parseJsonBykey(json, "openid");
                            getWXUserInfo(accessToken, openId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
            }
        });
    }


    /**
     * Fetches the WeChat nickname and head image with the same errcode check as getCode, then
     * passes them to onLoginAction with weixinBean and the open id.
     */
    private void getWXUserInfo(String accessToken, final String openId) {
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + "&openid=" + openId;
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

            @Override
            public void successResponse(String data) {
                try {
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject json = new JSONObject(data);
                        if (data.contains("errcode")) {
                            showToast(BaseJsonUtil.parseJsonBykey(json, "errmsg") + "!");
                        } else {
                            String nickName = BaseJsonUtil.parseJsonBykey(json, "nickname");
                            String avatar = BaseJsonUtil.parseJsonBykey(json, "headimgurl");
                            onLoginAction(nickName, avatar, weixinBean, openId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
            }
        });
    }


    //========================微信---END================================================

    //=====================回调---START=================================================

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parent class handles the result first, then this class applies its own checks.
        super.onActivityResult(requestCode, resultCode, data);
        // Repeats the stored-token check from loginOfTencent. If the token is still missing or
        // expired, nothing happens; no new authorization is started.
        if (requestCode == TENCENT_REQUEST_CODE) {
            String access_token = com.tencent.weibo.sdk.android.api.util.Util.getSharePersistent(mContext, "ACCESS_TOKEN");
            openId = com.tencent.weibo.sdk.android.api.util.Util.getSharePersistent(mContext, "OPEN_ID");
            String authorizeTimeStr = com.tencent.weibo.sdk.android.api.util.Util.getSharePersistent(mContext, "AUTHORIZETIME");
            String expiresTime = com.tencent.weibo.sdk.android.api.util.Util.getSharePersistent(mContext, "EXPIRES_IN");
            if (!TextUtils.isEmpty(access_token)) {
                AccountModel account = new AccountModel(access_token);
                WeiboAPI weiboApi = new WeiboAPI(account);
                if (!TextUtils.isEmpty(authorizeTimeStr) && !TextUtils.isEmpty(expiresTime)
                        && !weiboApi.isAuthorizeExpired(mContext)) {
                    mDialog = MMAlert.showProgressDlg(mContext, null, "正在登录...", false, true, null);
                    getUserInfoOfTencent(access_token, openId);
                }
            }
        }
        // Every result is forwarded whatever its request code. The null check covers the case
        // where loginOfSina has not run yet.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        // mQQTencent is null only if initPlat has not run.
        if (mQQTencent != null) {
            mQQTencent.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Receives the Sina SSO outcome that onActivityResult forwards through mSsoHandler.
     */
    class AuthDialogListener implements WeiboAuthListener {

        @Override
        public void onCancel() {
            showToast(getString(R.string.cancle_auth));
        }

        @Override
        public void onComplete(Bundle values) {
            // Parses token and uid from the bundle, shows the progress dialog, then fetches the
            // profile.
            accessToken = Oauth2AccessToken.parseAccessToken(values);
            mDialog = MMAlert.showProgressDlg(mContext, null, getString(R.string.logining), false, true, null);
            getUserInfoOfSina(accessToken.getToken(), accessToken.getUid());
        }

        @Override
        public void onWeiboException(WeiboException arg0) {
            showToast(R.string.auth_failed);
        }
    }


    //=====================回调---END ===================================================

    @Override
    public void onDestroy() {
        // Unregisters the receiver that onStart registered, if any.
        super.onDestroy();
        if (receiver != null) {
            mContext.unregisterReceiver(receiver);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // register only once; onDestroy unregisters the single instance
        if (receiver == null) {
            receiver = new WXLoginReceiver();
            // The action is the package name plus ".wxlogin"; for example, package "a.b" listens
            // for "a.b.wxlogin".
            IntentFilter filter = new IntentFilter(mContext.getPackageName() + ".wxlogin");
            // only apps signed like this one may send the login broadcast
            mContext.registerReceiver(receiver, filter, mContext.getPackageName() + ".permission.WXLOGIN", null);
        }
    }
}
