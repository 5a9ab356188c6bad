/*
 * Decides whether a server response string is usable; when it is not, it shows the reason as a
 * toast and returns false. isValidData handles responses that signal failure with "error" and
 * "msg" keys and shows them through CustomToast. The Hoge methods handle "ErrorText" and
 * "ErrorCode" through the platform Toast, and getHogeValidData returns the message instead of
 * showing it.
 */
package com.zenbefen.android.factory.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.widget.CustomToast;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidateHelper {

	public static final String ValidateHelperTag = "ValidateHelper";

	/**
	 * 验证数据的有效性
	 * 
	 * @param activity
	 * @param data
	 * @return 有效-true
	 */
	public static boolean isValidData(Activity activity, String data) {
		// Rejects a missing or finishing activity, null data and, after trimming, the texts null,
		// "", "\"\"" and "[]", all without a toast. Text containing "error" that parses as an
		// object shows msg, else error, else a fixed fallback, and returns false; text that does
		// not parse counts as valid. E.g. {"error":"x","msg":""} shows "x".
		if (activity == null || activity.isFinishing())
			return false;
		if (data == null) {
			return false;
		} else {
			try {
				data = (data + "").trim();
			} catch (Exception e) {
			}
			if ("null".equals(data) || "".equals(data) || "\"\"".equals(data) || "[]".equals(data))
				return false;
		}
		if (data.contains("error")) {
			try {
				JSONObject obj = new JSONObject(data);
				String error = JsonUtil.parseJsonBykey(obj, "error");
				String msg = JsonUtil.parseJsonBykey(obj, "msg");
				LogUtil.log(ValidateHelperTag, error);
				LogUtil.log(ValidateHelperTag, msg);
				if (TextUtils.isEmpty(msg)) {
					if (TextUtils.isEmpty(error)) {
						CustomToast.showToast(activity, "未知异常");
					} else {
						CustomToast.showToast(activity, error);
					}
				} else {
					CustomToast.showToast(activity, msg);
				}
				return false;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	public static boolean isValidData(Activity activity, String data, String errorMSG) {
		// Unlike the two-argument form, this one requires a non-null activity and treats "[]" as
		// valid. errorMSG replaces the fixed fallback text.
		if (activity.isFinishing()) {
			return false;
		} else if (data == null) {
			return false;
		}
		try {
			data = (data + "").trim();
		} catch (Exception e) {
		}
		if ("null".equals(data) || "".equals(data) || "\"\"".equals(data))
			return false;
		if (data.contains("error")) {
			try {
				JSONObject obj = new JSONObject(data);
				String error = JsonUtil.parseJsonBykey(obj, "error");
				String msg = JsonUtil.parseJsonBykey(obj, "msg");
				LogUtil.log(ValidateHelperTag, error);
				LogUtil.log(ValidateHelperTag, msg);
				if (TextUtils.isEmpty(msg)) {
					if (TextUtils.isEmpty(error)) {
						CustomToast.showToast(activity, errorMSG);
					} else {
						CustomToast.showToast(activity, error);
					}
				} else {
					CustomToast.showToast(activity, msg);
				}
				return false;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	public static void showFailureError(Activity activity, String msg) {
		// A msg of "null" in any letter case shows nothing. With no connection the connection
		// error is shown whatever msg holds; when connected, an empty msg falls back to the same
		// string.
		if (activity == null || activity.isFinishing() || "null".equalsIgnoreCase(msg))
			return;
		if (!Util.isConnected()) {
			CustomToast.showToast(activity, R.string.error_connection);
		} else {
			if (TextUtils.isEmpty(msg)) {
				CustomToast.showToast(activity, R.string.error_connection);
			} else {
				CustomToast.showToast(activity, msg);
			}
		}
	}

	/**
	 * Hoge系列验证数据方法，错误时数据包含ErrorCode/ErrorText
	 * 
	 * @param c
	 * @param data
	 * @param error
	 * @return 有效-true
	 */
	public static boolean isHogeValidData(Context c, String data, String error) {
		// Empty placeholders toast error and return false. Text naming ErrorText or ErrorCode that
		// parses as an object toasts ErrorText, else ErrorCode, else error, skipping values equal
		// to "null". E.g. {"ErrorText":"null","ErrorCode":"E1"} toasts "E1". NO_ACCESS_TOKEN in
		// any case becomes a re-login prompt. Unparsable text counts as valid.
		if (c == null)
			return false;
		boolean result = true;
		if (TextUtils.isEmpty(data) || data.equals("[]") || data.equals("\"\"")
				|| data.equalsIgnoreCase("null")) {
			Toast.makeText(c, error, Toast.LENGTH_SHORT).show();
			result = false;
		} else {// 容错机制，有可能返回错误时，还包含数据
			if (data.contains("ErrorText") || data.contains("ErrorCode")) {
				try {
					JSONObject obj = new JSONObject(data);
					if (obj != null) {
						String eText = JsonUtil.parseJsonBykey(obj, "ErrorText");
						String eCode = JsonUtil.parseJsonBykey(obj, "ErrorCode");
						if (TextUtils.isEmpty(eText) || TextUtils.equals(eText, "null")) {// 优先显示ErrorText
							if (!TextUtils.isEmpty(eCode)&&!TextUtils.equals(eCode, "null")) {
								error = eCode;
							}
						}else {
							error = eText;
						}
					}
					if (error.equalsIgnoreCase("NO_ACCESS_TOKEN")) {
						error = "请重新登录";
					}
					Toast.makeText(c, error, Toast.LENGTH_SHORT).show();
					return false;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			result = true;
		}
		return result;
	}

	public static boolean isHogeValidData(Context c, String data) {
		String error = "数据异常，请稍后重试";
		if (c ==null) {
			return false;
		}
		return isHogeValidData(c, data, error);
	}
	
	
	/**
	 * Returns null for a null context, an empty placeholder, or an error object with neither a
	 * usable ErrorText nor ErrorCode. It returns the error text when one is found and "success"
	 * otherwise, including when the text does not parse. Nothing is shown.
	 */
	public static String getHogeValidData(Context c, String data) {
		if (c ==null) {
			return null;
		}
		String result = "success";
		if (TextUtils.isEmpty(data) || data.equals("[]") || data.equals("\"\"")
				|| data.equalsIgnoreCase("null")) {
			return null;
		} else {// 容错机制，有可能返回错误时，还包含数据
			if (data.contains("ErrorText") || data.contains("ErrorCode")) {
				try {
					JSONObject obj = new JSONObject(data);
					if (obj != null) {
						String eText = JsonUtil.parseJsonBykey(obj, "ErrorText");
						String eCode = JsonUtil.parseJsonBykey(obj, "ErrorCode");
						if (TextUtils.isEmpty(eText) || TextUtils.equals(eText, "null")) {// 优先显示ErrorText
							if (!TextUtils.isEmpty(eCode)&&!TextUtils.equals(eCode, "null")) {
								result = eCode;
							}else {
								return null;
							}
						}else {
							result = eText;
						}
					}else{
						return null;
					}
					return result;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
}
