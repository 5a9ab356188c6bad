// Stand-in for the Sina Weibo SDK's WeiboShareException: an error of the share environment.
package com.sina.weibo.sdk.exception;

public class WeiboShareException extends WeiboException {
	public WeiboShareException(String message) {
		super(message);
	}
}
