/*
 * Turns a JSON array of shake activities into ShakeBean objects, each with optional channel
 * children from subset and three optional images. Nested values are fetched as text through
 * parseJsonBykey and then parsed again into a JSONArray or JSONObject. Image addresses are the
 * host, dir, filepath and filename parts joined with no separator. Any JSONException ends parsing,
 * and the list built so far is returned.
 */
package com.zenbefen.android.util;

import com.zenbefen.android.bean.ShakeBean;
import com.zenbefen.android.bean.ShakeChannelBean;
import com.zenbefen.android.factory.util.BaseJsonUtil;
import com.zenbefen.android.factory.util.JsonUtil;
import com.zenbefen.android.factory.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YaoJsonUtil {

    /**
     * Returns beans in array order. Because the catch sits outside the loop, a malformed response
     * yields an empty list. A bad nested value in element i returns only the elements before i,
     * and that element itself is not added.
     */
    public static List<ShakeBean> getShakeList(String response){
        List<ShakeBean> yaoList = new ArrayList<>();
        try{
            JSONArray objArr = new JSONArray(response);
            int len = objArr.length();
            for(int i = 0; i < len; i++){
                // A fresh list is made per activity, so channels never carry over between beans.
                // It is attached only when subset parses to a non-empty array; otherwise SubList
                // stays unset.
                List<ShakeChannelBean> list = new ArrayList<>();
                JSONObject obj = objArr.getJSONObject(i);
                ShakeBean bean = new ShakeBean();
                bean.setId(BaseJsonUtil.parseJsonBykey(obj, "id"));
                bean.setName(BaseJsonUtil.parseJsonBykey(obj, "name"));
                if(!Util.isEmpty(BaseJsonUtil.parseJsonBykey(obj, "subset"))){
                    // subset arrives as text from parseJsonBykey and is parsed again. Text that is
                    // not a JSON array throws JSONException and ends the whole parse.
                    JSONArray subArr = new JSONArray(BaseJsonUtil.parseJsonBykey(obj, "subset"));
                    if(subArr != null && subArr.length() > 0){
                        int n = subArr.length();
                        for(int m = 0; m < n; m++){
                            JSONObject subObj = subArr.getJSONObject(m);
                            ShakeChannelBean cBean = new ShakeChannelBean();
                            cBean.setId(BaseJsonUtil.parseJsonBykey(subObj, "id"));
                            cBean.setName(BaseJsonUtil.parseJsonBykey(subObj, "name"));
                            cBean.setFid(BaseJsonUtil.parseJsonBykey(subObj, "fid"));
                            list.add(cBean);
                        }
                        bean.setSubList(list);
                    }
                }
                bean.setBrief(BaseJsonUtil.parseJsonBykey(obj, "brief"));
                if(!Util.isEmpty(BaseJsonUtil.parseJsonBykey(obj, "indexpic"))){
                    // indexpic is re-parsed as an object and its parts are joined as they are. For
                    // example, host "h/", dir "d/", filepath "p/" and filename "f.png" give
                    // "h/d/p/f.png".
                    JSONObject img_obj = new JSONObject(BaseJsonUtil.parseJsonBykey(obj, "indexpic"));
                    bean.setIndexpic( BaseJsonUtil.parseJsonBykey(img_obj, "host") + BaseJsonUtil.parseJsonBykey(img_obj, "dir")
                            + BaseJsonUtil.parseJsonBykey(img_obj, "filepath") + BaseJsonUtil.parseJsonBykey(img_obj, "filename"));
                }
                bean.setStatus(BaseJsonUtil.parseJsonBykey(obj, "status"));
                bean.setUn_start_desc(BaseJsonUtil.parseJsonBykey(obj, "un_start_desc"));
                if(!Util.isEmpty(BaseJsonUtil.parseJsonBykey(obj, "un_start_icon"))){
                    // un_start_icon and sense_icon below follow the same re-parse and join. A
                    // non-object value throws JSONException and stops the whole list at this
                    // element.
                    JSONObject img_obj = new JSONObject(BaseJsonUtil.parseJsonBykey(obj, "un_start_icon"));
                    bean.setUn_start_icon(BaseJsonUtil.parseJsonBykey(img_obj, "host") + BaseJsonUtil.parseJsonBykey(img_obj, "dir")
                            + BaseJsonUtil.parseJsonBykey(img_obj, "filepath") + BaseJsonUtil.parseJsonBykey(img_obj, "filename"));
                }
                bean.setUn_start_tip(BaseJsonUtil.parseJsonBykey(obj, "un_start_tip"));
                bean.setScore_type(BaseJsonUtil.parseJsonBykey(obj, "score_type"));
                bean.setScores(BaseJsonUtil.parseJsonBykey(obj, "scores"));
                bean.setSense_desc(BaseJsonUtil.parseJsonBykey(obj, "sense_desc"));
                bean.setSense_num(BaseJsonUtil.parseJsonBykey(obj, "sense_num"));
                bean.setSense_tip(BaseJsonUtil.parseJsonBykey(obj, "sense_tip"));
                if(!Util.isEmpty(BaseJsonUtil.parseJsonBykey(obj, "sense_icon"))){
                    JSONObject img_obj = new JSONObject(BaseJsonUtil.parseJsonBykey(obj, "sense_icon"));
                    bean.setSense_icon(BaseJsonUtil.parseJsonBykey(img_obj, "host") + BaseJsonUtil.parseJsonBykey(img_obj, "dir")
                            + BaseJsonUtil.parseJsonBykey(img_obj, "filepath") + BaseJsonUtil.parseJsonBykey(img_obj, "filename"));
                }
                bean.setStart_flag(BaseJsonUtil.parseJsonBykey(obj, "start_flag"));
                bean.setWin_text(BaseJsonUtil.parseJsonBykey(obj, "win_text"));
                bean.setWin_url(BaseJsonUtil.parseJsonBykey(obj, "win_url"));
                bean.setExchange_text(BaseJsonUtil.parseJsonBykey(obj, "exchange_text"));
                bean.setExchange_url(BaseJsonUtil.parseJsonBykey(obj, "exchange_url"));
                // The two link fields are read with JsonUtil.parseJsonBykey rather than the
                // BaseJsonUtil version used for the other fields.
                bean.setLink_address(JsonUtil.parseJsonBykey(obj, "link_address"));
                bean.setLink_switch(JsonUtil.parseJsonBykey(obj, "link_switch"));
                yaoList.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return yaoList;
    }
}
