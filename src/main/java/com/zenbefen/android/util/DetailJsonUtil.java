/*
 * Parses news detail and photo gallery JSON into beans, and separately collects text found along a
 * key path into a shared static buffer. getNewsDetailContent and getPhotosBean each take a raw
 * JSON object string, read flat fields by key, then build image and video URLs by joining host,
 * dir, filepath and filename. The path walker keeps its result in one static string across calls,
 * so a caller resets it with initJsonString, runs parseJson, then reads getJsonString; concurrent
 * walks would share that buffer.
 */
package com.zenbefen.android.util;

import android.text.TextUtils;

import com.zenbefen.android.bean.NewsDetailBean;
import com.zenbefen.android.bean.PhotosBean;
import com.zenbefen.android.factory.bean.ImageData;
import com.zenbefen.android.factory.bean.NewsBean;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.JsonUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**   
 * @Description:资讯详情Json工具类*/
public class DetailJsonUtil {

	/**
	 * Accumulator for parseJson; it starts as null, so appending before initJsonString makes the
	 * text begin with "null".
	 */
	private static String jsonstr;
	
	public static String getJsonString() {
		return jsonstr;
	}
	
	public static void initJsonString() {
		jsonstr = "";
	}
	
	/**
	 * Follows keys from index onward. At the last key it appends that value; an object value
	 * descends one level, an array value descends into every element in order, and any other value
	 * is appended at once. For example keys {"a","b"} over {"a":[{"b":"x"},{"b":"y"}]} appends
	 * "xy".
	 */
	public static void parseJson(JSONObject obj, String[] keys, int index) throws JSONException {
		if (index < keys.length) {
			String key = keys[index];
			String jsonStr = JsonUtil.parseJsonBykey(obj, key);
			if (index == (keys.length - 1)) {
				jsonstr += jsonStr;
			} else if (isJsonObj(jsonStr)) {
				JSONObject jsonObj = obj.getJSONObject(key);
				if (jsonObj != null) {
					parseJson(jsonObj, keys, index + 1);
				}
			} else if (isJsonArr(jsonStr)) {
				JSONArray jsonArr = obj.getJSONArray(key);
				int l = jsonArr.length();
				for (int i = 0; i < l; i ++) {
					JSONObject jsonObj = jsonArr.getJSONObject(i);
					if (jsonObj != null) {
						parseJson(jsonObj, keys, index + 1);
					}
				}
			} else {
				jsonstr += jsonStr;
			}
		}
	}
	
	private static boolean isJsonObj(String json) {
		return (!TextUtils.isEmpty(json) && json.startsWith("{"));
	}
	
	private static boolean isJsonArr(String json) {
		return (!TextUtils.isEmpty(json) && json.startsWith("["));
	}
	
	/**
	 * Although declared to throw, every failure is caught and turned into a null return, so
	 * callers must check for null rather than catch.
	 */
	public static PhotosBean getPhotosBean(String data) throws Exception {
		PhotosBean bean = null;
		try {
			bean = new PhotosBean();

			JSONObject obj = new JSONObject(data);
			bean.setId(JsonUtil.parseJsonBykey(obj, "id"));
			bean.setChild_num(JsonUtil.parseJsonBykey(obj, "child_num"));
			bean.setComment_num(JsonUtil.parseJsonBykey(obj, "comment_num"));
			bean.setTitle(JsonUtil.parseJsonBykey(obj, "title"));
			bean.setBrief(JsonUtil.parseJsonBykey(obj, "brief"));
			bean.setBundle_id(JsonUtil.parseJsonBykey(obj, "bundle_id"));
			bean.setModule_id(JsonUtil.parseJsonBykey(obj, "module_id"));
			bean.setContent_id(JsonUtil.parseJsonBykey(obj, "content_id"));
			bean.setColumn_id(JsonUtil.parseJsonBykey(obj, "column_id"));
			bean.setContent_fromid(JsonUtil.parseJsonBykey(obj, "content_fromid"));
			
			bean.setImgs(new ArrayList<ImageData>());
			// An absent or empty tuji_pics leaves imgs as the empty list set just above.
			if (!Util.isEmpty(JsonUtil.parseJsonBykey(obj,"tuji_pics"))){
				JSONArray array = obj.getJSONArray("tuji_pics");
				int size = array.length();
				for(int i = 0; i < size; i++) {
					// Each element must hold a pic object; the URL is host, dir, filepath and
					// filename joined with no separators, while caption and title come from the
					// outer element.
					JSONObject  imgObj = array.getJSONObject(i).getJSONObject("pic");
					ImageData  imageData = new ImageData();
					imageData.url = JsonUtil.parseJsonBykey(imgObj, "host") + JsonUtil.parseJsonBykey(imgObj, "dir") +
							JsonUtil.parseJsonBykey(imgObj, "filepath") + JsonUtil.parseJsonBykey(imgObj, "filename");
					// Missing or non-numeric sizes become 0.
					imageData.width = ConvertUtils.toInt(JsonUtil.parseJsonBykey(imgObj, "imgwidth"), 0);
					imageData.height = ConvertUtils.toInt(JsonUtil.parseJsonBykey(imgObj, "imgheight"),0);
					imageData.content = JsonUtil.parseJsonBykey(array.getJSONObject(i), "brief");
					imageData.title = JsonUtil.parseJsonBykey(array.getJSONObject(i), "title");
					// Rewritten on every pass, so content_url ends with the id of the last picture
					// in the array.
					bean.setContent_url(JsonUtil.parseJsonBykey(obj,"content_url") + "#" + JsonUtil.parseJsonBykey(imgObj,"id"));
					bean.getImgs().add(imageData);
				}
			}

			if (!Util.isEmpty(JsonUtil.parseJsonBykey(obj,"childs_data"))){
				JSONArray array = obj.getJSONArray("childs_data");
				int size = array.length();
				for(int i = 0; i < size; i++) {
					JSONObject  imgObj =array.getJSONObject(i);
					ImageData imageData = new ImageData();
					imageData.url = JsonUtil.parseJsonBykey(imgObj, "host") + JsonUtil.parseJsonBykey(imgObj, "dir") +
							JsonUtil.parseJsonBykey(imgObj, "filepath") + JsonUtil.parseJsonBykey(imgObj, "filename");
				}
			}
			
			bean.setShareMap(JsonUtil.getShareMap(obj));
		} catch (Exception e) {
			e.printStackTrace();
			bean = null;
		}
		return bean;
	}
	
	public static NewsDetailBean getNewsDetailContent(String data) throws Exception {
		NewsDetailBean bean = new NewsDetailBean();
		// Newline characters are stripped from the raw text before parsing; a malformed top-level
		// object still throws to the caller.
		data = data.replaceAll("\n", "");
		JSONObject obj = new JSONObject(data);
		bean.setId(JsonUtil.parseJsonBykey(obj,"id"));
		bean.setTitle(JsonUtil.parseJsonBykey(obj,"title"));
		bean.setContent(JsonUtil.parseJsonBykey(obj,"content"));
		bean.setPublish_time(JsonUtil.parseJsonBykey(obj,"publish_time"));
		bean.setSource(JsonUtil.parseJsonBykey(obj,"source"));
		bean.setComm_num(JsonUtil.parseJsonBykey(obj,"comm_num"));
		bean.setContent_url(JsonUtil.parseJsonBykey(obj,"content_url"));
		bean.setColumn_name(JsonUtil.parseJsonBykey(obj,"column_name"));
		bean.setBrief(JsonUtil.parseJsonBykey(obj,"brief"));
		bean.setModule_id(JsonUtil.parseJsonBykey(obj,"module_id"));
		bean.setDuration(JsonUtil.parseJsonBykey(obj,"duration"));
		bean.setColumn_id(JsonUtil.parseJsonBykey(obj,"column_id"));
		bean.setContent_id(JsonUtil.parseJsonBykey(obj,"content_id"));
		bean.setBundle_id(JsonUtil.parseJsonBykey(obj,"bundle_id"));
		bean.setModule_id(JsonUtil.parseJsonBykey(obj,"module_id"));
		bean.setKeywords(JsonUtil.parseJsonBykey(obj,"keywords"));
		bean.setContent_fromid(JsonUtil.parseJsonBykey(obj,"content_fromid"));

		// indexpic, video and material are each optional: a missing or malformed block is skipped
		// and leaves those fields unset.
		try {
			JSONObject ipicObj = obj.getJSONObject("indexpic") ;
			bean.setIndexpic(JsonUtil.parseJsonBykey(ipicObj,"host")+ JsonUtil.parseJsonBykey(ipicObj,"dir")
					+JsonUtil.parseJsonBykey(ipicObj,"filepath")+ JsonUtil.parseJsonBykey(ipicObj,"filename"));
		}catch (Exception e) {}

		try {
			JSONObject vObj = obj.getJSONObject("video");
			// Unlike the other URLs, a slash is inserted between host and dir here.
			bean.setVideo_url(JsonUtil.parseJsonBykey(vObj,"host")+"/"+ JsonUtil.parseJsonBykey(vObj,"dir")+
					JsonUtil.parseJsonBykey(vObj,"filepath")+ JsonUtil.parseJsonBykey(vObj,"filename"));

			try{
				String aspect= JsonUtil.parseJsonBykey(vObj, "aspect");
				// An aspect such as "16:9" gives 16 by 9; a zero or negative side falls back to 4
				// or 3 alone, so "0:9" gives 4 by 9, and a missing or unreadable aspect gives 4 by
				// 3.
				String[] ratio=aspect.split(":");
				if(Integer.parseInt(ratio[0])<=0){
					bean.setRatio_width(4);
				}else{
					bean.setRatio_width(Integer.parseInt(ratio[0]));
				}
				if(Integer.parseInt(ratio[1])<=0){
					bean.setRatio_height(3);
				}else{
					bean.setRatio_height(Integer.parseInt(ratio[1]));
				}
			}catch (Exception e) {
				bean.setRatio_width(4);
				bean.setRatio_height(3);
			}
		}catch (Exception e) {}

		ArrayList<String> pics = new ArrayList<String>();
		try {
			JSONArray materialArr = obj.getJSONArray("material");
			if(null!= materialArr){
				int size = materialArr.length();
				for (int k = 0; k < size; k++) {
					JSONObject ma = materialArr.getJSONObject(k);
					JSONObject defaObj = ma.getJSONObject("pic");
					// Only material entries with an empty id contribute a picture.
					if(TextUtils.isEmpty(JsonUtil.parseJsonBykey(ma,"id"))){
						String icon = "";
						if (!JsonUtil.parseJsonBykey(defaObj, "is_outlink").equals("1")) {
							// Hosted images get a width segment after dir, so a Variable.WIDTH of
							// 720 inserts "720x/"; outlinked images, with is_outlink "1", keep the
							// plain path.
							icon = JsonUtil.parseJsonBykey(defaObj,"host") +
									JsonUtil.parseJsonBykey(defaObj,"dir") + Variable.WIDTH+"x/"+
									JsonUtil.parseJsonBykey(defaObj,"filepath") +
									JsonUtil.parseJsonBykey(defaObj,"filename");
						}else{
							icon = JsonUtil.parseJsonBykey(defaObj,"host") +
									JsonUtil.parseJsonBykey(defaObj,"dir") +
									JsonUtil.parseJsonBykey(defaObj,"filepath") +
									JsonUtil.parseJsonBykey(defaObj,"filename");
						}
						pics.add(icon);
					}
				}
			}
		}catch (Exception e) {}
		// material is always set, as an empty array when nothing qualified.
		String[] materal = new String[pics.size()];
		bean.setMaterial(pics.toArray(materal));

		bean.setContent_material_list(JsonUtil.parseJsonBykey(obj,"content_material_list"));

		ArrayList<NewsBean> specialList = new ArrayList<>();
		try{
			// specialData is assigned only after the whole loop, so a failure in any element
			// leaves it unset rather than partial; an entry without indexpic keeps an ImageData
			// with no URL.
			if (!Util.isEmpty(JsonUtil.parseJsonBykey(obj,"special_datas"))){
				JSONArray specialArr = obj.getJSONArray("special_datas");
				int sl = specialArr.length();
				for(int si = 0; si<sl; si++){
					JSONObject sobj = specialArr.getJSONObject(si);
					NewsBean newsBean = new NewsBean();
					newsBean.setId(JsonUtil.parseJsonBykey(sobj,"id"));
					newsBean.setOutlink(JsonUtil.parseJsonBykey(sobj,"link"));
					ImageData imgData = new ImageData();
					if (!Util.isEmpty(JsonUtil.parseJsonBykey(sobj,"indexpic"))){
						JSONObject picObj = sobj.getJSONObject("indexpic");
						imgData.url=JsonUtil.parseJsonBykey(picObj, "host") + JsonUtil.parseJsonBykey(picObj, "dir")
								+ JsonUtil.parseJsonBykey(picObj, "filepath") + JsonUtil.parseJsonBykey(picObj, "filename");
					}
					newsBean.setImg(imgData);
					specialList.add(newsBean);
				}
				bean.setSpecialData(specialList);
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		bean.setShareMap(JsonUtil.getShareMap(obj));

		return bean;
	}
	
}
