// Stand-in for the Sina Weibo SDK's SendMessageToWeiboRequest: asks to share a single-content message.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest extends BaseRequest {
	public WeiboMessage message;
}
