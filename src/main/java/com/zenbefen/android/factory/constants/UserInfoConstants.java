/*
 * Keys for user account settings, each a path under the userInfo prefix that
 * ApiConstants.USER_INFO holds, e.g. userInfo/m_login. Most m_ values name account actions such as
 * register, bind, send code and update; the rest name rules, pages or URLs.
 */
package com.zenbefen.android.factory.constants;

public class UserInfoConstants {
	
	//登录注册用到的
	public static final String m_login = "userInfo/m_login";
	/**
	 * about_credits_rules and about_members_rules both end in _rules but are separate keys.
	 */
	public static final String about_credits_rules = "userInfo/about_credits_rules";
	public static final String about_members_rules = "userInfo/about_members_rules";
	public static final String rmenu = "userInfo/rmenu";
	public static final String show_qrcode_need_login = "userInfo/show_qrcode_need_login";
	public static final String m_register = "userInfo/m_register";
	public static final String app_user = "userInfo/app_user";
	public static final String m_membersign = "userInfo/m_membersign";
	public static final String m_update_baseinfo = "userInfo/m_update_baseinfo";
	public static final String m_update_name = "userInfo/m_update_name";
	public static final String m_update_email = "userInfo/m_update_email";
	public static final String m_update_pass = "userInfo/m_update_pass";
	/**
	 * showUserInfo here is userInfo/showUserInfo, a different key from
	 * TemplateConstants.showUserInfo, whose value is the bare showUserInfo.
	 */
	public static final String showUserInfo = "userInfo/showUserInfo";
	public static final String m_mobile_rebind = "userInfo/m_mobile_rebind";
	/**
	 * m_mobile_rebind and m_mobile_rebind_retrieve are separate entries; the same _retrieve suffix
	 * also appears on m_sendcode.
	 */
	public static final String m_mobile_rebind_retrieve = "userInfo/m_mobile_rebind_retrieve";
	public static final String m_check_mobile_bind = "userInfo/m_check_mobile_bind";
	public static final String creditsshopurl = "userInfo/creditsshopurl";
	public static final String m_check_verifycode = "userInfo/m_check_verifycode";
	/**
	 * m_sendcode and m_sendcode_retrieve differ only by suffix, so each caller must pick the
	 * matching one.
	 */
	public static final String m_sendcode = "userInfo/m_sendcode";
	public static final String m_sendcode_retrieve = "userInfo/m_sendcode_retrieve";
	/**
	 * The four m_myData keys cover delete, show, create and update as separate entries.
	 */
	public static final String m_myDataDelete = "userInfo/m_myDataDelete";
	public static final String m_myDataShow = "userInfo/m_myDataShow";
	public static final String m_myDataCreate = "userInfo/m_myDataCreate";
	public static final String m_myDataUpdate = "userInfo/m_myDataUpdate";
	public static final String m_plant = "userInfo/m_plant";
	public static final String jifencenter_bg = "userInfo/jifencenter_bg";
	public static final String system_message = "userInfo/system_message";
	public static final String m_update_avatar = "userInfo/m_update_avatar";
	/**
	 * m_reset_password and m_update_pass are distinct keys, as are m_reset_mobile and
	 * m_mobile_rebind.
	 */
	public static final String m_reset_password = "userInfo/m_reset_password";
	public static final String m_credit_log = "userInfo/m_credit_log";
	public static final String m_member = "userInfo/m_member";
	public static final String m_reset_mobile = "userInfo/m_reset_mobile";
	/**
	 * m_member, m_member_credits and m_member_credit_rules_update are three separate entries
	 * despite the shared prefix.
	 */
	public static final String m_member_credits = "userInfo/m_member_credits";
	public static final String m_member_credit_rules_update = "userInfo/m_member_credit_rules_update";
	public static final String m_bind = "userInfo/m_bind";
	public static final String invite_url = "userInfo/invite_url";

}
