// Stand-in for the Tencent Weibo SDK's AccountModel: the account a WeiboAPI acts for (its access token).
package com.tencent.weibo.sdk.android.model;

public class AccountModel {
	private final String accessToken;

	public AccountModel() {
		this(null);
	}

	public AccountModel(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
