/*
 * Turns JSON array text from the server into vote beans: a list of vote categories, a list of
 * votes, and one vote's full detail with its options, media and vote counts. All three methods are
 * static and share no state, so they may be called in any order. The two list methods pass parse
 * errors on to the caller, while parse catches them and returns whatever it had filled so far.
 * Image addresses are built by joining host, dir, filepath and filename with no separator added.
 */
package com.zenbefen.android.util;

import com.zenbefen.android.bean.VoteBean;
import com.zenbefen.android.bean.VoteOptionsBean;
import com.zenbefen.android.bean.VoteSortBean;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.JsonUtil;
import com.zenbefen.android.factory.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoteJsonUtil {
    /**
     * Expects a top-level JSON array of objects, and each one becomes a VoteSortBean holding the
     * id and the name key as text. A malformed response or a non-object element throws
     * JSONException out of the method, so no partial list is returned. An empty array gives an
     * empty list.
     */
    public static ArrayList<VoteSortBean> getVoteSortList(String response) throws Exception{
        ArrayList<VoteSortBean> mVoteSortList= new ArrayList<>();
        // The JSONArray constructor rejects text that is not a JSON array by throwing
        // JSONException, which is declared on the method and left to the caller.
        JSONArray jsonArray=new JSONArray(response);
        int len=jsonArray.length();
        for(int i=0;i<len;i++){
            VoteSortBean bean=new VoteSortBean();
            JSONObject objct=jsonArray.getJSONObject(i);
            bean.setId(JsonUtil.parseJsonBykey(objct, "id"));
            bean.setText(JsonUtil.parseJsonBykey(objct, "name"));
            mVoteSortList.add(bean);
        }
        return mVoteSortList;
    }

    /**
     * Builds one VoteBean per array element, in array order, with the basic fields and an optional
     * cover picture. As in getVoteSortList, a malformed response or a non-object element throws to
     * the caller.
     */
    public static ArrayList<VoteBean> getVoteList(String response) throws Exception{
        ArrayList<VoteBean> mVoteList= new ArrayList<>();
        JSONArray jsonArray=new JSONArray(response);
        int len=jsonArray.length();
        for(int i=0;i<len;i++){
            VoteBean bean=new VoteBean();
            JSONObject objct=jsonArray.getJSONObject(i);
            bean.setId(JsonUtil.parseJsonBykey(objct, "id"));
            bean.setTitle(JsonUtil.parseJsonBykey(objct, "title"));
            bean.setDescribes(JsonUtil.parseJsonBykey(objct, "describes"));
            bean.setStatus_flag(JsonUtil.parseJsonBykey(objct, "status_flag"));
            bean.setIsLogin(JsonUtil.parseJsonBykey(objct, "is_user_login"));
            // Picture trouble is contained to the one item. getString throws JSONException when
            // any of the four parts is missing; the catch logs it, and the bean is still added
            // with no picture URL.
            try{
                if(!Util.isEmpty(JsonUtil.parseJsonBykey(objct, "pictures_info"))){
                    JSONObject picObj=objct.getJSONObject("pictures_info");
                    if(picObj != null){
                        // Parts are joined as they are, so host "h/", dir "d/", filepath "p/" and
                        // filename "f.jpg" give "h/d/p/f.jpg". The slashes must come from the
                        // server values.
                        bean.setPicUrl(picObj.getString("host") + picObj.getString("dir") + picObj.getString("filepath") + picObj.getString("filename"));
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // The bean is added even when its picture was skipped, so on return the list holds one
            // bean per array element.
            mVoteList.add(bean);
        }
        return mVoteList;
    }
    /**
     * Reads only the first element of the response array as the detail of one vote. A
     * JSONException anywhere is logged, and the bean is returned with whatever fields were set
     * before the failure. Causes include malformed text, an empty array, or an option_title that
     * is not an array. A failure at the very start therefore yields a blank bean rather than an
     * exception.
     */
    public static VoteBean parse(String response) {

        VoteBean voteBean = new VoteBean();
        try {
            JSONArray json = new JSONArray(response);
            JSONObject objct = json.getJSONObject(0);
            if(objct == null){
                voteBean = null;
            }else {
                voteBean.setId(JsonUtil.parseJsonBykey(objct, "id"));
                voteBean.setTitle(JsonUtil.parseJsonBykey(objct, "title"));
                voteBean.setDescribes(JsonUtil.parseJsonBykey(objct, "describes"));
                voteBean.setIsUserLogin(JsonUtil.parseJsonBykey(objct, "is_user_login"));
                voteBean.setIsVerifyCode(JsonUtil.parseJsonBykey(objct, "is_verify_code"));

                voteBean.setStatus_flag(JsonUtil.parseJsonBykey(objct, "status_flag"));
                // When max_option is empty the limit defaults to 1. A non-numeric value makes
                // Integer.parseInt throw NumberFormatException, which the JSONException catch does
                // not handle, so it leaves parse.
                voteBean.setMax_option(Integer.parseInt(Util.isEmpty(JsonUtil.parseJsonBykey(objct, "max_option"))?"1":JsonUtil.parseJsonBykey(objct,"max_option")));   //问卷最大可选项数目
                // Uses the same defaulting as max_option: an empty min_option becomes 1.
                voteBean.setMin_option(Integer.parseInt(Util.isEmpty(JsonUtil.parseJsonBykey(objct, "min_option"))?"1":JsonUtil.parseJsonBykey(objct, "min_option"))); //问卷最小可选项数目

                voteBean.setCreate_time(JsonUtil.parseJsonBykey(objct, "create_time"));
                voteBean.setOptionType(JsonUtil.parseJsonBykey(objct, "option_type"));  //选项类型
                voteBean.setPreson_count(JsonUtil.parseJsonBykey(objct, "person_total"));   //总参与投票人数
                voteBean.setIs_next_page(JsonUtil.parseJsonBykey(objct, "is_next_page"));
                voteBean.setVerify_type(JsonUtil.parseJsonBykey(objct, "verify_type"));
                voteBean.setCopywriting_credit(JsonUtil.parseJsonBykey(objct, "copywriting_credit"));

                // The cover picture is optional. pictures_info is read only when non-empty, and a
                // missing part inside it throws from getString, is logged, and leaves IndexPic
                // unset.
                try{
                    if(!Util.isEmpty(JsonUtil.parseJsonBykey(objct, "pictures_info"))){
                        JSONObject picObj=objct.getJSONObject("pictures_info");
                        if(picObj != null){
                            String imgUrl= picObj.getString("host") + picObj.getString("dir") + picObj.getString("filepath") + picObj.getString("filename");
                            voteBean.setIndexPic(imgUrl);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                // The vote's own media sits under other_info. The outer catch ignores any failure
                // here without logging, so the options below are still parsed.
                try {
                    if(objct.has("other_info") && !Util.isEmpty(JsonUtil.parseJsonBykey(objct, "other_info"))){
                        JSONObject otherObj = objct.getJSONObject("other_info");
                        if(otherObj != null){
                            try{
                                // Unlike the option-level blocks further down, these reads do not
                                // check has() first. A missing key makes getJSONArray throw, the
                                // inner catch logs it, and the field stays unset.
                                JSONArray picArr = otherObj.getJSONArray("pictures");
                                if(picArr != null){
                                    List<String> list = new ArrayList<>();
                                    int len = picArr.length();
                                    for(int i = 0; i < len; i++){
                                        JSONObject picObj = picArr.getJSONObject(i);
                                        // Parts are read through parseJsonBykey here, rather than
                                        // through getString as for the cover image above.
                                        String imgUrl = JsonUtil.parseJsonBykey(picObj, "host") + JsonUtil.parseJsonBykey(picObj, "dir") + JsonUtil.parseJsonBykey(picObj, "filepath") + JsonUtil.parseJsonBykey(picObj, "filename");
                                        list.add(imgUrl);
                                    }
                                    voteBean.setPicArr(list);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            // Each media kind has its own try, so a missing videos array does not
                            // stop audios or publishcontents from being read.
                            try{
                                JSONArray videoArr = otherObj.getJSONArray("videos");
                                // Only the first video is used. An empty array makes
                                // getJSONObject(0) throw and leaves the video fields unset.
                                JSONObject videoObj = videoArr.getJSONObject(0);
                                if(videoObj != null){
                                    voteBean.setVideoImg(JsonUtil.parseJsonBykey(videoObj, "img_info"));
                                    voteBean.setVideoUrl(JsonUtil.parseJsonBykey(videoObj, "url"));
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            try{
                                JSONArray audioArr = otherObj.getJSONArray("audios");
                                JSONObject audioObj = audioArr.getJSONObject(0);
                                if(audioObj != null){
                                    voteBean.setAudioUrl(JsonUtil.parseJsonBykey(audioObj, "url"));
                                    voteBean.setDuration(JsonUtil.parseJsonBykey(audioObj, "duration"));
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            try{
                                // Only the first linked content item is copied, into the P_
                                // fields.
                                JSONArray publishArr = otherObj.getJSONArray("publishcontents");
                                JSONObject publishObj = publishArr.getJSONObject(0);
                                if(publishObj != null){
                                    voteBean.setP_brief(JsonUtil.parseJsonBykey(publishObj, "brief"));
                                    voteBean.setP_title(JsonUtil.parseJsonBykey(publishObj, "title"));
                                    voteBean.setP_content_fromid(JsonUtil.parseJsonBykey(publishObj, "content_fromid"));
                                    voteBean.setP_id(JsonUtil.parseJsonBykey(publishObj, "id"));
                                    voteBean.setP_module(JsonUtil.parseJsonBykey(publishObj, "module_id"));
                                    voteBean.setP_imgInfo(JsonUtil.parseJsonBykey(publishObj, "img_info"));
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    }
                }catch (Exception e){

                }

                //解析问题部分数据
                int total = 0;
                // Per-option counts are summed into total, which is the fallback used below when
                // question_total_ini cannot be parsed.
                List<VoteOptionsBean> optionsBean = new ArrayList<>();

                // Without option_title, neither the options list nor the vote total is set on the
                // bean.
                if(objct.has("option_title") && objct.getJSONArray("option_title") != null){
                    JSONArray array = objct.getJSONArray("option_title");//选项信息数组
                    int length = array.length();
                    for (int k = 0; k < length; k++) {
                        JSONObject objectI = array.getJSONObject(k);
                        VoteOptionsBean options =  new VoteOptionsBean();
                        options.setId(JsonUtil.parseJsonBykey(objectI, "id"));//选项id
                        options.setTitle(JsonUtil.parseJsonBykey(objectI, "title"));//选项文字内容
                        options.setDescribes(JsonUtil.parseJsonBykey(objectI, "describes"));//选项标题
                        // Option media follows the same layout as the vote's other_info. Here,
                        // though, each kind is guarded by has() and an emptiness check before it
                        // is read, and any failure is logged without skipping the option.
                        try{
                            if(objectI.has("other_info") && !Util.isEmpty(JsonUtil.parseJsonBykey(objectI, "other_info"))){
                                JSONObject otherObj = objectI.getJSONObject("other_info");
                                if(otherObj != null){
                                    try{
                                        if(otherObj.has("pictures") && !Util.isEmpty(JsonUtil.parseJsonBykey(otherObj, "pictures"))){
                                            JSONArray picArr = otherObj.getJSONArray("pictures");
                                            if(picArr != null){
                                                List<String> list = new ArrayList<>();
                                                int len = picArr.length();
                                                for(int i = 0; i < len; i++){
                                                    // Every listed picture is kept, in order, whereas
                                                    // video, audio and linked content keep only their
                                                    // first entry.
                                                    JSONObject picObj = picArr.getJSONObject(i);
                                                    String imgUrl = JsonUtil.parseJsonBykey(picObj, "host") + JsonUtil.parseJsonBykey(picObj, "dir") + JsonUtil.parseJsonBykey(picObj, "filepath") + JsonUtil.parseJsonBykey(picObj, "filename");
                                                    list.add(imgUrl);
                                                }
                                                options.setPicArr(list);
                                            }
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }

                                    try{
                                        if(otherObj.has("videos") && !Util.isEmpty(JsonUtil.parseJsonBykey(otherObj, "videos"))){
                                            JSONArray videoArr = otherObj.getJSONArray("videos");
                                            JSONObject videoObj = videoArr.getJSONObject(0);
                                            if(videoObj != null){
                                                options.setVideoImg(JsonUtil.parseJsonBykey(videoObj, "img_info"));
                                                options.setVideoUrl(JsonUtil.parseJsonBykey(videoObj, "url"));
                                            }
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }

                                    try{
                                        if(otherObj.has("audios") && !Util.isEmpty(JsonUtil.parseJsonBykey(otherObj, "audios"))){
                                            JSONArray audioArr = otherObj.getJSONArray("audios");
                                            JSONObject audioObj = audioArr.getJSONObject(0);
                                            if(audioObj != null){
                                                options.setAudioUrl(JsonUtil.parseJsonBykey(audioObj, "url"));
                                                options.setDuration(JsonUtil.parseJsonBykey(audioObj, "duration"));
                                            }
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }

                                    try{
                                        if(otherObj.has("publishcontents") && !Util.isEmpty(JsonUtil.parseJsonBykey(otherObj, "publishcontents"))){
                                            JSONArray publishArr = otherObj.getJSONArray("publishcontents");
                                            JSONObject publishObj = publishArr.getJSONObject(0);
                                            if(publishObj != null){
                                                options.setP_brief(JsonUtil.parseJsonBykey(publishObj, "brief"));
                                                options.setP_title(JsonUtil.parseJsonBykey(publishObj, "title"));
                                                options.setP_content_fromid(JsonUtil.parseJsonBykey(publishObj, "content_fromid"));
                                                options.setP_id(JsonUtil.parseJsonBykey(publishObj, "id"));
                                                options.setP_module(JsonUtil.parseJsonBykey(publishObj, "module_id"));
                                                options.setP_imgInfo(JsonUtil.parseJsonBykey(publishObj, "img_info"));
                                            }
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        // An empty or non-numeric ini_single counts as 0 votes.
                        int singleCount = ConvertUtils.toInt(JsonUtil.parseJsonBykey(objectI, "ini_single"));//当前选项票数
                        // Counting happens after the media blocks, so a bad picture or video never
                        // changes the tally.
                        options.setTotal(singleCount);
                        total += singleCount;
                        optionsBean.add(options);
                    }
                    voteBean.setOptionsBean(optionsBean);
                    try {
                        // question_total_ini takes priority over the summed counts. If it is empty
                        // or non-numeric, parseInt throws NumberFormatException and the sum is
                        // used instead. For example, options with ini_single values 3, 5 and empty
                        // give a total of 8, which is stored when question_total_ini is blank.
                        voteBean.setTotal(Integer.parseInt(JsonUtil.parseJsonBykey(objct, "question_total_ini")));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        voteBean.setTotal(total);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return voteBean;
    }
}
