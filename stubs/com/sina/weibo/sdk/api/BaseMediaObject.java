// Stand-in for the Sina Weibo SDK's BaseMediaObject: a piece of content of a Weibo message.
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {
}
