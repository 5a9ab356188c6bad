/*
 * Turns JSON arrays from the on-demand side into list beans and detail beans. Each element's plain
 * fields are copied by key, and image or media addresses are built by joining host, dir, filepath
 * and filename. Optional parts are parsed in their own try blocks, so a missing one leaves only
 * those fields unset. Both methods return an empty list rather than a partial one when a failure
 * escapes those blocks.
 */
package com.zenbefen.android.factory.parse;

import com.zenbefen.android.factory.bean.VodBean;
import com.zenbefen.android.factory.bean.VodDetailBean;
import com.zenbefen.android.factory.util.JsonUtil;
import com.zenbefen.android.factory.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VodJsonParse {
	/**
	 * Input is a JSON array. The icon comes from icon.icon_1.default and is left unset if any of
	 * those levels is missing.
	 */
	public static ArrayList<VodBean> getVodList(String jsonData){
		ArrayList<VodBean> data=new ArrayList<VodBean>();
		try {
            JSONArray _data=new JSONArray(jsonData);
            for(int i=0,len=_data.length();i<len;i++){
            	JSONObject _obj=_data.getJSONObject(i);
				VodBean bean=new VodBean();
				bean.setId(JsonUtil.parseJsonBykey(_obj, "id"));
				bean.setName(JsonUtil.parseJsonBykey(_obj, "name"));
				bean.setOutlink(JsonUtil.parseJsonBykey(_obj, "outlink"));
				bean.setContent_update_time(JsonUtil.parseJsonBykey(_obj, "content_update_time"));
				bean.setKeywords(JsonUtil.parseJsonBykey(_obj, "keywords"));
				bean.setIs_audio(JsonUtil.parseJsonBykey(_obj, "is_audio"));
				try {
					JSONObject icon_obj=_obj.getJSONObject("icon");
					JSONObject default_obj=icon_obj.getJSONObject("icon_1").getJSONObject("default");
					bean.setIcon(JsonUtil.parseJsonBykey(default_obj, "host")
							+ JsonUtil.parseJsonBykey(default_obj, "dir")
							+ JsonUtil.parseJsonBykey(default_obj, "filepath")
							+ JsonUtil.parseJsonBykey(default_obj, "filename"));
				} catch (Exception e) {
				}
				data.add(bean);
            }
		} catch (Exception e) {
			data.clear();
		}
		return data;
	}
	
	public static ArrayList<VodDetailBean> getVodDetailList(String jsonData){
		ArrayList<VodDetailBean> data=new ArrayList<VodDetailBean>();
		try {
			JSONArray _data=new JSONArray(jsonData);
			for (int i = 0,len=_data.length(); i < len; i++) {
				JSONObject obj=_data.getJSONObject(i);
				VodDetailBean bean=new VodDetailBean();
				bean.setId(JsonUtil.parseJsonBykey(obj, "id"));
				bean.setColumn_id(JsonUtil.parseJsonBykey(obj, "column_id"));
				bean.setContent_fromid(JsonUtil.parseJsonBykey(obj, "content_fromid"));
				bean.setTitle(JsonUtil.parseJsonBykey(obj, "title"));
				bean.setName(JsonUtil.parseJsonBykey(obj, "name"));
				bean.setModule_id(JsonUtil.parseJsonBykey(obj, "module_id"));
				try {
					// Both dates are the first ten characters of publish_time. A shorter value
					// throws and is logged, and both stay unset because the first call fails
					// before the second runs.
					bean.setPublish_time(JsonUtil.parseJsonBykey(obj, "publish_time").substring(0, 10));
					bean.setUpdate_time(JsonUtil.parseJsonBykey(obj, "publish_time").substring(0, 10));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				bean.setContent_url(JsonUtil.parseJsonBykey(obj, "content_url"));
				bean.setOutlink(JsonUtil.parseJsonBykey(obj, "outlink"));
				bean.setShare_num(JsonUtil.parseJsonBykey(obj, "share_num"));
				bean.setClick_num(JsonUtil.parseJsonBykey(obj, "click_num"));
				bean.setComment_num(JsonUtil.parseJsonBykey(obj, "comment_num"));
				try {
					JSONObject video_obj=obj.getJSONObject("video");
					// A "/" is inserted after dir here, unlike the other addresses: "h/" + "d" +
					// "/" + "p/" + "f.mp4" gives "h/d/p/f.mp4".
					bean.setVideo(JsonUtil.parseJsonBykey(video_obj, "host")
							+ JsonUtil.parseJsonBykey(video_obj, "dir")+"/"
							+ JsonUtil.parseJsonBykey(video_obj, "filepath")
							+ JsonUtil.parseJsonBykey(video_obj, "filename"));
					bean.setIs_audio(JsonUtil.parseJsonBykey(video_obj, "is_audio"));
					bean.setDuration(JsonUtil.parseJsonBykey(video_obj, "duration"));
					try {
						String video_size = JsonUtil.parseJsonBykey(video_obj,
								"aspect");
						// "16:9" gives 16 by 9, and a part at or below zero is replaced, so "0:9"
						// gives 4 by 9. A value with no colon throws on aspect[1] and the catch
						// resets both, so "16" ends as 4:3. The ratio is only set when a video
						// object exists.
						String aspect[] = video_size.split(":");
						if (Integer.parseInt(aspect[0]) <= 0) {
							bean.setRatioWidth(4);
						} else {
							bean.setRatioWidth(Integer.parseInt(aspect[0]));
						}
						if (Integer.parseInt(aspect[1]) <= 0) {
							bean.setRatioHeight(3);
						} else {
							bean.setRatioHeight(Integer.parseInt(aspect[1]));
						}
					} catch (Exception e) {
						// fall back to 4:3 when the aspect is missing or malformed
						bean.setRatioWidth(4);
						bean.setRatioHeight(3);
					}
				} catch (Exception e) {
				}
				
				try {
					JSONObject logo_obj=obj.getJSONObject("logo");
					bean.setLogo(JsonUtil.parseJsonBykey(logo_obj, "host")
							+ JsonUtil.parseJsonBykey(logo_obj, "dir")
							+ JsonUtil.parseJsonBykey(logo_obj, "filepath")
							+ JsonUtil.parseJsonBykey(logo_obj, "filename"));
				} catch (Exception e) {
				}
				
				try {
					// indexpic is parsed before icon so that the icon fallback below can use it.
					JSONObject indexpic_obj=obj.getJSONObject("indexpic");
					bean.setIndexpic(JsonUtil.parseJsonBykey(indexpic_obj, "host")
							+ JsonUtil.parseJsonBykey(indexpic_obj, "dir")
							+ JsonUtil.parseJsonBykey(indexpic_obj, "filepath")
							+ JsonUtil.parseJsonBykey(indexpic_obj, "filename"));
				} catch (Exception e) {
				}
				
				try {
					JSONObject icon_obj=obj.getJSONObject("icon");
					JSONObject default_obj=icon_obj.getJSONObject("icon_1").getJSONObject("default");
					bean.setIcon(JsonUtil.parseJsonBykey(default_obj, "host")
							+ JsonUtil.parseJsonBykey(default_obj, "dir")
							+ JsonUtil.parseJsonBykey(default_obj, "filepath")
							+ JsonUtil.parseJsonBykey(default_obj, "filename"));
				} catch (Exception e) {
					// no icon given: use the index picture instead
					if (!Util.isEmpty(bean.getIndexpic())) {
						bean.setIcon(bean.getIndexpic());
					}
				}
				// The bean is added only after these two steps. If either throws, everything
				// gathered so far is cleared and the loop stops, so the result is empty.
				try {
					bean.setContent_update_time(JsonUtil.parseJsonBykey(obj, "content_update_time"));
					bean.setShareMap(JsonUtil.getShareMap(obj));
					data.add(bean);
				} catch (Exception e) {
					data.clear();
					break;
				}
				
			}
		} catch (Exception e) {
			data.clear();
		}
		return data;
	}
}
