/*
 * Parses a JSON array of cards into CardBean objects, each with an optional list of CardItemBean
 * entries built by parseCardItem, whose images come from parsePic. Expired cards are skipped.
 * Every item's read state is looked up in the FinalDb by its content_id, and read ids are also
 * added to the shared Variable.READED_ITEM_IDS collection. Malformed top-level JSON throws to the
 * caller, while failures inside one card's items or images are printed and that part is left
 * unset.
 */
package com.zenbefen.android.factory.util;

import android.text.TextUtils;

import com.zenbefen.android.factory.bean.CardBean;
import com.zenbefen.android.factory.bean.CardItemBean;
import com.zenbefen.android.factory.bean.CardPicBean;
import com.zenbefen.android.factory.bean.DBReadedBean;
import com.zenbefen.android.factory.variable.Variable;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardJosnUtil {

	/**
	 * Returns null for empty input or an empty array. Otherwise it returns a list that can be
	 * shorter than the array, because null entries and expired cards are dropped.
	 */
	public static List<CardBean> parseCard(FinalDb fdb, String data)
			throws Exception {
		if (TextUtils.isEmpty(data)) {
			return null;
		}

		JSONArray arr = new JSONArray(data);

		if (arr == null || arr.length() == 0) {
			return null;
		}

		List<CardBean> list = new ArrayList<CardBean>();
		JSONObject obj;
		for (int i = 0, l = arr.length(); i < l; i++) {
			obj = arr.getJSONObject(i);
			if (obj == null) {
				continue;
			}
			// 卡片时间判断 卡片逻辑有连载时间,判断当前的系统时间是否过了连载的时间
			String vStr = JsonUtil.parseJsonBykey(obj, "validtime");
			// validtime is in seconds and is scaled to milliseconds before it is compared with the
			// clock, so a value of 100 expires once the clock passes 100000 ms. Empty or "0" means
			// the card never expires. A non-numeric value throws NumberFormatException out of
			// parseCard.
			if (!TextUtils.isEmpty(vStr) && !TextUtils.equals(vStr, "0")) {
				long validtime = Long.parseLong(vStr);
				if ((System.currentTimeMillis()) > validtime * 1000) {
					continue;
				}
			}
			CardBean cBean = new CardBean();
			String id = JsonUtil.parseJsonBykey(obj, "id");
			cBean.setCardId(id);
			String title = JsonUtil.parseJsonBykey(obj, "title");
			cBean.setTitle(title);
			String is_title = JsonUtil.parseJsonBykey(obj, "is_title");
			cBean.setIs_title(is_title);
			String validTime = JsonUtil.parseJsonBykey(obj, "cardbg");
			cBean.setValidtime(validTime);
			String cNum = JsonUtil.parseJsonBykey(obj, "contentnumber");
			cBean.setContentnumber(cNum);
			String ctime = JsonUtil.parseJsonBykey(obj, "create_time");
			cBean.setCreate_time(ctime);
			String utime = JsonUtil.parseJsonBykey(obj, "update_time");
			cBean.setUpdate_time(utime);
			String isHtml = JsonUtil.parseJsonBykey(obj, "is_html");
			cBean.setIs_html(isHtml);
			String htmltext = "<a href='news#32115'>移动开发新阵地-超级App</a>";
			cBean.setHtmltext(htmltext);
			String htmlWidth = JsonUtil.parseJsonBykey(obj, "htmlwidth");
			cBean.setHtmlWidth(htmlWidth);
			String htmlHeight = JsonUtil.parseJsonBykey(obj, "htmlheight");
			cBean.setHtmlHeigh(htmlHeight);
			String more_link = JsonUtil.parseJsonBykey(obj, "more_link");
			cBean.setMore_link(more_link);
			//小图标控制字段
			String dingbian_outer_show = TextUtils.isEmpty(JsonUtil.parseJsonBykey(obj, "dingbian_outer_show"))?"1":JsonUtil.parseJsonBykey(obj, "dingbian_outer_show");
			cBean.setDingbian_outer_show(dingbian_outer_show);
			// The inner flag becomes "0" whenever the outer field is empty.
			String dingbian_inner_show = TextUtils.isEmpty(JsonUtil.parseJsonBykey(obj, "dingbian_outer_show"))?"0":JsonUtil.parseJsonBykey(obj, "dingbian_inner_show");
			cBean.setDingbian_inner_show(dingbian_inner_show);
			try{
					// Items are parsed only when contentnumber is a non-empty value other than
					// "0". A parse failure is printed, and the card is still added without items.
					if (!TextUtils.isEmpty(cNum)&&!cNum.equals("0")) {										
						String content = JsonUtil
								.parseJsonBykey(obj, "content");
						cBean.setCardItems(parseCardItem(fdb, content));
					}
			}catch( Exception e){
				e.printStackTrace();
			}
			
			list.add(cBean);
		}

		return list;
	}

	/**
	 * Unlike parseCard, this method does not check for empty data, and the JSONArray constructor
	 * throws on it. Returns null for an empty array.
	 */
	public static List<CardItemBean> parseCardItem(FinalDb fdb, String data)
			throws Exception {
		JSONArray arr = new JSONArray(data);

		if (arr == null || arr.length() == 0) {
			return null;
		}

		List<CardItemBean> list = new ArrayList<CardItemBean>();
		JSONObject obj;
		for (int i = 0, l = arr.length(); i < l; i++) {
			obj = arr.getJSONObject(i);
			if (obj == null) {
				continue;
			}
			CardItemBean iBean = new CardItemBean();

			String content_id = JsonUtil.parseJsonBykey(obj, "content_id");

			iBean.setContent_id(content_id);

			String cardid = JsonUtil.parseJsonBykey(obj, "cardid");
			iBean.setCardId(cardid);
			String module_id = JsonUtil.parseJsonBykey(obj, "module_id");
			iBean.setModule_id(module_id);
			String module_name = JsonUtil.parseJsonBykey(obj, "module_name");
			iBean.setModule_name(module_name);
			String title = JsonUtil.parseJsonBykey(obj, "title");
			iBean.setTitle(title);
			String brief = JsonUtil.parseJsonBykey(obj, "brief");
			iBean.setBrief(brief);
			String outlink = JsonUtil.parseJsonBykey(obj, "outlink");
			iBean.setOutlink(outlink);
			String cssid = JsonUtil.parseJsonBykey(obj, "cssid");
			iBean.setCssid(cssid);

			
			try {
				// Each item runs its own query, with quotes doubled in the id. A match marks the
				// item read and records its id in READED_ITEM_IDS. Any error leaves the read flag
				// untouched.
				List<DBReadedBean> rs = fdb.findAllByWhere(DBReadedBean.class,
					"dataId='" + content_id.replace("'", "''") + "'");
				if (rs != null && rs.get(0) != null) {
					iBean.setRead(true);
					Variable.READED_ITEM_IDS.add(content_id);
				} else {
					iBean.setRead(false);
				}
			} catch (Exception e) {
			}
			

			 
			 try {
				// An indexpic equal to "[]" means no image and is skipped. Any other value that is
				// not an object makes getJSONObject throw, and the catch prints it.
				if(!"[]".equals(JsonUtil.parseJsonBykey(obj, "indexpic"))){
				   JSONObject indexObj = obj.getJSONObject("indexpic");
					if(indexObj!=null) {
						CardPicBean pBean = parsePic(indexObj);
						iBean.setIndexpic(pBean);
					
					} 
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			 
			 try {
				 // A non-empty childs_data array becomes one CardPicBean per non-null entry. "[]"
				 // or an empty array leaves childs_data unset.
				 if(!"[]".equals(JsonUtil.parseJsonBykey(obj, "childs_data"))){
						JSONArray childArr = obj
								.getJSONArray("childs_data");
							
						if (childArr != null && childArr.length() > 0) {
			                   List<CardPicBean> childDatas = new ArrayList<CardPicBean>();
			                   JSONObject cObj;
			                   for(int j = 0,s =childArr.length();j<s ;j++){
			                	   cObj = childArr.getJSONObject(j);
				                    if(cObj!=null){
				                    	CardPicBean pBean = parsePic(cObj);
				       
				                    	childDatas.add(pBean);
				                    }
			                   }

							iBean.setChilds_data(childDatas);
							}
				 }
				} catch (Exception e) {
				e.printStackTrace();
				}
			list.add(iBean);
		}
		return list;
	}
	
	/**
	 * Joins host, dir, filepath and filename into one URL, with missing parts adding nothing.
	 * Width and height are kept as the raw strings, not as numbers.
	 */
	public static CardPicBean parsePic(JSONObject indexObj){
		String url = JsonUtil.parseJsonBykey(indexObj, "host") + JsonUtil.parseJsonBykey(indexObj, "dir")
				+ JsonUtil.parseJsonBykey(indexObj, "filepath") + JsonUtil.parseJsonBykey(indexObj, "filename");
			String imgwidth = JsonUtil.parseJsonBykey(indexObj, "imgwidth");
			String imgheight = JsonUtil.parseJsonBykey(indexObj, "imgheight");
			String id = JsonUtil.parseJsonBykey(indexObj, "id");
			String title = JsonUtil.parseJsonBykey(indexObj, "title");
			String brief = JsonUtil.parseJsonBykey(indexObj, "brief");
			String outlink = JsonUtil.parseJsonBykey(indexObj, "outlink");
		 
		CardPicBean pBean = new CardPicBean();
		pBean.setUrl(url);
		pBean.setImgheight(imgheight);
		pBean.setImgwidth(imgwidth);
		pBean.setId(id);
		pBean.setTitle(title);
		pBean.setBrief(brief);
		pBean.setOutlink(outlink);
		
		return pBean;
	}

}
