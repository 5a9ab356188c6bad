// Stand-in for the Sina Weibo SDK's WeiboMessage: a message with one piece of content.
package com.sina.weibo.sdk.api;

public class WeiboMessage {
	public BaseMediaObject mediaObject;
}
