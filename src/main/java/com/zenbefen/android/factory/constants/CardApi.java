/*
 * Two keys for card-style content: card, and moreLink in camel case.
 */
package com.zenbefen.android.factory.constants;

public class CardApi {

	//分类标签类型
	public static final String CARD = "card";

	public static final String MORELINK = "moreLink";
	
}
