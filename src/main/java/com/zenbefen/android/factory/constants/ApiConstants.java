/*
 * String keys that name configuration entries, most of them slash-separated paths such as
 * publish/detail_url. COMMENT_URL is the key that CommentCountProcessor passes to
 * ConfigureUtils.getUrl with api_map to build the comment count request.
 */
package com.zenbefen.android.factory.constants;

public class ApiConstants {

	//数据
	public static final String BASE_SET = "baseset";

	public static final String SYSTEM_SET = "systemset";

	public static final String PUBLISH_GETSLIDEINFO_URL = "publish/getSlideInfo_url";

	public static final String PUBLISH_CONTENT_URL = "publish/content_url";

	public static final String PUBLISH_DETAIL_URL = "publish/detail_url";

	public static final String PUBLISH_GETCONTENTBYID_URL  = "publish/getContentById_url";

	public static final String PUBLISH_RELATED_CONTENT_URL = "publish/related_content_url";

	public static final String PUBLISH_COLUMN_URL = "publish/column_url";

	public static final String COMMENT_URL = "comment/comment_url";

	public static final String ADD_COMMENT_URL = "comment/addComment_url";

	/**
	 * USER_INFO holds userInfo, the prefix that every UserInfoConstants key starts with.
	 */
	public static final String USER_INFO = "userInfo";

	public static final String AVOS_CHANNEL_NAME = "avos/android_channel_name";

	public static final String SHOW_PERCENT_COUNT = "show_percent_count";

	public static final String ANDROID_APP_ID = "android_appid";
	
	public static final String ANDROID_APP_KEY = "android_appkey";
	
	public static final String USERAGENT_USERNAME = "useragent_username";
	
}
