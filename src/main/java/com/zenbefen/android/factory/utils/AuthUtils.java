/*
 * Remembers which third-party platform the user logged in with, in the com_app_u_info preferences
 * file. It rebuilds that user's info from the profile data the platform's share class has stored.
 */
package com.zenbefen.android.factory.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenbefen.android.factory.base.BaseApplication;
import com.zenbefen.android.factory.bean.UserInfo;

/**
 * 授权工具类 权用于获取第三方登录的用户信息
 * 
 */
public class AuthUtils {
	public final static String PLAT_SINA = "sina_weibo";
	public final static String PLAT_TENCENT_WEIBO = "tencent_weibo";
	private final String sName = "com_app_u_info";

	public UserInfo getLoginUserInfo(Activity activity) {
		try {
			SharedPreferences pres = BaseApplication.getInstance().getSharedPreferences(
					sName, Context.MODE_PRIVATE);
			String plat = pres.getString("plat", "");
			if (TextUtils.isEmpty(plat)) {
				return null;
			}
			IShare share = null;
			// Only the two platform constants are recognised. Any other stored value, an empty
			// profile string or an exception gives null.
			if (PLAT_SINA.equals(plat)) {
				share = new ShareSinaWeibo(activity);
			}
			else if (PLAT_TENCENT_WEIBO.equals(plat)) {
				share = new ShareTencentWeibo(activity);
			}
			if (share == null)
				return null;
			String info = share.getuserData();
			if (!TextUtils.isEmpty(info)) {
				return new UserInfo(info, plat);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 设置登录平台账号 如: PLAT_SINA
	 */
	public void setLoginPlat(String plat) {
		SharedPreferences pres = BaseApplication.getInstance().getSharedPreferences(
				sName, Context.MODE_PRIVATE);
		pres.edit().putString("plat", plat).commit();
	}

	public void logoff(UserInfo info) {
		logoff(info.getType());
	}

	/**
	 * The type argument is not consulted: the whole com_app_u_info file is cleared. That drops the
	 * stored platform, so getLoginUserInfo returns null afterwards.
	 */
	public void logoff(String type) {
		try {
			SharedPreferences pres = BaseApplication.getInstance()
					.getSharedPreferences(sName, Context.MODE_PRIVATE);
			pres.edit().clear().commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
