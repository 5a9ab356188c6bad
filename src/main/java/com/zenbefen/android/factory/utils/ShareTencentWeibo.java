/*
 * Connects the app's share abstraction to Tencent Weibo. An in-app WebView dialog runs the OAuth2
 * token flow, reads the token and profile fields from the redirect URL's fragment, and stores them
 * through the SDK's Util persistence. send then posts text or a picture through WeiboAPI using
 * that stored token. auth wraps the caller's listener so that, when user info is requested, a
 * profile fetch runs before completion is reported; the fetched JSON is cached in private
 * preferences and read back by getuserData. A post that comes back with an expired token starts
 * auth again with the profile fetch enabled.
 */
package com.zenbefen.android.factory.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.base.BaseApplication;
import com.zenbefen.android.factory.widget.MyDialog;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import java.security.SecureRandom;

public class ShareTencentWeibo extends IShare {

    /**
     * Progress dialog for the profile fetch. It is kept null while not shown, so getUserInfo can
     * reuse an open one instead of stacking another.
     */
    ProgressDialog mDialog;
    /**
     * Private preferences that hold the last fetched profile JSON under the key "data".
     */
    private SharedPreferences pres;

    public ShareTencentWeibo(Activity activity) {
        super(activity);
        pres = activity.getSharedPreferences("sina_weibo", Context.MODE_PRIVATE);
    }

    @Override
    public String getName() {
        return getString(R.string.tencent_plat);
    }

    @Override
    public int getIcon() {
        return R.drawable.share_icon_tencent;
    }

    @Override
    public void auth(AuthListener authListener, final boolean isgetUserInfo) {
        this.authListener = authListener;
        this.isgetUserInfo = isgetUserInfo;
        // Wrapper listener: on success it chains to getUserInfo when isgetUserInfo is true, so the
        // caller's onComplete fires only after the profile request ends. Failures and cancels pass
        // straight through.
        AuthListener weiboListener = new AuthListener() {

            @Override
            public void onFail() {
                ShareTencentWeibo.this.authListener.onFail();
            }

            @Override
            public void onComplete() {
                if (isgetUserInfo) {
                    getUserInfo();
                } else {
                    ShareTencentWeibo.this.authListener.onComplete();
                }
            }

            @Override
            public void onCancel() {
                ShareTencentWeibo.this.authListener.onCancel();
            }
        };
        new TencentAuthDialog(mActivity, weiboListener).show();
    }

    @Override
    public void send(String content, String lat, String lon, Bitmap bm, String picPath) {
        final String access_token = Util.getSharePersistent(mActivity, "ACCESS_TOKEN");
        if (!TextUtils.isEmpty(access_token)) {
            AccountModel account = new AccountModel(access_token);
            WeiboAPI weiboAPI = new WeiboAPI(account);
            // Coordinates stay 0 unless both strings are non-empty and parse. lon is parsed first:
            // with lon "abc" both stay 0, but with lon "121.5" and lat "x" longitude keeps 121.5
            // while latitude stays 0.
            double longitude = 0;
            double latitude = 0;
            if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
                try {
                    longitude = Double.parseDouble(lon);
                    latitude = Double.parseDouble(lat);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // Decoding picPath is only a fallback for when no bitmap was passed. If that also
            // yields null, the post goes out as text only.
            if (bm == null) {
                bm = BitmapFactory.decodeFile(picPath);
            }
            if (shareListener != null) {
                shareListener.startShare();
            }
            // Both calls report through MyHttpCallBack, which turns the SDK result into
            // shareListener callbacks.
            if (bm != null) {
                weiboAPI.addPic(mActivity, content, "json", longitude, latitude, bm, 0, 0, new MyHttpCallBack(), null, 4);
            } else {
                weiboAPI.addWeibo(mActivity, content, "json", longitude, latitude, 0, 0, new MyHttpCallBack(), null, 4);
            }
        }
    }

    @Override
    protected void getUserInfo() {
        if (mDialog == null) {
            mDialog = MyDialog.showProgressDlg(mActivity, null, "正在登录...", false, false, null);
        }
        // The request is authenticated with the consumer key plus the access token and open id
        // that jumpResultParser saved, so it only makes sense after a successful authorization.
        String url = "https://open.t.qq.com/api/user/info?format=json" + "&oauth_consumer_key=" + getString(R.string.tencent_sonsumer_key) + "&access_token=" + Util.getSharePersistent(mActivity, "ACCESS_TOKEN") + "&openid=" + Util.getSharePersistent(mActivity, "OPEN_ID") + "&oauth_version=2.a&scope=all";
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.get(url, new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String t, String url) {
                // The raw response text is stored without being parsed or checked, so getuserData
                // returns whatever body the server sent.
                pres.edit().putString("data", t).commit();
                // Both branches dismiss the dialog and null it, so the next getUserInfo creates a
                // fresh one.
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                if (authListener != null) {
                    authListener.onComplete();
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                if (authListener != null) {
                    authListener.onFail();
                }
            }
        });
    }

    @Override
    public String getuserData() {
        // Returns an empty string until a profile has been fetched at least once.
        return pres.getString("data", "");
    }

    @Override
    public boolean isSessionValid() {
        try {
            AccountModel account = new AccountModel();
            WeiboAPI weiboApi = new WeiboAPI(account);
            return !weiboApi.isAuthorizeExpired(BaseApplication.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean byThirdApp() {
        return false;
    }

    /**
     * Receives results of posts from the SDK; the cast expects a ModelResult.
     */
    class MyHttpCallBack implements HttpCallback {

        @Override
        public void onResult(Object object) {
            ModelResult result = (ModelResult) object;
            // An expired token starts a new authorization with profile fetch, reusing the current
            // authListener. The post itself is not resent here, so the caller must call send
            // again.
            if (result.isExpires()) {
                auth(authListener, true);
            } else {
                if (result.isSuccess()) {
                    if (shareListener != null) {
                        shareListener.shareSuccess();
                    }
                } else {
                    if (shareListener != null) {
                        shareListener.shareFail();
                    }
                }
            }
        }
    }

    /**
     * Full-screen dialog hosting a WebView that loads the authorize page and checks every URL for
     * an access token to capture.
     */
    private class TencentAuthDialog extends Dialog {
        String path;

        WebView webView;
        private String redirectUri = null;
        private String clientId = null;
        /**
         * Set once a token has been captured, so the second of the two URL hooks does not parse
         * and save the same redirect again.
         */
        private boolean isShow = false;
        AuthListener mWeiboListener;

        public TencentAuthDialog(Context context, AuthListener weiboListener) {
            super(context);
            this.mWeiboListener = weiboListener;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            init();
            initLayout();
        }

        /**
         * The window flags and the no-title feature are set here, from onCreate before initLayout
         * adds content, because requestWindowFeature must run before any content is added.
         */
        protected void init() {
            try {
                clientId = getString(R.string.tencent_sonsumer_key);
                redirectUri = getString(R.string.tencent_redirect_url);
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                // A random non-negative value from 0 up to Integer.MAX_VALUE - 1, sent as the
                // state parameter of the authorize URL.
                int state = new SecureRandom().nextInt(Integer.MAX_VALUE);
                path = "https://open.t.qq.com/cgi-bin/oauth2/authorize"
                        + "?client_id=" + clientId + "&response_type=token&redirect_uri="
                        + redirectUri + "&state=" + state;

            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }

        public void initLayout() {

            //create a container
            RelativeLayout container = new RelativeLayout(mActivity);
            // The container fills the dialog. The WebView fills the container, and the cancel
            // button is added after it so it draws on top, aligned to the bottom edge.
            addContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            //create webView
            webView = new WebView(mActivity);
            final WebSettings webSettings = webView.getSettings();
            webView.setVerticalScrollBarEnabled(false);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(false);
            webView.loadUrl(path);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                }
            });
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Both hooks look for "access_token" anywhere in the URL. Whichever sees it
                    // first parses the URL and, on a non-empty token, sets isShow.
                    if (url.indexOf("access_token") != -1 && !isShow) {
                        jumpResultParser(url);
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url.indexOf("access_token") != -1 && !isShow) {
                        jumpResultParser(url);
                    }
                    // Returning false lets the WebView keep loading the URL itself, including the
                    // redirect.
                    return false;
                }
            });
            container.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            //create cancel
            Button button = new Button(mActivity);
            button.setText("取消");
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel closes the dialog and reports the cancel through the wrapper to the
                    // caller.
                    dismiss();
                    mWeiboListener.onCancel();
                }
            });
            container.addView(button, lp);
        }


        /**
         * Expects the values in the fragment after '#' as '&'-separated key=value pairs in a fixed
         * order. Indices 0 to 4 are access_token, expires_in, openid, openkey and refresh_token; 6
         * and 7 are name and nick; 5 is skipped. For example,
         * "access_token=abc&expires_in=604800&..." gives "abc" and "604800". A URL with no '#',
         * fewer than eight pairs, or a pair with no value throws ArrayIndexOutOfBoundsException.
         */
        public void jumpResultParser(String result) {
            String[] tempResult = result.split("#");
            String access_token = null;
            String openid = null;
            String expires_in = null;
            String openkey = null;
            String refresh_token = null;
            String name = null;
            String nick = null;
            String[] tmp = null;
            tmp = tempResult[1].split("&");
            access_token = tmp[0].split("=")[1];
            expires_in = tmp[1].split("=")[1];
            openid = tmp[2].split("=")[1];
            openkey = tmp[3].split("=")[1];
            refresh_token = tmp[4].split("=")[1];
            name = tmp[6].split("=")[1];
            nick = tmp[7].split("=")[1];


            Context context = mActivity;
            // Values are saved only when a non-empty token was parsed, under the keys that send
            // and getUserInfo read. AUTHORIZETIME is in epoch seconds: 1700000000123 ms is stored
            // as "1700000000".
            if (null != access_token && !"".equals(access_token)) {
                Util.saveSharePersistent(context, "ACCESS_TOKEN", access_token);
                Util.saveSharePersistent(context, "EXPIRES_IN", expires_in);
                Util.saveSharePersistent(context, "OPEN_ID", openid);
                Util.saveSharePersistent(context, "OPEN_KEY", openkey);
                Util.saveSharePersistent(context, "REFRESH_TOKEN", refresh_token);
                Util.saveSharePersistent(context, "NAME", name);
                Util.saveSharePersistent(context, "NICK", nick);
                Util.saveSharePersistent(context, "CLIENT_ID", clientId);
                Util.saveSharePersistent(context, "AUTHORIZETIME", String.valueOf(System.currentTimeMillis() / 1000l));
                showToast("授权成功");
                dismiss();
                mWeiboListener.onComplete();
                isShow = true;
            }
        }
    }
}
