/*
 * Turns JSON array text from the server into lists of tag beans and submission beans, one bean per
 * array element, copying named fields through JsonUtil.parseJsonBykey. Tags copy four keys.
 * Submissions also build image URLs by joining the host, dir, path and file name parts of nested
 * objects, read the first video entry, flag whether pics exist and attach share data. Each
 * optional nested block is parsed in its own try, so a bad or absent block leaves only that bean
 * field unset and the rest of the element still parses.
 */
package com.zenbefen.android.util;

import android.text.TextUtils;

import com.zenbefen.android.bean.SubmitBean;
import com.zenbefen.android.bean.SubmitTagBean;
import com.zenbefen.android.factory.bean.ImageData;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.JsonUtil;
import com.zenbefen.android.factory.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitJsonUtil {
    /**
     * A JSONException from bad array text or a non-object element is thrown to the caller, so no
     * partial list comes back from here.
     */
    public static ArrayList<SubmitTagBean> getSubmitTag(String data) throws Exception {
        ArrayList<SubmitTagBean> list = new ArrayList<SubmitTagBean>();
        JSONArray array = new JSONArray(data);
        int size = array.length();
        for (int i = 0; i < size; i++) {
            SubmitTagBean submitTagBean = new SubmitTagBean();
            JSONObject order = array.getJSONObject(i);
            submitTagBean.setDataId(JsonUtil.parseJsonBykey(order, "id"));
            submitTagBean.setBrief(JsonUtil.parseJsonBykey(order, "brief"));
            submitTagBean.setName(JsonUtil.parseJsonBykey(order, "name"));
            submitTagBean.setPy(JsonUtil.parseJsonBykey(order, "py"));
            list.add(submitTagBean);
        }
        return list;
    }

    //json解析
    public static ArrayList<SubmitBean> getSubmitList(String data) {
        // Unlike getSubmitTag, JSONExceptions are caught: the list holds whatever elements were
        // built before the failing one, and is empty if the text is not a JSON array.
        ArrayList<SubmitBean> list = new ArrayList<SubmitBean>();
        try {
            JSONArray array = new JSONArray(data);
            int size = array.length();
            for (int i = 0; i < size; i++) {
                SubmitBean submitBean = new SubmitBean();
                JSONObject order = array.getJSONObject(i);
                submitBean.setId(JsonUtil.parseJsonBykey(order, "id"));
                submitBean.setModule_id(JsonUtil.parseJsonBykey(order, "module_id"));
                submitBean.setUserName(JsonUtil.parseJsonBykey(order, "user_name"));
                submitBean.setCreate_time(JsonUtil.parseJsonBykey(order, "create_time"));
                submitBean.setName(JsonUtil.parseJsonBykey(order, "name"));
                submitBean.setTitle(JsonUtil.parseJsonBykey(order, "title"));
                submitBean.setBrief(JsonUtil.parseJsonBykey(order, "brief"));
                submitBean.setAudit(JsonUtil.parseJsonBykey(order, "audit"));
                submitBean.setOpinion(JsonUtil.parseJsonBykey(order, "opinion"));
                submitBean.setText(JsonUtil.parseJsonBykey(order, "text"));
                submitBean.setDuration(JsonUtil.parseJsonBykey(order, "duration"));
                submitBean.setDname(JsonUtil.parseJsonBykey(order, "dname"));
                submitBean.setZt_text(JsonUtil.parseJsonBykey(order, "zt_text"));
                submitBean.setClient(JsonUtil.parseJsonBykey(order, "client"));
                try {
                    // getJSONObject throws when "indexpic" is missing or not an object; the catch
                    // then leaves the index picture unset.
                    JSONObject app_pic = order.getJSONObject("indexpic");
                    if (null != app_pic) {
                        // Parts are joined with no separator, so they must carry their own
                        // slashes: host "h/", dir "d/", file_path "p/" and file_name "a.jpg" give
                        // "h/d/p/a.jpg". These keys use underscores, unlike the avatar and pics
                        // keys.
                        submitBean.setIndexPic(JsonUtil.parseJsonBykey(app_pic, "host") + JsonUtil.parseJsonBykey(app_pic, "dir")
                                + JsonUtil.parseJsonBykey(app_pic, "file_path")
                                + JsonUtil.parseJsonBykey(app_pic, "file_name"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    String headIcon = JsonUtil.parseJsonBykey(order, "avatar");
                    // The avatar value is read as a string and parsed again, so it must parse as a
                    // JSON object; any failure sets the avatar to null rather than leaving it
                    // unset.
                    JSONObject img_obj = new JSONObject(headIcon);
                    ImageData imageData = new ImageData();
                    imageData.url = JsonUtil.parseJsonBykey(img_obj, "host") + JsonUtil.parseJsonBykey(img_obj, "dir")
                            + JsonUtil.parseJsonBykey(img_obj, "filepath") + JsonUtil.parseJsonBykey(img_obj, "filename");
                    // Height and width pass through ConvertUtils.toInt with 0 as the fallback
                    // argument.
                    imageData.height = ConvertUtils.toInt(JsonUtil.parseJsonBykey(img_obj, "imgheight"), 0);
                    imageData.width = ConvertUtils.toInt(JsonUtil.parseJsonBykey(img_obj, "imgwidth"), 0);
                    submitBean.setAvatarUrl(imageData);
                } catch (Exception e) {
                    submitBean.setAvatarUrl(null);
                }
                try {
                    // The string check gates the array read; if "pic" holds something other than
                    // an array, getJSONArray throws and the pic list stays unset.
                    if (!Util.isEmpty(JsonUtil.parseJsonBykey(order, "pic"))) {
                        JSONArray array2 = order.getJSONArray("pic");
                        ArrayList<String> picList = new ArrayList<String>();
                        for (int j = 0; j < array2.length(); j++) {
                            JSONObject object2 = array2.getJSONObject(j);
                            String picUrl = JsonUtil.parseJsonBykey(object2, "host") + JsonUtil.parseJsonBykey(object2, "dir")
                                    + JsonUtil.parseJsonBykey(object2, "file_path")
                                    + JsonUtil.parseJsonBykey(object2, "file_name");
                            picList.add(picUrl);
                        }
                        submitBean.setPicList(picList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Works like pic, but the keys are filepath and filename without underscores,
                    // and a URL that joins to an empty string is dropped.
                    if (!Util.isEmpty(JsonUtil.parseJsonBykey(order, "pics"))) {
                        JSONArray array2 = order.getJSONArray("pics");
                        ArrayList<String> picList = new ArrayList<String>();
                        for (int j = 0; j < array2.length(); j++) {
                            JSONObject object2 = array2.getJSONObject(j);
                            String picUrl = JsonUtil.parseJsonBykey(object2, "host") + JsonUtil.parseJsonBykey(object2, "dir")
                                    + JsonUtil.parseJsonBykey(object2, "filepath")
                                    + JsonUtil.parseJsonBykey(object2, "filename");
                            if (!TextUtils.isEmpty(picUrl)) {
                                picList.add(picUrl);
                            }
                        }
                        submitBean.setPicsList(picList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Only the first entry of video_url is read; an absent key, an empty array or
                    // a non-object first entry throws and leaves the video source and audio flag
                    // unset.
                    JSONObject object2 = order.getJSONArray("video_url").getJSONObject(0);
                    if (object2 != null) {
                        submitBean.setVideoSource(JsonUtil.parseJsonBykey(object2, "m3u8"));
                        submitBean.setIs_audio(JsonUtil.parseJsonBykey(object2, "is_audio"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                submitBean.setVideolog(JsonUtil.parseJsonBykey(order, "videolog"));
                try {
                    // Photolog becomes "1" only when pics is a non-empty array; otherwise it keeps
                    // whatever SubmitBean starts with.
                    if (!Util.isEmpty(JsonUtil.parseJsonBykey(order, "pics"))) {
                        JSONArray array2 = order.getJSONArray("pics");
                        if (array2!=null && array2.length()>0) {
                            submitBean.setPhotolog("1");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                /** ----------------------------------------------------- 以下为分享相关 ------------------------------------------- **/
                submitBean.setShareMap(JsonUtil.getShareMap(order));
                /** ---------------------------------------------------- 以上为分享相关 ------------------------------------------- **/
                list.add(submitBean);
            }
        } catch (JSONException e) {
            // Elements already added stay in the list returned below.
            e.printStackTrace();
        }
        return list;
    }

}
