// Stand-in for the Sina Weibo SDK's Oauth2AccessToken: an access token, its uid and expiry time
// (ms), read from an OAuth2 answer (JSON text or Bundle with access_token, expires_in in seconds, uid).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONObject;

public class Oauth2AccessToken {
	private String token = "";
	private String uid = "";
	private long expiresTime;

	public static Oauth2AccessToken parseAccessToken(String json) {
		Oauth2AccessToken t = new Oauth2AccessToken();
		try {
			JSONObject obj = new JSONObject(json);
			t.set(obj.optString("access_token"), obj.optString("expires_in"), obj.optString("uid"));
		} catch (Exception e) {
		}
		return t;
	}

	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken t = new Oauth2AccessToken();
		if (values != null) {
			t.set(values.getString("access_token"), values.getString("expires_in"), values.getString("uid"));
		}
		return t;
	}

	private void set(String token, String expiresIn, String uid) {
		this.token = token == null ? "" : token;
		this.uid = uid == null ? "" : uid;
		if (!TextUtils.isEmpty(expiresIn)) {
			expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		}
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && expiresTime != 0 && System.currentTimeMillis() < expiresTime;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUid() {
		return uid;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}
}
