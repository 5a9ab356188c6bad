/*
 * Parses a JSON profile string in the constructor and picks out a nickname and avatar URL by type.
 * For "sina_weibo" it reads name and avatar_large at the top level; for "tencent_weibo" it reads
 * nick and head inside data and appends "/180" to head. Other types leave both null, and a parse
 * exception is printed and swallowed.
 */
package com.zenbefen.android.factory.bean;

import com.zenbefen.android.factory.util.BaseJsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private JSONObject object;
	private String infoData;
	private String type;
	private String nickName;
	private String avatarUrl;

	public UserInfo(String infoData, String type) {
		this.infoData = infoData;
		this.type = type;
		try {
			object = new JSONObject(infoData);
			if ("sina_weibo".equals(type)) {
				parseBySina();
			} else if ("tencent_weibo".equals(type)) {
				parseByTencent();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void parseBySina() throws Exception {
		nickName = BaseJsonUtil.parseJsonBykey(object, "name");
		avatarUrl = BaseJsonUtil.parseJsonBykey(object, "avatar_large");
	}

	private void parseByTencent() {

		try {
			object = object.getJSONObject("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		nickName = BaseJsonUtil.parseJsonBykey(object, "nick");
		avatarUrl = BaseJsonUtil.parseJsonBykey(object, "head") + "/180";
	}

	public String getNickName() {
		return nickName;
	}
	public String getAvatarUrl() {
		return avatarUrl;
	}

	/**
	 * After a tencent_weibo parse that found data, object is that nested object, so keys are
	 * looked up there rather than at the top level.
	 */
	public String getValue(String key) {
		return BaseJsonUtil.parseJsonBykey(object, key);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
