/*
 * Turns a news feed JSON string into NewsBean objects, with image data built from split URL parts,
 * and marks which list items the local FinalDb already records as read. getNewsBeanList does all
 * the parsing and reads every field through parseJsonBykey, so a missing or unreadable field
 * becomes an empty string instead of an error. The feed is either an object with a "slide" array
 * and a "list" array, or a bare array that plays the role of the list. Only list items go through
 * the read-state lookup.
 */
package com.zenbefen.android.factory.util;

import android.text.TextUtils;

import com.zenbefen.android.factory.bean.DBReadedBean;
import com.zenbefen.android.factory.bean.ImageData;
import com.zenbefen.android.factory.bean.NewsBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusJsonUtil {

    /**
     * Returns the value as a string, or "" when obj is null, the key is absent or getString
     * throws. With org.json, nested objects and arrays come back as their JSON text, which is why
     * callers pass the result back into new JSONObject or new JSONArray.
     */
    public static String parseJsonBykey(JSONObject obj, String key) {
        String temp = "";
        if (obj != null && obj.has(key)) {
            try {
                temp = obj.getString(key);
            } catch (JSONException e) {
            }
        }
        return temp;
    }

	/**
	 * Never returns null. A null or malformed data string falls into the outer catch and yields
	 * whatever beans were added so far, possibly none. Slide beans come first in the result, then
	 * list beans in array order.
	 */
	public static ArrayList<NewsBean> getNewsBeanList(FinalDb fdb, String data) {
		ArrayList<NewsBean> list = new ArrayList<NewsBean>();
		try {

			JSONArray array = null;
			// A leading "{" selects the wrapped form. Anything else is parsed as a bare array, and
			// a string that is neither makes the JSONArray constructor throw into the outer catch.
			if (data.startsWith("{")) {
				JSONObject object = new JSONObject(data);
				// Slide parsing has its own catch, so a bad slide entry stops the remaining
				// slides, but the "list" array is still read below.
				try {
					JSONArray hotzhuanjiaArray = object.getJSONArray("slide");
					for (int i = 0, len = hotzhuanjiaArray.length(); i < len; i++) {
						NewsBean bean = new NewsBean();
						JSONObject objItem = hotzhuanjiaArray.getJSONObject(i);
						bean.setId(BusJsonUtil.parseJsonBykey(objItem, "id"));
                        bean.setTitle(parseJsonBykey(objItem, "title"));
                        bean.setBrief(parseJsonBykey(objItem, "brief"));
                        bean.setModule_id(parseJsonBykey(objItem, "module_id"));
                        bean.setOutlink(parseJsonBykey(objItem, "outlink"));
                        bean.setPublish_time(parseJsonBykey(objItem, "publish_time"));
                        bean.setPublish_user(parseJsonBykey(objItem, "publish_user"));
                        bean.setSource(parseJsonBykey(objItem, "source"));
                        bean.setCssid(parseJsonBykey(objItem, "cssid"));
                        bean.setContent_fromid(parseJsonBykey(objItem, "content_fromid"));
                        bean.setSub_title(parseJsonBykey(objItem, "subtitle"));
                        bean.setColumn_name(parseJsonBykey(objItem, "column_name"));
                        try {
                            // An absent indexpic gives "", which JSONObject cannot parse, so the
                            // catch leaves the bean with no image. Example: host "h/", dir "d/",
                            // filepath "p/" and filename "f.jpg" join to "h/d/p/f.jpg", and a
                            // non-numeric size falls back to 0.
                            JSONObject indexpic = new JSONObject(parseJsonBykey(objItem, "indexpic"));
                            ImageData image = new ImageData();
                            image.url = parseJsonBykey(indexpic, "host") + parseJsonBykey(indexpic, "dir")
                                    + parseJsonBykey(indexpic, "filepath") + parseJsonBykey(indexpic, "filename");
                            image.height = ConvertUtils.toInt(parseJsonBykey(indexpic, "imgheight"), 0);
                            image.width = ConvertUtils.toInt(parseJsonBykey(indexpic, "imgwidth"), 0);
                            bean.setImg(image);
                        } catch (Exception e) {
                            bean.setImg(null);
                        }
                        List<ImageData> child_datas = new ArrayList<ImageData>();
                        // An empty childs_data is checked up front here, so such a slide never
                        // gets a child list set. The list loop below always sets one, possibly
                        // empty.
                        if (!Util.isEmpty(parseJsonBykey(objItem, "childs_data"))) {
                            JSONArray childs_data = new JSONArray(parseJsonBykey(objItem, "childs_data"));
                            for (int m = 0, size = childs_data.length(); m < size; m++) {
                                JSONObject child_data = childs_data.getJSONObject(m);
                                ImageData data2 = null;
                                // Entries with no host are dropped, so the child list can be
                                // shorter than childs_data.
                                if (!TextUtils.isEmpty(parseJsonBykey(child_data, "host"))) {
                                    data2 = new ImageData();
                                    data2.url = parseJsonBykey(child_data, "host") + parseJsonBykey(child_data, "dir")
                                            + parseJsonBykey(child_data, "filepath") + parseJsonBykey(child_data, "filename");
                                    // Height is read from "imgheight" and width from "imgwidth"
                                    // here and in the list loop, the same way the cover image
                                    // reads them.
                                    data2.height = ConvertUtils.toInt(parseJsonBykey(child_data, "imgheight"), 0);
                                    data2.width = ConvertUtils.toInt(parseJsonBykey(child_data, "imgwidth"), 0);
                                    child_datas.add(data2);
                                }
                            }
                            bean.setChild_datas(child_datas);
                        }
						bean.setSlide(true);
						list.add(bean);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Throws when "list" is missing, and the outer catch then returns only the slide
				// beans.
				array = object.getJSONArray("list");
			} else {
				array = new JSONArray(data);
			}
			StringBuilder sb = new StringBuilder();
			HashMap<String, NewsBean> map = new HashMap<String, NewsBean>();
			for (int index = 0, len = array.length(); index < len; index++) {
				NewsBean bean = new NewsBean();
				JSONObject objItem = array.getJSONObject(index);
				String id = parseJsonBykey(objItem, "id");
				bean.setId(id);
                bean.setTitle(parseJsonBykey(objItem, "title"));
                bean.setBrief(parseJsonBykey(objItem, "brief"));
                bean.setModule_id(parseJsonBykey(objItem, "module_id"));
                bean.setOutlink(parseJsonBykey(objItem, "outlink"));
                bean.setPublish_time(parseJsonBykey(objItem, "publish_time"));
                bean.setCssid(parseJsonBykey(objItem, "cssid"));
                bean.setSource(parseJsonBykey(objItem, "source"));
                bean.setContent_fromid(parseJsonBykey(objItem, "content_fromid"));
                bean.setColumn_name(parseJsonBykey(objItem, "column_name"));
                bean.setKeywords(parseJsonBykey(objItem, "keywords"));
                try {
                    JSONObject indexpic = new JSONObject(parseJsonBykey(objItem, "indexpic"));
                    ImageData image = new ImageData();
                    image.url = parseJsonBykey(indexpic, "host") + parseJsonBykey(indexpic, "dir")
                            + parseJsonBykey(indexpic, "filepath") + parseJsonBykey(indexpic, "filename");
                    image.height = ConvertUtils.toInt(parseJsonBykey(indexpic, "imgheight"), 0);
                    image.width = ConvertUtils.toInt(parseJsonBykey(indexpic, "imgwidth"), 0);
                    bean.setImg(image);
                } catch (Exception e) {
                    bean.setImg(null);
                }
                List<ImageData> child_datas = new ArrayList<ImageData>();
                try {
                    // A missing childs_data makes this constructor throw. The catch prints it, and
                    // the bean still gets the empty list.
                    JSONArray childs_data = new JSONArray(parseJsonBykey(objItem, "childs_data"));
                    for (int m = 0, size = childs_data.length(); m < size; m++) {
                        JSONObject child_data = childs_data.getJSONObject(m);
                        ImageData data2 = null;
                        if (!TextUtils.isEmpty(parseJsonBykey(child_data, "host"))) {
                            data2 = new ImageData();
                            data2.url = parseJsonBykey(child_data, "host") + parseJsonBykey(child_data, "dir")
                                    + parseJsonBykey(child_data, "filepath") + parseJsonBykey(child_data, "filename");
                            data2.height = ConvertUtils.toInt(parseJsonBykey(child_data, "imgheight"), 0);
                            data2.width = ConvertUtils.toInt(parseJsonBykey(child_data, "imgwidth"), 0);
                            child_datas.add(data2);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bean.setChild_datas(child_datas);
				// quotes are doubled so the id stays a single SQL literal
				sb.append(",'" + id.replace("'", "''") + "'");
				bean.setRead(false);
				list.add(bean);
				// With duplicate ids the map keeps only the last bean, so an earlier duplicate
				// stays unread even when a record matches.
				map.put(id, bean);
			}
			// An empty list array leaves sb empty, so no query runs and every bean stays unread.
			if (sb.length() > 0) {
				try {
					String ids = sb.substring(1);
					// One IN query fetches the read records for all list ids at once, and each
					// record's dataId finds its bean through the map. Any failure here is
					// swallowed.
					List<DBReadedBean> rs = fdb.findAllByWhere(
							DBReadedBean.class, "dataId in (" + ids + ")");
					if (rs != null && rs.size() >= 0) {
						int len = rs.size();
						for (int i = 0; i < len; i++) {
							DBReadedBean b = rs.get(i);
							NewsBean nb = map.get(b.getDataId());
							nb.setRead(true);
						}
					}

				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

}
