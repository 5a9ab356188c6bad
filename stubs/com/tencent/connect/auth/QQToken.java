// Stand-in for the QQ SDK's QQToken: the app's QQ sign-in state (never signed in here).
package com.tencent.connect.auth;

public class QQToken {
	QQToken() {
	}
}
