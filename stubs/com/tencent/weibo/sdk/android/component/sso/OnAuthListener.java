// Stand-in for the Tencent Weibo SDK's OnAuthListener: receives the outcome of a sign-in.
package com.tencent.weibo.sdk.android.component.sso;

public interface OnAuthListener {
	void onWeiboVersionMisMatch();

	void onWeiBoNotInstalled();

	void onAuthPassed(String name, WeiboToken token);

	void onAuthFail(int result, String err);
}
