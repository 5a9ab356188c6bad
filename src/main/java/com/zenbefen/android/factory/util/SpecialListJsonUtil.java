/*
 * Turns server JSON for special-topic screens into beans. getSpecialList and getSpecialDetail
 * accept either a bare JSON array or an object holding "slide" plus "list" or "detail". Slide
 * entries become Summary objects whose content holds a picture URL. Array entries become
 * SpecialBean objects, and both lists are wrapped in one SpecialSlideBean. getSpecialContent turns
 * a bare array into SpecialContent items, and every image URL in the file is the concatenation of
 * host, dir, filepath and filename taken from an image object.
 */
package com.zenbefen.android.factory.util;

import android.text.TextUtils;

import com.zenbefen.android.factory.bean.SpecialBean;
import com.zenbefen.android.factory.bean.SpecialContent;
import com.zenbefen.android.factory.bean.SpecialSlideBean;
import com.zenbefen.android.factory.bean.Summary;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialListJsonUtil {
    /**
     *<b>功能：</b>专题列表 <br/>
     */
    public static SpecialSlideBean getSpecialList(String result) throws Exception{
    	ArrayList<SpecialBean> list = new ArrayList<SpecialBean>();
    	JSONArray array = null;
    	List<Summary> slideImgs = new ArrayList<Summary>();
        // The object form is taken only when the text starts with "{" and contains "slide"
        // anywhere, even inside a value. Any other text, such as "[{...}]", goes to the JSONArray
        // constructor, and text that is not an array makes it throw out of this method.
        if(result.contains("slide")&&result.startsWith("{")){
            JSONObject jsonObject = new JSONObject(result);
            if(!Util.isEmpty(BaseJsonUtil.parseJsonBykey(jsonObject, "slide"))){
                // The slide value comes back from parseJsonBykey as a string, so it is parsed a
                // second time into an array.
                JSONArray slideArray = new JSONArray(BaseJsonUtil.parseJsonBykey(jsonObject, "slide"));
                for(int i = 0, len = slideArray.length(); i < len; i++){
                    JSONObject obj = slideArray.getJSONObject(i);
                    if(obj != null){
                        Summary summary = new Summary();
                        JSONObject imgObj;
                        if(!Util.isEmpty(BaseJsonUtil.parseJsonBykey(obj, "indexpic"))){
                            imgObj = obj.getJSONObject("indexpic");
                            // Pieces are joined with no separator. For example, host "h/", dir
                            // "d/", filepath "p/" and filename "a.jpg" give "h/d/p/a.jpg".
                            StringBuffer buffer = new StringBuffer();
                            buffer.append(BaseJsonUtil.parseJsonBykey(imgObj, "host"));
                            buffer.append(BaseJsonUtil.parseJsonBykey(imgObj, "dir"));
                            buffer.append(BaseJsonUtil.parseJsonBykey(imgObj, "filepath"));
                            buffer.append(BaseJsonUtil.parseJsonBykey(imgObj, "filename"));
                            String imgUrl = buffer.toString();
                            // The content is set only for a non-empty URL, so a slide without a
                            // picture keeps the Summary's default content.
                            if(!Util.isEmpty(imgUrl))
                            	summary.setContent(imgUrl);
                        }
                        summary.setTitle(BaseJsonUtil.parseJsonBykey(obj, "title"));
                        summary.setId(BaseJsonUtil.parseJsonBykey(obj, "id"));
                        slideImgs.add(summary);
                    }
                }
            }
            // List items are read from "list" only when that key holds a non-empty value.
            if(!Util.isEmpty(BaseJsonUtil.parseJsonBykey(jsonObject, "list")))
                    array = new JSONArray(BaseJsonUtil.parseJsonBykey(jsonObject, "list"));
        }else
            array = new JSONArray(result);
    	SpecialBean bean = null;
    	JSONObject obj = null;
    	int size = array.length();
    	for(int i = 0; i<size; i++){
    		bean = new SpecialBean();
    		obj = array.getJSONObject(i);
    		
    		bean.setId(BaseJsonUtil.parseJsonBykey(obj, "id"));
    		// The bean title comes from the "name" key, not "title", and the outlink comes from
    		// "linkurl".
    		bean.setTitle(BaseJsonUtil.parseJsonBykey(obj, "name"));
    		bean.setOutlink(BaseJsonUtil.parseJsonBykey(obj, "linkurl"));
    		bean.setBrief(BaseJsonUtil.parseJsonBykey(obj, "brief"));  
    		bean.setCreate_time(BaseJsonUtil.parseJsonBykey(obj, "create_time")); 
    		bean.setUpdate_time(BaseJsonUtil.parseJsonBykey(obj, "update_time")); 
    		
    		JSONObject img_obj = null;
    		if(i < 5){ //前5条使用top_pic，其余使用indexpic
    			  
    			// A missing or unparsable picture object leaves img_obj null, so no image URL is
    			// set. top_pic failures are dropped silently, while indexpic failures print a
    			// stack trace.
    			try {
    				img_obj = new JSONObject(BaseJsonUtil.parseJsonBykey(obj, "top_pic"));
				} catch (Exception e) {
				}
    			
    		}else{
    			try {
    				img_obj = new JSONObject(BaseJsonUtil.parseJsonBykey(obj, "indexpic"));
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    			
    		}
    		if(img_obj!=null){
    			StringBuffer buffer = new StringBuffer();
				buffer.append(BaseJsonUtil.parseJsonBykey(img_obj, "host"));
				buffer.append(BaseJsonUtil.parseJsonBykey(img_obj, "dir"));
				buffer.append(BaseJsonUtil.parseJsonBykey(img_obj, "filepath"));
				buffer.append(BaseJsonUtil.parseJsonBykey(img_obj, "filename"));
				String imgUrl = buffer.toString();
    			bean.setImgUrl(imgUrl);
    		}
    		list.add(bean);
    	}
    	// Both lists are always set, even when empty. slideImgs stays empty whenever the input was
    	// a bare array.
    	SpecialSlideBean bean2 = new SpecialSlideBean();
    	bean2.setList(list);
    	bean2.setSlideImgs(slideImgs);
    	return bean2;
    }
    
    /**
     *<b>功能：</b>专题详情<br/>
     */
    public static SpecialSlideBean getSpecialDetail(String result) throws Exception{
    	ArrayList<SpecialBean> list = new ArrayList<SpecialBean>();
    	List<Summary> slideImgs = new ArrayList<Summary>();
    	JSONArray array = null;
        // Same branching as getSpecialList, except that items come from "detail" and each slide
        // also carries its link and module_id.
        if(result.contains("slide")&&result.startsWith("{")){
            JSONObject jsonObject = new JSONObject(result);
            if(!Util.isEmpty(BaseJsonUtil.parseJsonBykey(jsonObject, "slide"))){
                JSONArray slideArray = new JSONArray(BaseJsonUtil.parseJsonBykey(jsonObject, "slide"));
                for(int i = 0, len = slideArray.length(); i < len; i++){
                    JSONObject obj = slideArray.getJSONObject(i);
                    if(obj != null){
                        Summary summary = new Summary();
                        JSONObject imgObj;
                        if(!Util.isEmpty(BaseJsonUtil.parseJsonBykey(obj, "indexpic"))){
                            imgObj = obj.getJSONObject("indexpic");
                            StringBuffer buffer = new StringBuffer();
                            buffer.append(BaseJsonUtil.parseJsonBykey(imgObj, "host"));
                            buffer.append(BaseJsonUtil.parseJsonBykey(imgObj, "dir"));
                            buffer.append(BaseJsonUtil.parseJsonBykey(imgObj, "filepath"));
                            buffer.append(BaseJsonUtil.parseJsonBykey(imgObj, "filename"));
                            String imgUrl = buffer.toString();
                            if(!Util.isEmpty(imgUrl))
                            	summary.setContent(imgUrl);
                        }
                        summary.setTitle(BaseJsonUtil.parseJsonBykey(obj, "title"));
                        summary.setId(BaseJsonUtil.parseJsonBykey(obj, "id"));
                        
                        summary.setOutLink(BaseJsonUtil.parseJsonBykey(obj, "link"));
                        summary.setModuleId(BaseJsonUtil.parseJsonBykey(obj, "module_id"));
                        slideImgs.add(summary);
                    }
                }
            }
            if(!Util.isEmpty(BaseJsonUtil.parseJsonBykey(jsonObject, "detail")))
                    array = new JSONArray(BaseJsonUtil.parseJsonBykey(jsonObject, "detail"));
        }else
            array = new JSONArray(result);
    	SpecialBean bean = null;
    	JSONObject obj = null;
    	int size = array.length();
    	for(int i = 0; i<size; i++){
    		bean = new SpecialBean();
    		obj = array.getJSONObject(i);
    		
    		bean.setId(BaseJsonUtil.parseJsonBykey(obj, "id"));
    		bean.setTitle(BaseJsonUtil.parseJsonBykey(obj, "name"));
    		bean.setOutlink(BaseJsonUtil.parseJsonBykey(obj, "linkurl"));
    		bean.setBrief(BaseJsonUtil.parseJsonBykey(obj, "brief"));
    		// "summary" holds a JSON array string of {id, title, content} objects that becomes a
    		// Summary[] on the bean.
    		String summary = BaseJsonUtil.parseJsonBykey(obj, "summary");
    		if(!TextUtils.isEmpty(summary)){
    			try {
					JSONArray jsons = new JSONArray(summary);
					Summary[] summarys = new Summary[jsons.length()];
					int size2 = jsons.length();
					for (int n = 0; n< size2; n++) {
						JSONObject json = jsons.getJSONObject(n);
						summarys[n] = new Summary();
						summarys[n].setId(BaseJsonUtil.parseJsonBykey(json, "id"));
						summarys[n].setTitle(BaseJsonUtil.parseJsonBykey(json, "title"));
						summarys[n].setContent(BaseJsonUtil.parseJsonBykey(json, "content"));
					}
					// setSummary runs only after every element has parsed. A failure at any
					// element leaves the bean with no summary at all, not a partial array.
					bean.setSummary(summarys);
				} catch (Exception e) {
					e.printStackTrace();
				}
    		}
    		
    		JSONObject img_obj = null;
    		// Unlike getSpecialList, every item uses top_pic, whatever its position.
    		try {
    			img_obj = new JSONObject(BaseJsonUtil.parseJsonBykey(obj, "top_pic"));
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		
    			
    		if(img_obj!=null){
    			StringBuffer buffer = new StringBuffer();
				buffer.append(BaseJsonUtil.parseJsonBykey(img_obj, "host"));
				buffer.append(BaseJsonUtil.parseJsonBykey(img_obj, "dir"));
				buffer.append(BaseJsonUtil.parseJsonBykey(img_obj, "filepath"));
				buffer.append(BaseJsonUtil.parseJsonBykey(img_obj, "filename"));
				String imgUrl = buffer.toString();
    			bean.setImgUrl(imgUrl);
    		}
    		list.add(bean);
    	}
    	SpecialSlideBean bean2 = new SpecialSlideBean();
    	bean2.setList(list);
    	bean2.setSlideImgs(slideImgs);
    	return bean2;
    }
    
    /**
     *<b>功能：</b>专题内容列表in上面bean的内容下面<br/>
     */
    public static ArrayList<SpecialContent> getSpecialContent(String result) throws Exception{
    	ArrayList<SpecialContent> list = new ArrayList<SpecialContent>();
    	// Only a bare JSON array is accepted here; an object wrapper makes the constructor throw
    	// to the caller.
    	JSONArray array = new JSONArray(result);
    	SpecialContent bean = null;
    	JSONObject obj = null,img_obj = null;
    	int size = array.length();
    	for(int i = 0; i<size; i++){
    		bean = new SpecialContent();
    		obj = array.getJSONObject(i);
    		bean.setId(BaseJsonUtil.parseJsonBykey(obj, "id"));
    		bean.setBrief(BaseJsonUtil.parseJsonBykey(obj, "brief"));
    		bean.setTitle(BaseJsonUtil.parseJsonBykey(obj, "title"));
    		bean.setColumnId(BaseJsonUtil.parseJsonBykey(obj, "column_id"));
    		bean.setModuleId(BaseJsonUtil.parseJsonBykey(obj, "module_id"));
    		bean.setOutlink(BaseJsonUtil.parseJsonBykey(obj, "outlink"));
    		bean.setContent_fromid(BaseJsonUtil.parseJsonBykey(obj, "content_fromid"));
    		String sccolum = BaseJsonUtil.parseJsonBykey(obj, "special_content_column");
    		// Empty or whitespace-only column names, and the default-column label, are all stored
    		// as the literal string "null", so they share one value.
    		if (TextUtils.isEmpty(sccolum)||TextUtils.isEmpty(sccolum.trim())||TextUtils.equals("默认栏目", sccolum)) {
				sccolum ="null";
			}
    		bean.setSpecialContentColumn(sccolum);
    		try {
    			JSONArray imgPath = new JSONArray(BaseJsonUtil.parseJsonBykey(obj, "childs_data"));
    			StringBuffer sb = new StringBuffer();
    			int size2 = imgPath.length();
    			for (int n = 0; n < size2; n++) {
					JSONObject json = (JSONObject) imgPath.get(n);
					String url = BaseJsonUtil.parseJsonBykey(json, "host")+BaseJsonUtil.parseJsonBykey(json, "dir")+BaseJsonUtil.parseJsonBykey(json, "filepath")
	                		+BaseJsonUtil.parseJsonBykey(json, "filename");
					// Each URL is followed by "#", so two images give "u1#u2#" with a trailing
					// separator. If childs_data is absent or malformed, childImgPath is left
					// unset.
					sb.append(url).append("#");
				}
    			bean.setChildImgPath(sb.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
    		try {
				// The list thumbnail always comes from indexpic. A parse failure skips setImgUrl
				// for this item only.
				img_obj = new JSONObject(BaseJsonUtil.parseJsonBykey(obj, "indexpic"));
				if(img_obj!=null){
	    			String imgUrl = BaseJsonUtil.parseJsonBykey(img_obj, "host")+BaseJsonUtil.parseJsonBykey(img_obj, "dir")+BaseJsonUtil.parseJsonBykey(img_obj, "filepath")
	                		+BaseJsonUtil.parseJsonBykey(img_obj, "filename");
	    			bean.setImgUrl(imgUrl);
	    		}
			} catch (Exception e) {
				e.printStackTrace();
			}
    		list.add(bean);
    	}
    	return list;
    }

}
