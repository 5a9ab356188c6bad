/*
 * Reads text fields from org.json objects so that a missing key or an unreadable value becomes an
 * empty string instead of an exception. It also builds full picture URLs from the image objects
 * the server sends. getWeatherList walks the weather reply day by day and fills one WeatherBean
 * per array element through these helpers. JsonUtil extends the class to reuse the same helpers in
 * its own parsers.
 */
package com.zenbefen.android.factory.util;

import com.zenbefen.android.factory.bean.WeatherBean;
import com.zenbefen.android.factory.bean.WeatherIndexBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Key lookups on org.json objects shared by the parsers, and the weather list parser.
 */
public class BaseJsonUtil {

    /**
     * Returns the value under key as text: "" for a null object, a missing key or a read failure,
     * never null. A JSON null reads as "null", a number or a nested object as its JSON text.
     */
    public static String parseJsonBykey(JSONObject obj, String key) {
        String value = "";
        // has() is checked first, so a missing key gives "" without going through the exception
        // path.
        if (obj != null && obj.has(key)) {
            try {
                value = obj.getString(key);
            } catch (JSONException e) {
            }
        }
        return value;
    }

    /**
     * Joins an image object's host, dir, filepath and filename into one URL; a plain string is
     * returned as it is.
     */
    static String imageUrl(String image) {
        try {
            // Text that is not a JSON object, such as a ready URL, fails here and is returned
            // unchanged below.
            JSONObject img = new JSONObject(image);
            return parseJsonBykey(img, "host") + parseJsonBykey(img, "dir")
                    + parseJsonBykey(img, "filepath") + parseJsonBykey(img, "filename");
        } catch (JSONException e) {
            return image;
        }
    }

    /**
     * Weather reply: an array of days, today first. Each day carries the WeatherBean fields that
     * screens show, under their names, with "image_url_list" (picture URLs or image objects) and
     * "weather_index_list" ({name, hint}).
     */
    public static List<WeatherBean> getWeatherList(String data) throws Exception {
        List<WeatherBean> list = new ArrayList<WeatherBean>();
        // A reply that is not a JSON array throws here, and the exception reaches the caller
        // because nothing in this method catches it.
        JSONArray array = new JSONArray(data);
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws when a day is not an object, and that aborts the whole list.
            JSONObject obj = array.getJSONObject(i);
            WeatherBean bean = new WeatherBean();
            bean.setCity_name(parseJsonBykey(obj, "city_name"));
            bean.setWeather_brief(parseJsonBykey(obj, "weather_brief"));
            bean.setUpdate_time(parseJsonBykey(obj, "update_time"));
            bean.setTemp_range(parseJsonBykey(obj, "temp_range"));
            bean.setWind_level(parseJsonBykey(obj, "wind_level"));
            bean.setHumidity(parseJsonBykey(obj, "humidity"));
            bean.setRay(parseJsonBykey(obj, "ray"));
            bean.setAir_index(parseJsonBykey(obj, "air_index"));
            bean.setAir_quality(parseJsonBykey(obj, "air_quality"));
            // The background may come as an image object or a plain URL, and imageUrl handles
            // both. A missing one stays "", because new JSONObject("") fails and the empty text is
            // returned.
            bean.setBg_img_url(imageUrl(parseJsonBykey(obj, "bg_img_url")));
            bean.setPm2_5(parseJsonBykey(obj, "pm2_5"));
            bean.setPm10(parseJsonBykey(obj, "pm10"));
            bean.setNo2(parseJsonBykey(obj, "no2"));
            bean.setSo2(parseJsonBykey(obj, "so2"));
            bean.setCo(parseJsonBykey(obj, "co"));
            bean.setO3(parseJsonBykey(obj, "o3"));
            List<String> images = new ArrayList<String>();
            // optJSONArray gives null for a missing or non-array value, and the loop condition
            // turns that into an empty list rather than an error.
            JSONArray imgArray = obj.optJSONArray("image_url_list");
            for (int j = 0; imgArray != null && j < imgArray.length(); j++) {
                // getString turns an image-object element into its JSON text, which imageUrl then
                // joins into a URL.
                images.add(imageUrl(imgArray.getString(j)));
            }
            bean.setImage_url_list(images);
            List<WeatherIndexBean> indexes = new ArrayList<WeatherIndexBean>();
            JSONArray indexArray = obj.optJSONArray("weather_index_list");
            for (int j = 0; indexArray != null && j < indexArray.length(); j++) {
                // Unlike the picture list, each index entry must be an object, or the whole parse
                // fails.
                JSONObject indexObj = indexArray.getJSONObject(j);
                WeatherIndexBean index = new WeatherIndexBean();
                index.setName(parseJsonBykey(indexObj, "name"));
                index.setHint(parseJsonBykey(indexObj, "hint"));
                indexes.add(index);
            }
            bean.setWeather_index_list(indexes);
            list.add(bean);
        }
        return list;
    }
}
