/*
 * Converts a JSON array of sign-up items into SignUpBean objects, copying string fields one by
 * one. Each item's image URL is built from its indexpic object or, if indexpic is empty, from the
 * item's own host, dir, filepath and filename fields. The local parseJsonBykey returns "" for a
 * null object, a missing key or a read error, but getRegisterData reads through BaseJsonUtil
 * instead.
 */
package com.zenbefen.android.factory.util;

import com.zenbefen.android.factory.bean.SignUpBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpJsonUtil {

	/**
	 * 根据key值获得字符串
	 * 
	 * @param str
	 * @param key
	 * @return
	 */
	public static String parseJsonBykey(JSONObject str, String key) {
		String strs = "";
		if (str != null && str.has(key)) {
			try {
				strs = str.getString(key);
			} catch (JSONException e) {
			}
		}
		return strs;
	}

	public static List<SignUpBean> getRegisterData(String result) {
		// Any failure outside the image block clears the list, so callers get either every item or
		// none.
		List<SignUpBean> arrays = new ArrayList<>();
		try {
			JSONArray array = new JSONArray(result);
			JSONObject obj;
			for (int i = 0, len = array.length(); i < len; i++) {
				obj = array.getJSONObject(i);
				SignUpBean bean = new SignUpBean();
				bean.setId(BaseJsonUtil.parseJsonBykey(obj, "id"));
				bean.setTitle(BaseJsonUtil.parseJsonBykey(obj, "title"));
				bean.setBrief(BaseJsonUtil.parseJsonBykey(obj, "brief"));
				bean.setStatus(BaseJsonUtil.parseJsonBykey(obj, "status"));
				bean.setIs_login(BaseJsonUtil.parseJsonBykey(obj, "is_login"));
				bean.setIs_verifycode(BaseJsonUtil.parseJsonBykey(obj, "is_verifycode"));
				bean.setIs_credit(BaseJsonUtil.parseJsonBykey(obj, "is_credit"));
				bean.setUrl(BaseJsonUtil.parseJsonBykey(obj, "url"));
				bean.setProcess(BaseJsonUtil.parseJsonBykey(obj, "process"));
				bean.setProcess_status(BaseJsonUtil.parseJsonBykey(obj, "process_status"));
				bean.setPrize(BaseJsonUtil.parseJsonBykey(obj, "prize"));
				try {
					StringBuilder sb = new StringBuilder();
					// A non-empty indexpic is read as an object; if it is a plain string,
					// getJSONObject throws, the catch leaves indexpic unset, and the bean is still
					// added.
					if (!Util.isEmpty(BaseJsonUtil.parseJsonBykey(obj, "indexpic"))) {
						JSONObject imgObj = obj.getJSONObject("indexpic");
						sb.append(BaseJsonUtil.parseJsonBykey(imgObj, "host"))
								.append(BaseJsonUtil.parseJsonBykey(imgObj, "dir"))
								.append(BaseJsonUtil.parseJsonBykey(imgObj, "filepath"))
								.append(BaseJsonUtil.parseJsonBykey(imgObj, "filename"));
						bean.setIndexpic(sb.toString());
					} else {
						// Without indexpic, the URL pieces come from the item itself and join to
						// "" if none of them are present.
						sb.append(BaseJsonUtil.parseJsonBykey(obj, "host"))
								.append(BaseJsonUtil.parseJsonBykey(obj, "dir"))
								.append(BaseJsonUtil.parseJsonBykey(obj, "filepath"))
								.append(BaseJsonUtil.parseJsonBykey(obj, "filename"));
						bean.setIndexpic(sb.toString());

					}
				} catch (Exception e) {

				}

				arrays.add(bean);
			}
		} catch (Exception e) {
			arrays.clear();
		}
		return arrays;

	}

}
