/*
 * Shared Intent extra keys and small settings used across modules, grouped by comment into login,
 * location, module, sharing, comment, payment and tab-switch sections. Most values are plain
 * strings; the login module names start with a dot, and two ints hold a distance of 50 and a
 * default count of 20.
 */
package com.zenbefen.android.factory.constants;

//Intent跳转键名 - 尽量按照业务范围写在各自的Constants文件里，而不要写在这里
public class Constants {

	public static final String EXTRA = "extra";
	
	/**
	 * ID holds id, the same string as ModuleData.Id, so either constant names the same extra.
	 */
	public static final String ID = "id";

	public static final String SIGN = "sign";

	public static final String TEMPLATE = "template";

	public static final String MODULE_GO = "module_go";

	public static final String OUTLINK = "outLink";

	public static final String IS_REVEIVE_NOTIFY = "is_receive_notify";

	/**
	 * SINA_SCOPE is one comma-separated string with no spaces, built by compile-time
	 * concatenation; every piece but the last must end with its own comma, or two scope names run
	 * together.
	 */
	public static final String SINA_SCOPE =
							  "email,direct_messages_read,direct_messages_write,"
							+ "friendships_groups_read,friendships_groups_write,"
							+ "statuses_to_me_read,"
							+ "follow_app_official_microblog,"
							+ "invitation_write";
	
	/**
	 * API holds api, identical to ModuleData.API.
	 */
	public static final String API = "api";

	// 登录、修改密码、设置密码等模块
	public static final String	M_LOGIN            = ".login";
	/**
	 * Like M_LOGIN above, every M_ value starts with a dot and is lower case; a new entry should
	 * keep that form.
	 */
	public static final String	M_LOGIN_BY_PHONE   = ".loginbyphone"; 
	public static final String  M_CHECKTEL			= ".checkphone";
	public static final String  M_SET_PASSWORD		= ".setpwd";
	public static final String 	M_UCENTER				= ".ucenter"; //通过图片进行访问的个人中心
	public static final String 	M_MAIN					= ".main"; //主页
	public static final String 	M_CONFIRMTEL			= ".confirmtel"; //确认手机号
	
	public static final String LAT_KEY = "latitude";
	public static final String LNG_KEY = "longitude";
	
	public static final int LEFT_RIGHT_DISTANCE = 50;
	//与模块相关的字段，跳转模块的参数等
	public static final String MODULE_LIST = "module_list";
	/**
	 * TITLE and Share_TITLE both hold title, so in one Intent or Bundle, putting either replaces
	 * the other's value.
	 */
	public static final String TITLE = "title";

	public static final int DETAULT_COUNT = 20;
	//需要分享的内容适用的统一的分享的Intent键名
	public static final String Share_TITLE = "title";
	/**
	 * Share_CONTENT and COMMENT_CONTENT both hold content, so a single Intent cannot carry a share
	 * text and a comment text under separate keys.
	 */
	public static final String Share_CONTENT = "content";
	public static final String Share_CONTENT_URL = "content_url";
	public static final String Share_IMG_PATH = "pic_path";
	public static final String Share_IMG_URL = "pic_url";
	/**
	 * An image for sharing can be given under Share_IMG_PATH (pic_path) or Share_IMG_URL
	 * (pic_url), which are distinct keys.
	 */
	public static final String Share_MODULE = "module";
	
	//此处应用开发AppID
	public static final String COMMENT_APP_ID = "app_uniqueid";
	//此处模块开发者的AppID
	public static final String COMMENT_MOD_ID = "mod_uniqueid";
	//此处内容ID，详情页ID
	public static final String COMMENT_CONTENT_ID = "content_id";
	public static final String COMMENT_CID = "cid";
	public static final String COMMENT_CMID = "cmid";
	//此处为栏目ID
	public static final String COMMENT_COLUMN_ID = "column_id";
	//此处为标题
	public static final String COMMENT_TITLE = "content_title";
	//帖子ID，注意：新增评论时这个字段必须带回。
	public static final String COMMENT_CONTENTID = "contentid";
	//评论内容
	public static final String COMMENT_CONTENT = "content";

	//支付模块  Intent键名
	public static final String Pay_SuccessUrl = "successUrl";
	/**
	 * With Pay_SuccessUrl, these give the three payment outcome URLs: success, error and cancel.
	 */
	public static final String Pay_ErrorUrl = "errorUrl";
	public static final String Pay_CancleUrl = "cancelUrl";

	//三角地模块 Intent 键名
	public static final String CONTENT_FROMID = "content_fromid";

	//tab切换标志
	public static final String SwitchTab_Brocast = "com.zenbefen.android.app.gotoChild";
}
