/*
 * Turns a news-feed JSON response into a list of NewsBean objects and marks which of them the user
 * has already read. The input is either an object holding an optional "slide" array and a "list"
 * array, or a bare array that is treated as the list. Slide entries are parsed only when offset is
 * zero or less; they come first in the result and are flagged as slides, and list entries follow.
 * After the list loop, one FinalDb query over DBReadedBean rows looks up every list id at once and
 * sets the matching beans to read.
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
import org.json.JSONObject;

public class NewsJsonUtil {

    /**
     * Never throws: any failure is printed and the beans built so far are returned, possibly as an
     * empty list. The offset argument only decides whether slides are parsed; it does not skip
     * entries.
     */
    public static ArrayList<NewsBean> getNewsBeanList(FinalDb fdb, String data,
                                                      int offset) {
        ArrayList<NewsBean> list = new ArrayList<NewsBean>();
        try {
            JSONArray array;
            // Only the first character is tested, so leading whitespace sends an object-shaped
            // string down the array branch, where the JSONArray constructor fails and an empty
            // list comes back; a null data string also ends in the outer catch with an empty list.
            if (data.startsWith("{")) {
                JSONObject root = new JSONObject(data);
                // Slides are parsed only for the first page: a call with offset 0 or less parses
                // them, and a later page such as offset 20 skips straight to the list.
                if (offset <= 0) {
                    try {
                        // A missing or malformed slide array lands in the catch below, which keeps
                        // the slides added so far and still goes on to parse the list.
                        array = root.getJSONArray("slide");
                        int size = array.length();
                        NewsBean bean;
                        JSONObject obj;
                        for (int i = 0; i < size; i++) {
                            bean = new NewsBean();
                            obj = array.getJSONObject(i);
                            String id = JsonUtil.parseJsonBykey(obj, "id");
                            bean.setId(id);
                            bean.setTitle(JsonUtil.parseJsonBykey(obj, "title"));
                            bean.setBrief(JsonUtil.parseJsonBykey(obj, "brief"));
                            bean.setModule_id(JsonUtil.parseJsonBykey(obj,
                                    "module_id"));
                            bean.setOutlink(JsonUtil.parseJsonBykey(obj,
                                    "outlink"));
                            bean.setPublish_time(JsonUtil.parseJsonBykey(obj,
                                    "publish_time"));
                            bean.setPublish_user(JsonUtil.parseJsonBykey(obj, "publish_user"));
                            bean.setSource(JsonUtil.parseJsonBykey(obj,
                                    "source"));
                            bean.setCssid(JsonUtil.parseJsonBykey(obj, "cssid"));
                            bean.setContent_fromid(JsonUtil.parseJsonBykey(obj,
                                    "content_fromid"));
                            bean.setSub_title(JsonUtil.parseJsonBykey(obj, "subtitle"));
							bean.setColumn_name(JsonUtil.parseJsonBykey(obj, "column_name"));
                            JSONObject img_obj;
                            ImageData imageData;
                            try {
                                // indexpic is parsed as a nested JSON object; if it is absent or
                                // not an object the constructor throws and the bean gets no image.
                                img_obj = new JSONObject(
                                        JsonUtil.parseJsonBykey(obj, "indexpic"));
                                imageData = new ImageData();
                                // The URL is a plain concatenation of four parts with no
                                // separators added, so host "h/", dir "d/", filepath "p/" and
                                // filename "f.jpg" give "h/d/p/f.jpg"; each part must carry its
                                // own slashes.
                                imageData.url = JsonUtil.parseJsonBykey(img_obj,
                                        "host") +
                                        JsonUtil.parseJsonBykey(img_obj, "dir") +
                                        JsonUtil.parseJsonBykey(img_obj, "filepath") +
                                        JsonUtil.parseJsonBykey(img_obj, "filename");

                                // Both sizes go through ConvertUtils.toInt with 0 passed as the
                                // fallback.
                                imageData.height = ConvertUtils.toInt(JsonUtil.parseJsonBykey(img_obj, "imgheight"), 0);
                                imageData.width = ConvertUtils.toInt(JsonUtil.parseJsonBykey(img_obj, "imgwidth"), 0);
                                bean.setImg(imageData);

                            } catch (Exception e) {
                                bean.setImg(null);
                            }

                            ArrayList<ImageData> child_datas = new ArrayList<>();
                            // Slides get a child list only when childs_data is non-empty;
                            // otherwise setChild_datas is never called for that bean.
                            if (!Util.isEmpty(JsonUtil.parseJsonBykey(obj, "childs_data"))) {
                                // A childs_data value that is not an array throws here and is
                                // caught by the slide catch, which ends slide parsing for all
                                // remaining slides.
                                JSONArray child_array = new JSONArray(JsonUtil.parseJsonBykey(obj, "childs_data"));
                                int child_size = child_array.length();
                                for (int j = 0; j < child_size; j++) {
                                    JSONObject child_obj = child_array.getJSONObject(j);
                                    // Children without a host are dropped, so the child list can
                                    // be shorter than the JSON array.
                                    if (!TextUtils.isEmpty(JsonUtil.parseJsonBykey(child_obj, "host"))) {
                                        imageData = new ImageData();
                                        imageData.url = JsonUtil.parseJsonBykey(child_obj,
                                                "host") +
                                                JsonUtil.parseJsonBykey(child_obj, "dir") +
                                                JsonUtil.parseJsonBykey(child_obj, "filepath") +
                                                JsonUtil.parseJsonBykey(child_obj, "filename");

                                        // Height is read from imgheight and width from imgwidth
                                        // here, the same as the indexpic mapping above.
                                        imageData.height = ConvertUtils.toInt(JsonUtil.parseJsonBykey(child_obj, "imgheight"), 0);
                                        imageData.width = ConvertUtils.toInt(JsonUtil.parseJsonBykey(child_obj, "imgwidth"), 0);
                                        child_datas.add(imageData);
                                    }
                                }
                                bean.setChild_datas(child_datas);
                            }
                            // Slide beans are never added to the id collection below, so the read
                            // lookup never marks them read.
                            bean.setSlide(true);
                            list.add(bean);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // getJSONArray throws when "list" is missing; the outer catch then returns only
                // the slides gathered so far.
                array = root.getJSONArray("list");
            } else {
                array = new JSONArray(data);
            }
            NewsBean bean;
            JSONObject obj;
            // Collects each list id as a quoted, comma-prefixed literal, so ids a and b give
            // ",'a','b'" for the single IN query after the loop.
            StringBuilder sqlids = new StringBuilder();
            int size = array.length();
            // Maps each id to its bean so that read rows can be matched back; if two items share
            // an id, only the bean stored last under that id can be marked read.
            HashMap<String, NewsBean> items = new HashMap<String, NewsBean>();
            // If any item fails to parse, control jumps to the outer catch, so the read lookup
            // after the loop is skipped and none of the earlier beans are marked read.
            for (int i = 0; i < size; i++) {
                bean = new NewsBean();
                obj = array.getJSONObject(i);
                String id = JsonUtil.parseJsonBykey(obj, "id");
                bean.setId(id);
                bean.setTitle(JsonUtil.parseJsonBykey(obj, "title"));
                bean.setBrief(JsonUtil.parseJsonBykey(obj, "brief"));
                bean.setModule_id(JsonUtil.parseJsonBykey(obj, "module_id"));
                bean.setOutlink(JsonUtil.parseJsonBykey(obj, "outlink"));
                bean.setPublish_time(JsonUtil.parseJsonBykey(obj,
                        "publish_time"));
                bean.setCssid(JsonUtil.parseJsonBykey(obj, "cssid"));
                bean.setSource(JsonUtil.parseJsonBykey(obj, "source"));
                bean.setContent_fromid(JsonUtil.parseJsonBykey(obj, "content_fromid"));
                bean.setCreate_user(JsonUtil.parseJsonBykey(obj, "create_user"));
                bean.setColumn_name(JsonUtil.parseJsonBykey(obj, "column_name"));
                bean.setKeywords(JsonUtil.parseJsonBykey(obj, "keywords"));

                bean.setIs_have_content_tuji(JsonUtil.parseJsonBykey(obj, "is_have_content_tuji"));
                bean.setIs_have_content_video(JsonUtil.parseJsonBykey(obj, "is_have_content_video"));
                JSONObject img_obj;
                ImageData imageData;
                try {
                    img_obj = new JSONObject(JsonUtil.parseJsonBykey(obj,
                            "indexpic"));
                    imageData = new ImageData();
                    imageData.url = JsonUtil.parseJsonBykey(img_obj, "host") +
                            JsonUtil.parseJsonBykey(img_obj, "dir") +
                            JsonUtil.parseJsonBykey(img_obj, "filepath") +
                            JsonUtil.parseJsonBykey(img_obj, "filename");

                    imageData.height = ConvertUtils.toInt(JsonUtil.parseJsonBykey(img_obj, "imgheight"), 0);
                    imageData.width = ConvertUtils.toInt(JsonUtil.parseJsonBykey(img_obj, "imgwidth"), 0);
                    bean.setImg(imageData);

                } catch (Exception e) {
                    bean.setImg(null);
                }


                ArrayList<ImageData> child_datas = new ArrayList<>();
                // Unlike the slide path, childs_data errors are contained per item: a missing or
                // bad value leaves an empty child list and parsing moves on.
                try {
                    JSONArray child_array = new JSONArray(JsonUtil.parseJsonBykey(obj, "childs_data"));
                    int child_size = child_array.length();
                    for (int j = 0; j < child_size; j++) {
                        JSONObject child_obj = child_array.getJSONObject(j);
                        if (!TextUtils.isEmpty(JsonUtil.parseJsonBykey(child_obj, "host"))) {
                            imageData = new ImageData();
                            imageData.url = JsonUtil.parseJsonBykey(child_obj,
                                    "host") +
                                    JsonUtil.parseJsonBykey(child_obj, "dir") +
                                    JsonUtil.parseJsonBykey(child_obj, "filepath") +
                                    JsonUtil.parseJsonBykey(child_obj, "filename");
                            // Width and height are read here in the same way as for slide
                            // children.
                            imageData.height = ConvertUtils.toInt(JsonUtil.parseJsonBykey(child_obj, "imgheight"), 0);
                            imageData.width = ConvertUtils.toInt(JsonUtil.parseJsonBykey(child_obj, "imgwidth"), 0);
                            child_datas.add(imageData);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bean.setChild_datas(child_datas);

                // single quotes are doubled so the id stays inside its SQL literal
                sqlids.append(",'" + String.valueOf(id).replace("'", "''") + "'");
                // Every list bean starts unread; only the query below sets it to true.
                bean.setRead(false);
                list.add(bean);
                items.put(id, bean);
            }
            // Skips the query when the list array was empty, since the IN clause would then have
            // nothing in it.
            if (sqlids.length() > 0) {
                try {
                    // substring(1) drops the leading comma, giving a where clause such as dataId
                    // in ('a','b'). Any error in this block is swallowed, and the beans not yet
                    // updated stay unread.
                    List<DBReadedBean> rs = fdb.findAllByWhere(
                            DBReadedBean.class,
                            "dataId in (" + sqlids.substring(1) + ")");
                    if (rs != null && rs.size() >= 0) {
                        int s = rs.size();
                        for (int i = 0; i < s; i++) {
                            items.get(rs.get(i).getDataId()).setRead(true);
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
