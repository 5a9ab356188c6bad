/*
 * Parses app-center JSON into beans. getLifeModuleList reads the top-level "module" array into
 * groups and passes each group's "modules" string to getModuleData, which builds the items of that
 * group. As a side effect, getModuleData stores each item's title in shared preferences under "m_"
 * plus its module id. A parse error at the top level of either method returns an empty list
 * instead of throwing.
 */
package com.zenbefen.android.factory.util;

import android.content.Context;
import android.text.TextUtils;

import com.zenbefen.android.factory.bean.LifeModuleBean;
import com.zenbefen.android.factory.bean.ModuleBean;
import com.zenbefen.android.factory.file.SharedPreferenceService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 应用中心Json解析类
 * 
 */
public class AppsModuleJsonUtil {

	/**
	 * 解析生活号应用首页列表数据
	 * 
	 * @param json
	 */
	public static ArrayList<LifeModuleBean> getLifeModuleList(String json, Context mContext) {
		ArrayList<LifeModuleBean> list = new ArrayList<LifeModuleBean>();
		try {
			JSONArray array = new JSONObject(json).getJSONArray("module");
			int num = array.length();
			for (int i = 0; i < num; i++) {
				JSONObject json1 = array.getJSONObject(i);
				LifeModuleBean bean = new LifeModuleBean();
				bean.setName(BaseJsonUtil.parseJsonBykey(json1, "name"));
				try {
					// A group whose "modules" key is missing is still added, with its modules left
					// unset.
					bean.setModules(getModuleData(json1.getString("modules"),mContext));
				} catch (Exception e1) {
				}
				list.add(bean);
			}
		} catch (Exception e) {
			// One malformed group discards every group parsed so far, so callers get either all
			// groups or none.
			list.clear();
		}
		return list;
	}
	
	
	
	/**
	 * 解析二级分类数据
	 * @param json
	 */
	public static List<ModuleBean> getModuleData(String json,Context mContext){
		SharedPreferenceService mSharedPreferenceService = SharedPreferenceService.getInstance(mContext);
		List<ModuleBean> list = new ArrayList<ModuleBean>();
		try {
			JSONArray array = new JSONArray(json);
			int num = array.length();
			for (int i = 0; i < num; i++) {
				JSONObject json1 = array.getJSONObject(i);
				ModuleBean bean = new ModuleBean();
				bean.setId(BaseJsonUtil.parseJsonBykey(json1, "id"));
				bean.setTitle(BaseJsonUtil.parseJsonBykey(json1, "name"));
				bean.setModule_id(BaseJsonUtil.parseJsonBykey(json1, "module_id"));
				bean.setType(BaseJsonUtil.parseJsonBykey(json1, "type"));
				bean.setOutlink(BaseJsonUtil.parseJsonBykey(json1, "url"));
				try {
					StringBuilder builder = new StringBuilder();
					// The icon URL is host, dir, filepath and filename joined with no separators
					// added. If "icon" is absent, icon and force stay unset but the item is still
					// kept.
					JSONObject icon1 = json1.getJSONObject("icon");
					bean.setForce(BaseJsonUtil.parseJsonBykey(icon1, "force"));
					builder.append(BaseJsonUtil.parseJsonBykey(icon1, "host"))
							.append(BaseJsonUtil.parseJsonBykey(icon1, "dir"))
							.append(BaseJsonUtil.parseJsonBykey(icon1, "filepath"))
							.append(BaseJsonUtil.parseJsonBykey(icon1, "filename"));
					bean.setIcon(builder.toString());
				} catch (Exception e) {
				}
				list.add(bean);
				// Items without a module id or name are listed but not cached. A repeated module
				// id overwrites the earlier title.
				if (!TextUtils.isEmpty(bean.getModule_id()) && !TextUtils.isEmpty(bean.getTitle())) {
					mSharedPreferenceService.put("m_"+bean.getModule_id(), bean.getTitle());
				}
			}
			
		} catch (Exception e) {
			// Preference writes already made for earlier items are not undone when the list is
			// cleared.
			list.clear();
		}
		return list;
	}

}
