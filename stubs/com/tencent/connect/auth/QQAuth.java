// Stand-in for the QQ SDK's QQAuth: no QQ sign-in can happen here, so there is never a valid session.
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {
	private final QQToken token = new QQToken();

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth();
	}

	public QQToken getQQToken() {
		return token;
	}

	/**
	 * Always false; the SDK checks its token.
	 */
	public boolean isSessionValid() {
		return false;
	}

	public void logout(Context context) {
	}
}
