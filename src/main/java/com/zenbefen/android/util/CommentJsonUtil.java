/*
 * Turns a JSON array string of score entries into ScoreBean objects, copying id, copywriting,
 * copywriting_credit and state from each element in order.
 */
package com.zenbefen.android.util;

import com.zenbefen.android.bean.ScoreBean;
import com.zenbefen.android.factory.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentJsonUtil {

	public static List<ScoreBean> getScore(String data) {

		List<ScoreBean> beans = new ArrayList<ScoreBean>();
		try {
			JSONArray array = new JSONArray(data);
			int size = array.length();
			for (int i = 0; i < size; i++) {
				ScoreBean bean = new ScoreBean();
				JSONObject obj = array.getJSONObject(i);
				bean.setId(JsonUtil.parseJsonBykey(obj, "id"));
				bean.setCopywriting(JsonUtil.parseJsonBykey(obj, "copywriting"));
				bean.setCopywriting_credit(JsonUtil.parseJsonBykey(obj, "copywriting_credit"));
				bean.setState(JsonUtil.parseJsonBykey(obj, "state"));
				beans.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse failure discards the entries already built, so callers get either the full
			// list or an empty one, never null.
			beans.clear();
		}
		return beans;
	}

}
