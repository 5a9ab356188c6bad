// Stand-in for the Tencent Weibo SDK's HttpCallback: receives the result of a WeiboAPI call.
package com.tencent.weibo.sdk.android.network;

public interface HttpCallback {
	void onResult(Object result);
}
