/*
 * Parses two JSON arrays into beans: tags into TagBean and road reports into RoadBean. Field
 * values go through parseJsonBykey, which turns a missing key or a null object into an empty
 * string. Image URLs are joined from the host, dir, filepath and filename parts of a nested
 * object. When an item's color is shorter than seven characters, getColor derives one from the tag
 * title or the report's sort name. A parse failure keeps the tags parsed so far but empties the
 * road list.
 */
package com.zenbefen.android.factory.util;

import com.zenbefen.android.factory.bean.RoadBean;
import com.zenbefen.android.factory.bean.TagBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoadJsonUtil {

    /**
     * Never throws: it returns "" for a null object, an absent key or a JSONException from
     * getString, so callers such as the color checks can call length() on the result directly.
     */
    public static String parseJsonBykey(JSONObject obj, String key) {
        String value = "";
        try {
            if (null != obj && obj.has(key)) {
                value = obj.getString(key);
            }
        } catch (JSONException e) {
        }
        return value;
    }

    // 解析tag数据
    public static ArrayList<TagBean> getTagBeanList(String tagString) {
        ArrayList<TagBean> list = new ArrayList<TagBean>();
        try {
            JSONArray array = new JSONArray(tagString);
            int size = array.length();
            int i;
            TagBean bean;
            JSONObject obj;
            for (i = 0; i < size; i++) {
                bean = new TagBean();
                obj = array.getJSONObject(i);
                bean.setId(parseJsonBykey(obj, "id"));
                bean.setName(parseJsonBykey(obj, "name"));
                bean.setTitle(parseJsonBykey(obj, "title"));
                bean.setLinkUrl(parseJsonBykey(obj, "linkurl"));
                String color = parseJsonBykey(obj, "color");
                // Seven is the length of a "#RRGGBB" string. Anything shorter, including the empty
                // string for a missing key or a short form such as "#FFF", is replaced by the
                // color derived from the title, while a longer value such as "#80FF0000" is kept.
                if (color.length() < 7) {
                    color = getColor(bean.getTitle());
                }
                bean.setColor(color);
                JSONObject img_obj;
                String indexpic;
                try {
                    // A missing or non-object indexpic makes the constructor throw, which leaves
                    // the tag with a null indexpic rather than an empty string.
                    img_obj = new JSONObject(
                            parseJsonBykey(obj, "indexpic"));
                    indexpic = parseJsonBykey(img_obj, "host") +
                            parseJsonBykey(img_obj, "dir") +
                            parseJsonBykey(img_obj, "filepath") +
                            parseJsonBykey(img_obj, "filename");

                    bean.setIndexpic(indexpic);
                } catch (Exception e) {
                    bean.setIndexpic(null);
                }
                list.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    // 解析路况数据
    public static ArrayList<RoadBean> getRoadBeanList(String listString) {
        ArrayList<RoadBean> list = new ArrayList<RoadBean>();
        try {
            // Unlike getTagBeanList, an error part-way through clears the list in the catch below,
            // so callers get either every report or none.
            JSONArray array = new JSONArray(listString);
            int i;
            int len = array.length();
            RoadBean bean;
            JSONObject obj;
            for (i = 0; i < len; i++) {
                bean = new RoadBean();
                obj = array.getJSONObject(i);
                bean.setId(parseJsonBykey(obj, "id"));
                bean.setUid(parseJsonBykey(obj, "uid"));
                bean.setContent(parseJsonBykey(obj, "content"));

                // Coordinates are read from the baidu_latitude and baidu_longitude keys and stored
                // as strings without conversion.
                bean.setLatitude(parseJsonBykey(obj, "baidu_latitude"));
                bean.setLongitude(parseJsonBykey(obj, "baidu_longitude"));

                bean.setSort_name(parseJsonBykey(obj, "sort_name"));
                String color = parseJsonBykey(obj, "color");
                if (color.length() < 7) {
                    color = getColor(bean.getSort_name());
                }
                bean.setColor(color);


                bean.setEffectTime(parseJsonBykey(obj, "effect_time"));
                bean.setUpdateTime(parseJsonBykey(obj, "update_time"));
                bean.setAddress(parseJsonBykey(obj, "address"));
                JSONObject img_obj;
                try {
                    // Failures for pic and icon are swallowed separately, so a report with a bad
                    // pic still gets its icon; the URI setter is simply not called when parsing
                    // fails.
                    img_obj = new JSONObject(
                            parseJsonBykey(obj, "pic"));
                    String imgURI = parseJsonBykey(img_obj, "host") +
                            parseJsonBykey(img_obj, "dir") +
                            parseJsonBykey(img_obj, "filepath") +
                            parseJsonBykey(img_obj, "filename");
                    bean.setImgURI(imgURI);
                } catch (Exception e) {
                }
                try {
                    img_obj = new JSONObject(
                            parseJsonBykey(obj, "icon"));
                    String iconURI = parseJsonBykey(img_obj, "host") +
                            parseJsonBykey(img_obj, "dir") +
                            parseJsonBykey(img_obj, "filepath") +
                            parseJsonBykey(img_obj, "filename");
                    bean.setIconURI(iconURI);
                } catch (Exception e) {
                }
                list.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
            list.clear();
        }
        return list;
    }

    /**
     * Maps one of four fixed category names to its hex color by exact match; any other name,
     * including null or empty, gets "#FFA200".
     */
    private static String getColor(String name) {
        String color;

        if ("拥堵".equals(name)) {
            color = "#F30400";
        } else if ("事故".equals(name)) {
            color = "#003E69";
        } else if ("施工".equals(name)) {
            color = "#C55AEB";
        } else if ("管制".equals(name)) {
            color = "#006EC3";
        } else {
            color = "#FFA200";
        }
        return color;
    }
}
