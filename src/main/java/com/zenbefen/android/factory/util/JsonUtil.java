/*
 * Parses the server replies that many screens use into beans, lists or plain strings, building on
 * the inherited key lookups and picture URL joining. Most list parsers catch any failure and
 * return what they read so far, which is an empty list when nothing could be read. getSettingList
 * passes errors to its caller, and getCheckInBean returns null. The share map depends on static
 * module data that a screen must set beforehand. parseAd writes preferences and starts a
 * background download, and map2json and object2json write JSON by hand, recursing into nested maps
 * and collections.
 */
package com.zenbefen.android.factory.util;

import android.text.TextUtils;

import com.zenbefen.android.factory.base.BaseApplication;
import com.zenbefen.android.factory.bean.CheckInBean;
import com.zenbefen.android.factory.bean.CommentBean;
import com.zenbefen.android.factory.bean.SettingBean;
import com.zenbefen.android.factory.bean.TagBean;
import com.zenbefen.android.factory.file.FileUtil;
import com.zenbefen.android.factory.file.SharedPreferenceService;
import com.zenbefen.android.factory.variable.Variable;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parsers that many screens share: key lookups (from BaseJsonUtil), column tags, comments,
 * share texts, check-in results, city names, the start-up ad and upgrade info of the module reply,
 * and a small map-to-JSON writer.
 */
public class JsonUtil extends BaseJsonUtil {

    /** The current module's config, set only when it carries a share title, brief or link. */
    private static Map<String, String> moduleData;

    /**
     * Stored as given; it applies to every later getShareMap call until it is set again, and null
     * turns share settings off.
     */
    public static void setModuleData(Map<String, String> module_data) {
        moduleData = module_data;
    }

    /**
     * Share texts of one item for a module with share settings: "title", "content" and
     * "content_url" are its attrs/shareSetTitle, shareSetBrief and shareSetLink, each falling back
     * to the item's own title, brief and content_url. Without share settings (or without an item)
     * the map is empty, so the texts the screen put together itself stand.
     */
    public static Map<String, String> getShareMap(JSONObject obj) {
        Map<String, String> map = new HashMap<String, String>();
        // With no module data set, the empty map tells the caller to keep its own texts.
        if (obj == null || moduleData == null) {
            return map;
        }
        // For example, with attrs/shareSetTitle empty and the item title "News", title is "News";
        // with a set title "Share me", that text wins.
        map.put("title", shareValue("attrs/shareSetTitle", parseJsonBykey(obj, "title")));
        map.put("content", shareValue("attrs/shareSetBrief", parseJsonBykey(obj, "brief")));
        map.put("content_url", shareValue("attrs/shareSetLink", parseJsonBykey(obj, "content_url")));
        return map;
    }

    private static String shareValue(String key, String own) {
        // The key goes to ConfigureUtils.getMultiValue as it is, with "" as the default, so an
        // unset value falls back to own.
        String set = ConfigureUtils.getMultiValue(moduleData, key, "");
        return TextUtils.isEmpty(set) ? own : set;
    }

    /** Column tags: an array of {id, name, title, linkurl, indexpic, have_second_column}. */
    public static ArrayList<TagBean> getTagBeanList(String data) {
        ArrayList<TagBean> list = new ArrayList<TagBean>();
        try {
            // A reply that isn't an array lands in the catch below, which gives an empty list.
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                TagBean bean = new TagBean();
                bean.setId(parseJsonBykey(obj, "id"));
                bean.setName(parseJsonBykey(obj, "name"));
                bean.setTitle(parseJsonBykey(obj, "title"));
                bean.setLinkUrl(parseJsonBykey(obj, "linkurl"));
                String indexpic = parseJsonBykey(obj, "indexpic");
                // An empty indexpic is stored as null rather than "".
                bean.setIndexpic(TextUtils.isEmpty(indexpic) ? null : imageUrl(indexpic));
                bean.setHaveSecondColumn(parseJsonBykey(obj, "have_second_column"));
                list.add(bean);
            }
        } catch (Exception e) {
            // Elements read before a failure stay in the list, so a bad element part-way through
            // gives a shorter list, not an empty one.
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Comments: an array of {user_name, nick_name, avatar, content, pub_time ("yyyy-MM-dd HH:mm")}.
     * Never null; an unreadable reply gives an empty list.
     */
    public static List<CommentBean> getCommentBeanList(String data) {
        List<CommentBean> list = new ArrayList<CommentBean>();
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                CommentBean bean = new CommentBean();
                bean.setUserName(parseJsonBykey(obj, "user_name"));
                bean.setNickName(parseJsonBykey(obj, "nick_name"));
                String avatar = parseJsonBykey(obj, "avatar");
                // Unlike indexpic, a missing avatar is stored as "".
                bean.setAvatar(TextUtils.isEmpty(avatar) ? "" : imageUrl(avatar));
                bean.setContent(parseJsonBykey(obj, "content"));
                bean.setPubTime(parseJsonBykey(obj, "pub_time"));
                list.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The check-in reply (an object, or an array holding it): its status ("1" when signed in) and
     * the credit text to show; null when it can't be read.
     */
    public static CheckInBean getCheckInBean(String data) {
        try {
            // The first character decides the shape: a leading [ takes element 0 of the array. An
            // empty array throws, and so does a null data, with NullPointerException; the catch
            // below turns both into null.
            JSONObject obj = data.trim().startsWith("[") ? new JSONArray(data).getJSONObject(0)
                    : new JSONObject(data);
            CheckInBean bean = new CheckInBean();
            bean.setStatus(parseJsonBykey(obj, "status"));
            bean.setCopywriting_credit(parseJsonBykey(obj, "copywriting_credit"));
            return bean;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The "about" settings reply: an array of {about} (the about-us page as HTML), or one such object. */
    public static ArrayList<SettingBean> getSettingList(String data) throws Exception {
        // A single object is wrapped in a one-element array so both shapes go through the same
        // loop; errors are not caught here.
        JSONArray array = data.trim().startsWith("[") ? new JSONArray(data)
                : new JSONArray().put(new JSONObject(data));
        ArrayList<SettingBean> list = new ArrayList<SettingBean>();
        for (int i = 0; i < array.length(); i++) {
            SettingBean bean = new SettingBean();
            bean.setAbout(parseJsonBykey(array.getJSONObject(i), "about"));
            list.add(bean);
        }
        return list;
    }

    /** City search reply: an array of names or of {name}. */
    public static ArrayList<String> getCityNameList(String data) {
        ArrayList<String> list = new ArrayList<String>();
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                // optJSONObject gives null for a plain string element, which is then read with
                // getString. A name-less object adds "".
                JSONObject obj = array.optJSONObject(i);
                list.add(obj != null ? parseJsonBykey(obj, "name") : array.getString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The module reply's "up_info" {version_code, url}: the download url when its version code is
     * above the installed one, else "".
     */
    public static String parseUpInfo(String data) {
        try {
            JSONObject info = new JSONObject(data).optJSONObject("up_info");
            // Both codes go through toInt, so a missing or unreadable code counts as 0. A missing
            // server code therefore never offers an update, while server 12 against installed 11
            // returns the url.
            if (info != null && ConvertUtils.toInt(parseJsonBykey(info, "version_code"))
                    > ConvertUtils.toInt(Variable.APP_VERSION_CODE)) {
                return parseJsonBykey(info, "url");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The start-up ad in the reply's "ad": {"launch": [{link, material: image}]}. Its link is kept
     * as the AD_LINK preference and its picture is fetched in the background to AD_PATH/ad.png,
     * which the ad screen shows; a picture already fetched from the same url is kept.
     */
    public static void parseAd(String data) {
        try {
            // Any missing level, such as no ad, no launch array or an empty array, throws
            // JSONException and ends the method quietly.
            JSONObject ad = new JSONObject(data).getJSONObject("ad").getJSONArray("launch")
                    .getJSONObject(0);
            final String url = imageUrl(parseJsonBykey(ad, "material"));
            final SharedPreferenceService sf = SharedPreferenceService
                    .getInstance(BaseApplication.getInstance());
            // The link is saved before the picture check, so it is refreshed even when the old
            // picture is kept.
            sf.put("AD_LINK", parseJsonBykey(ad, "link"));
            // AD_URL is written only after a download succeeds, so a matching AD_URL with a
            // missing file still leads to a new download.
            if (TextUtils.isEmpty(url) || Variable.AD_PATH == null
                    || (url.equals(sf.get("AD_URL", "")) && new File(Variable.AD_PATH, "ad.png").exists())) {
                return;
            }
            // The download runs on a new thread, so parseAd returns before the picture is written.
            new Thread() {
                @Override
                public void run() {
                    try {
                        InputStream input = Util.getInputStream(url);
                        File file = new FileUtil().write2SDFromInput(Variable.AD_PATH, "ad.png", input);
                        // AD_URL is saved only for a non-empty file, so a failed or empty download
                        // is tried again on the next reply.
                        if (file != null && file.length() > 0) {
                            sf.put("AD_URL", url);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } catch (JSONException e) {
            // no start-up ad in this reply
        }
    }

    /** A map as a JSON object, each key and value written by object2json. */
    public static String map2json(Map<?, ?> map) {
        StringBuilder json = new StringBuilder("{");
        if (map != null) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                // A length above 1 means something follows the opening brace, so a comma goes
                // before every entry except the first.
                if (json.length() > 1) {
                    json.append(",");
                }
                // Keys go through object2json too, and entries follow the map's iteration order;
                // for example, a map of "a" to 1 gives {"a":1}, and a null map gives {}.
                json.append(object2json(entry.getKey())).append(":").append(object2json(entry.getValue()));
            }
        }
        return json.append("}").toString();
    }

    /**
     * One value as JSON: null as "", numbers and booleans bare, maps and collections as objects
     * and arrays, anything else as a quoted string.
     */
    public static String object2json(Object obj) {
        if (obj == null) {
            // A null is written as an empty string rather than the JSON null literal, so it reads
            // back as "".
            return "\"\"";
        }
        if (obj instanceof Number || obj instanceof Boolean) {
            // Double's toString can give "NaN" or "Infinity", and these are written bare as they
            // are.
            return obj.toString();
        }
        if (obj instanceof Map) {
            return map2json((Map<?, ?>) obj);
        }
        if (obj instanceof Collection) {
            StringBuilder json = new StringBuilder("[");
            for (Object item : (Collection<?>) obj) {
                if (json.length() > 1) {
                    json.append(",");
                }
                json.append(object2json(item));
            }
            return json.append("]").toString();
        }
        // JSONObject.quote adds the surrounding quotes and escapes quotes, backslashes and control
        // characters in the text.
        return JSONObject.quote(obj.toString());
    }
}
