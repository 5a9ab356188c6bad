/*
 * Connects the app to Sina Weibo for login and posting, keeping its state in the sina_weibo
 * preferences file. auth opens SDK authorization, and WAuthListener passes the returned code to
 * fetchTokenAsync, which trades it for a token and stores the token, expiry and uid. getUserInfo
 * can then save the user's profile JSON under data for getuserData. send posts a status on a
 * background thread, with a picture when a path is given, and isSessionValid rebuilds a token from
 * the stored values. Results reach callers only through the AuthListener and ShareListener fields
 * of the base class.
 */
package com.zenbefen.android.factory.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class ShareSinaWeibo extends IShare {
	/**
	 * Holds token, expirestime (as a string), uid and data, the keys the other methods read and
	 * write.
	 */
	private SharedPreferences pres;

	public ShareSinaWeibo(Activity activity) {
		super(activity);
		pres = activity.getSharedPreferences("sina_weibo", Context.MODE_PRIVATE);
	}

	@Override
	public String getName() {
		return "新浪微博";
	}

	@Override
	public int getIcon() {
		return R.drawable.share_icon_sina;
	}

	@Override
	public void auth(AuthListener listener, boolean isgetUserInfo) {
		this.authListener = listener;
		// Kept on the instance because the asynchronous callbacks read them later to decide
		// whether to fetch user info and whom to notify.
		this.isgetUserInfo = isgetUserInfo;
		WeiboAuth mSinaAuth = new WeiboAuth(mActivity, Variable.SINA_SUNSUMER_KEY, Variable.SINA_REDIRECT_URL,
				"get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,add_share,"
						+ "add_topic,list_album,upload_pic,add_album,set_user_face,get_vip_info,"
						+ "get_vip_rich_info,get_intimate_friends_weibo," + "match_nick_tips_weibo");
		mSinaAuth.authorize(new WAuthListener(), 0);
	}

	class WAuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {// 获取Code
			if (values == null) {
				showToast("获取 Code 失败");
				authListener.onFail();
			} else {
				// A null bundle and an empty code both end in onFail; only a non-empty code moves
				// on to the token exchange.
				String code = values.getString("code");
				if (!TextUtils.isEmpty(code)) {
					fetchTokenAsync(code, Variable.SINA_APP_SECRET);
				} else {
					showToast("获取 Code 失败");
					authListener.onFail();
				}
			}
		}

		@Override
		public void onCancel() {
			showToast("取消授权");
			authListener.onCancel();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			showToast("Auth exception : " + e.getMessage());// 认证异常
			authListener.onFail();
		}

	}

	/**
	 * 通过 code 获取AccessToken
	 * 
	 * @param code
	 */
	private void fetchTokenAsync(String code, String secret) {
		AjaxParams ajaxParams = new AjaxParams();
		// This is an OAuth2 authorization-code exchange, so the redirect URI sent here matches the
		// one given to WeiboAuth in auth.
		ajaxParams.put("client_id", Variable.SINA_SUNSUMER_KEY);
		ajaxParams.put("client_secret", secret);
		ajaxParams.put("grant_type", "authorization_code");
		ajaxParams.put("code", code);
		ajaxParams.put("redirect_uri", Variable.SINA_REDIRECT_URL);
		FinalHttp http = new FinalHttp();
		http.post("https://open.weibo.cn/oauth2/access_token", ajaxParams, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t, String url) {
				Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(t);
				SharedPreferences.Editor edit = pres.edit();
				edit.putString("token", mAccessToken.getToken());
				// The expiry is saved as a string and read back through ConvertUtils.toLong in
				// isSessionValid, with "0" as the default.
				edit.putString("expirestime", "" + mAccessToken.getExpiresTime());
				edit.putString("uid", mAccessToken.getUid());
				edit.commit();
				// With isgetUserInfo set, onComplete waits until the profile request succeeds;
				// otherwise authorization ends here.
				if (isgetUserInfo) {
					getUserInfo();
				} else {
					authListener.onComplete();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				authListener.onFail();
			}
		});
	}

	@Override
	protected void getUserInfo() {
		// The URL is built from the uid and token saved by fetchTokenAsync, so it only works after
		// a successful token exchange.
		String url = "https://api.weibo.com/2/users/show.json?uid=" + pres.getString("uid", "")
				+ "&access_token=" + pres.getString("token", "");
		FinalHttp http = new FinalHttp();
		AjaxCallBack<String> callback = new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String data, String url) {
				// A finished or absent activity discards the reply without calling any listener
				// method.
				if(mActivity == null || mActivity.isFinishing()){
					return;
				}
				try {
					if (!TextUtils.isEmpty(data)) {
						// Saving the profile JSON here is what lets getuserData, and through it
						// AuthUtils.getLoginUserInfo, return a user later.
						pres.edit().putString("data", data).commit();
						if (authListener != null) {
							authListener.onComplete();
						}
					} else {
						showToast("授权失败");
						authListener.onFail();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				showToast("授权失败");
				authListener.onFail();
			}
		};
		http.get(url, callback);
	}

	@Override
	public String getuserData() {
		return pres.getString("data", "");
	}

	@Override
	public void send(final String content, final String lat, final String lon, Bitmap bm, final String picPath) {
		if (shareListener != null) {
			// startShare runs on the caller's thread, while shareSuccess and shareFail run on the
			// new background thread. Listeners that update views therefore have to move that work
			// back to the main thread.
			shareListener.startShare();
		}
		new Thread() {
			String url = "https://upload.api.weibo.com/2/statuses/upload.json?";
			HttpPost httpPost = new HttpPost(url);

			MultipartEntity multipartEntity;
			List<NameValuePair> parameters;
			String serverResponse = "";
			public HttpClient httpClient;

			@Override
			public void run() {
				try {
					httpClient = new DefaultHttpClient();
					HttpContext context = new BasicHttpContext();
					HttpResponse hResponse = null;
					// A picture path that is non-empty and not the literal text "null" selects a
					// multipart upload with the file as pic. Otherwise a form-encoded, text-only
					// post goes to the update endpoint. Both carry source, status, lat, long and
					// access_token.
					if (!TextUtils.isEmpty(picPath) && !"null".equals(picPath)) {
						multipartEntity = new MultipartEntity();
						multipartEntity.addPart("pic", new FileBody(new File(picPath)));
						httpPost = new HttpPost(url);
						multipartEntity.addPart("source", new StringBody(Variable.SINA_SUNSUMER_KEY));
						multipartEntity.addPart("status", new StringBody(Util.enCodeUtf8(content)));
						multipartEntity.addPart("lat", new StringBody(lat));
						multipartEntity.addPart("long", new StringBody(lon));
						multipartEntity.addPart("access_token", new StringBody(pres.getString("token", "")));
						httpPost.setEntity(multipartEntity);
						hResponse = httpClient.execute(httpPost, context);
					} else {
						url = "https://upload.api.weibo.com/2/statuses/update.json?";
						httpPost = new HttpPost(url);
						parameters = new ArrayList<NameValuePair>();
						parameters.add(new BasicNameValuePair("source", Variable.SINA_SUNSUMER_KEY));
						parameters.add(new BasicNameValuePair("status", Util.enCodeUtf8(content)));
						parameters.add(new BasicNameValuePair("lat", lat));
						parameters.add(new BasicNameValuePair("long", lon));
						parameters.add(new BasicNameValuePair("access_token", pres.getString("token", "")));
						UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(parameters);
						httpPost.setEntity(formEntity);
						hResponse = httpClient.execute(httpPost, context);
					}
					serverResponse =EntityUtils.toString(hResponse.getEntity());
					// Success is judged only by the body text: a body containing "error" counts as
					// failure, and an empty body counts as success.
					if (!TextUtils.isEmpty(serverResponse) && serverResponse.contains("error")) {
						if (shareListener != null) {
							shareListener.shareFail();
						}
					} else {
						if (shareListener != null) {
							shareListener.shareSuccess();
						}
					}
					httpClient.getConnectionManager().shutdown();
				} catch (Exception e) {
					if (shareListener != null) {
						shareListener.shareFail();
					}
				}
			}
		}.start();
	}

	@Override
	public boolean isSessionValid() {
		// The SDK token object decides validity from the stored token and expiry; a missing expiry
		// is read as 0.
		Oauth2AccessToken mTokenKeeper = new Oauth2AccessToken();
		mTokenKeeper.setToken(pres.getString("token", ""));
		mTokenKeeper.setExpiresTime(ConvertUtils.toLong(pres.getString("expirestime", "0")));
		return mTokenKeeper.isSessionValid();
	}

	@Override
	public boolean byThirdApp() {
		return false;
	}
}
