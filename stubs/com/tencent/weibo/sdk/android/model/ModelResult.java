// Stand-in for the Tencent Weibo SDK's ModelResult: the outcome of a WeiboAPI call.
package com.tencent.weibo.sdk.android.model;

public class ModelResult {
	private final boolean success;
	private final boolean expires;
	private final String errorMessage;

	public ModelResult(boolean success, boolean expires, String errorMessage) {
		this.success = success;
		this.expires = expires;
		this.errorMessage = errorMessage;
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean isExpires() {
		return expires;
	}

	public String getError_message() {
		return errorMessage;
	}
}
