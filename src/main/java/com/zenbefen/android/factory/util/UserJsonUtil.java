/*
 * Turns JSON response strings into the app's bean objects: home background image URLs, register
 * and login settings, user records with credit, avatar and reminder entries, third-party profile
 * fields, messages with a read flag taken from the local FinalDb store, and dated credit history.
 * Reads in the user and message parsers go through parseJsonBykey, so an absent key gives an empty
 * string instead of an exception. Optional nested objects are each parsed in their own try block,
 * so a malformed part only leaves its own fields unset and the bean is still added. Image URLs
 * join host, dir, filepath and filename with no separator.
 */
package com.zenbefen.android.factory.util;

import android.text.TextUtils;

import com.zenbefen.android.factory.bean.DBReadedBean;
import com.zenbefen.android.factory.bean.MineRemindBean;
import com.zenbefen.android.factory.bean.MyJiFenBean;
import com.zenbefen.android.factory.bean.MyJiFenItemBean;
import com.zenbefen.android.factory.bean.PicBean;
import com.zenbefen.android.factory.bean.UserBean;
import com.zenbefen.android.factory.bean.UserConfigBean;
import com.zenbefen.android.factory.bean.UserMessageBean;
import com.zenbefen.android.factory.variable.Variable;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json解析类
 */
public class UserJsonUtil {

	/**
	 * Never throws: returns "" when entity is null, the key is absent or getString fails. A JSON
	 * null comes back as the text "null", which is why callers test for "null" as well as for
	 * empty.
	 */
	public static String parseJsonBykey(JSONObject entity, String key) {
		String result = "";
		try {
			if (entity != null && entity.has(key)) {
				result = entity.getString(key);
			}
		} catch (JSONException e) {
		}
		return result;
	}
	
	/**
	 * Expects a JSON array of image objects and returns one URL per element, in array order;
	 * invalid JSON or a non-object element throws to the caller. E.g. an empty host with dir "a/",
	 * filepath "b/" and filename "c.png" gives "a/b/c.png".
	 */
	public static List<String> getHomeBg(String data)
			throws Exception {
		List<String> items = new ArrayList<String>();
		JSONArray array = new JSONArray(data);
		int size = array.length();
		for (int i = 0; i < size; i++) {
			JSONObject object = array.getJSONObject(i);
			String url = parseJsonBykey(object, "host")
					+ parseJsonBykey(object, "dir")
					+ parseJsonBykey(object, "filepath")
					+ parseJsonBykey(object, "filename");
			items.add(url);
		}
		return items;
	}


	/**
	 * Returns an empty list for empty data and null when the object has no usable "config" value.
	 * Otherwise it returns up to two beans, register first and then login. Invalid top-level JSON
	 * throws.
	 */
	public static ArrayList<UserConfigBean> getSettingConfigList(String data) throws Exception {
		ArrayList<UserConfigBean> list = new ArrayList<UserConfigBean>();
		if(!TextUtils.isEmpty(data)){
			JSONObject obj = new JSONObject(data);
			if(!TextUtils.isEmpty(parseJsonBykey(obj,"config"))){
				// parseJsonBykey returns a nested object as its JSON text, so that text is parsed
				// a second time here.
				JSONObject configObj = new JSONObject(parseJsonBykey(obj,"config"));
				if (configObj==null) {
					return null;
				}
				// Each entry has its own try block, so a "regConfig" that is not an object is
				// logged and skipped and the login entry is still read.
				try {
					if(!Util.isEmpty(parseJsonBykey(configObj,"regConfig"))){
						UserConfigBean configBean = new UserConfigBean();
						JSONObject jsonO = configObj.getJSONObject("regConfig");
						if(jsonO != null){
							configBean.setType("register");
							configBean.setUrl(parseJsonBykey(jsonO,"url"));
							configBean.setOpened(parseJsonBykey(jsonO, "close"));
							configBean.setText(parseJsonBykey(jsonO, "title"));
							list.add(configBean);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					if(!Util.isEmpty(parseJsonBykey(configObj,"loginConfig"))){
						UserConfigBean configBean = new UserConfigBean();
						JSONObject jsonO = configObj.getJSONObject("loginConfig");
						if(jsonO != null){
							configBean.setType("login");
							configBean.setUrl(parseJsonBykey(jsonO,"url"));
							configBean.setOpened(parseJsonBykey(jsonO, "close"));
							configBean.setText(parseJsonBykey(jsonO, "title"));
							configBean.setPassword_hint(parseJsonBykey(jsonO, "password_hint"));
							configBean.setMember_name_hint(parseJsonBykey(jsonO, "member_name_hint"));
							list.add(configBean);
						}
					}	
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}else {
				return null;
			}
		}
		return list;
	}
	
 /**
  * 获取具体可用的第三方配置
  * @param data
  * @return
  * @throws Exception
  */
	public static ArrayList<UserBean> getSettingList(String data)
			throws Exception {
		// Returns one UserBean per array element, in order. Empty data returns an empty list,
		// while unparsable data or a non-object element throws.
		ArrayList<UserBean> list = new ArrayList<UserBean>();
		JSONArray array = new JSONArray();
		if (!TextUtils.isEmpty(data)) {
			// An object containing "config" is read from its "plat" array; anything else is parsed
			// as a bare array. If "plat" is missing, array stays empty and an empty list is
			// returned.
			if (data.contains("config") && data.startsWith("{")) {
				JSONObject jsonObj = new JSONObject(data);
				if (!TextUtils.isEmpty(parseJsonBykey(jsonObj,"plat"))) {
					array = jsonObj.getJSONArray("plat");
				}
			}else {
				array = new JSONArray(data);
			}
			int size = array.length();
			for (int i = 0; i < size; i++) {
				UserBean bean = new UserBean();
				JSONObject obj = array.getJSONObject(i);
				bean.setAbout(parseJsonBykey(obj, "about"));
				bean.setName(parseJsonBykey(obj, "name"));
				bean.setMark(parseJsonBykey(obj,"mark"));
				bean.setType(parseJsonBykey(obj, "type"));
				bean.setAccess_token(parseJsonBykey(obj, "access_token"));
				bean.setMember_name(parseJsonBykey(obj, "member_name"));
				bean.setNick_name(parseJsonBykey(obj, "nick_name"));
				bean.setMember_id(parseJsonBykey(obj, "member_id"));
				bean.setIsBind(parseJsonBykey(obj, "is_bind"));
				bean.setIs_bind_mobile(parseJsonBykey(obj, "is_bind_mobile"));
				bean.setMobile(parseJsonBykey(obj, "mobile"));
				bean.setEmail(parseJsonBykey(obj, "email"));
				bean.setGraname(parseJsonBykey(obj, "graname"));  //获取会员等级名
				bean.setIsSign(parseJsonBykey(obj, "isSign"));
				bean.setDigital(parseJsonBykey(obj, "digital"));
				bean.setDigitalname(parseJsonBykey(obj, "digitalname"));
				bean.setNextgraderate(parseJsonBykey(obj, "nextgraderate"));
				bean.setNextgrade(parseJsonBykey(obj, "nextgrade"));
				bean.setCopywriting_credit(parseJsonBykey(obj, "copywriting_credit"));
				bean.setExtensionTel(parseJsonBykey(obj, "brief"));
				// A missing or non-object "credit" value is caught and logged, and both credit
				// fields stay unset.
				try {
					JSONObject credit_obj = obj.getJSONObject("credit");
					if (credit_obj != null) {
						bean.setCredit1(parseJsonBykey(credit_obj, "credit1"));
						bean.setCredit2(parseJsonBykey(credit_obj, "credit2"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				bean.setIs_exist_password(parseJsonBykey(obj,"is_exist_password"));
				try {
					JSONObject app_pic = obj.getJSONObject("avatar");
					if (app_pic!=null) {
						String host = parseJsonBykey(app_pic, "host");
						String dir = parseJsonBykey(app_pic, "dir");
						String filepath = parseJsonBykey(app_pic, "filepath");
						String filename = parseJsonBykey(app_pic, "filename");
                        // The avatar is set only when host and filename are both non-empty and not
                        // the text "null". dir and filepath may be empty, so host "h/" with
                        // filename "x.jpg" and nothing else gives "h/x.jpg".
                        if(!TextUtils.isEmpty(host)&&!"null".equals(host)&&!TextUtils.isEmpty(filename)&&!"null".equals(filename)){
                        	String s = host + dir + filepath + filename;
							bean.setAvatar(s);
                        }
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// getString turns a JSON null into "null", so this test skips both an absent
					// and a null "myData" before it is read as an array of reminder entries.
					if(obj.has("myData") && !TextUtils.isEmpty(obj.getString("myData")) && !"null".equals(obj.getString("myData"))){
						JSONArray remindArr = obj.getJSONArray("myData");
						MineRemindBean rbean = null;
						ArrayList<MineRemindBean> myDataList = new ArrayList<MineRemindBean>();
						for(int j=0;j<remindArr.length();j++){
							rbean = new MineRemindBean();
							JSONObject robj = remindArr.getJSONObject(j);
							rbean.setTitle(parseJsonBykey(robj, "title"));
							rbean.setMark(parseJsonBykey(robj,"mark"));
							rbean.setTotal(parseJsonBykey(robj,"total"));
							rbean.setUrl(parseJsonBykey(robj,"url"));
							myDataList.add(rbean);
						}
						bean.setMyDate(myDataList);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				list.add(bean);
			}
		}
		return list;
	}

	/**
	 * Reads a third-party profile: top-level name, screen_name and avatar_large, plus head, nick,
	 * name and openid from a nested "data" object when one is present. Invalid JSON, or a "data"
	 * value that is not an object, throws to the caller.
	 */
	public static UserBean getSettingBean(String data) throws Exception {
		UserBean bean = new UserBean();
		JSONObject obj = new JSONObject(data);
		bean.setSina_name(parseJsonBykey(obj, "name"));
		bean.setSina_screen_name(parseJsonBykey(obj, "screen_name"));
		bean.setSina_avatar_url(parseJsonBykey(obj, "avatar_large"));
		if (obj.has("data") && !TextUtils.isEmpty(obj.getString("data")) && !"null".equals(obj.getString("data"))) {
			JSONObject tencentObj = obj.getJSONObject("data");
			bean.setTencent_head(parseJsonBykey(tencentObj, "head"));
			bean.setTencent_nick(parseJsonBykey(tencentObj, "nick"));
			bean.setName(parseJsonBykey(tencentObj, "name"));
			bean.setTencent_openid(parseJsonBykey(tencentObj, "openid"));
		}
		return bean;
	}

	/**
	 * Does not throw on bad JSON: the error is logged and the list built so far is returned, which
	 * may be empty.
	 */
	public static ArrayList<UserMessageBean> getMessageList(FinalDb fdb, String data) {
		ArrayList<UserMessageBean> list = new ArrayList<UserMessageBean>();
		try {
			JSONArray array = new JSONArray(data);
			if (array != null && array.length() > 0) {
				int size = array.length();
				for (int i = 0; i < size; i++) {
					JSONObject obj = array.getJSONObject(i);
					if (obj == null) {
						return null;
					} else {
						UserMessageBean bean = new UserMessageBean();
						bean.setId(parseJsonBykey(obj, "id"));
						bean.setTitle(parseJsonBykey(obj, "title"));
						bean.setTime(parseJsonBykey(obj, "send_time"));
						bean.setDetail(parseJsonBykey(obj, "content"));
						// Looks up DBReadedBean rows whose dataId equals the message id. A found
						// row marks the message read and adds its id to the shared
						// Variable.READED_ITEM_IDS. When the query yields no rows or fails, the
						// silent catch leaves the read flag unset.
						try {
							// quotes are doubled so the id stays inside the SQL string literal
							String safeId = String.valueOf(bean.getId()).replace("'", "''");
							List<DBReadedBean> rs = fdb.findAllByWhere(DBReadedBean.class, "dataId='" + safeId + "'");
							if (rs != null && rs.get(0) != null) {
								bean.setRead(true);
								Variable.READED_ITEM_IDS.add(bean.getId());
							} else {
								bean.setRead(false);
							}
						} catch (Exception e) {

						}
						list.add(bean);
					}

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	
	/**
	 * Returns null rather than an empty list for empty data or an empty array. Otherwise it builds
	 * one bean per object, holding its "dateline" and the items parsed from its "lists" text.
	 */
	public static ArrayList<MyJiFenBean> parseMyjiFen(String data) throws Exception{
		ArrayList<MyJiFenBean> list = null;
		if (!TextUtils.isEmpty(data)) {
			JSONArray arr = new JSONArray(data);
			if (arr != null && arr.length()!=0) {
				list = new ArrayList<MyJiFenBean>();
				int l = arr.length();
				for (int i = 0; i < l; i++) {
					JSONObject obj = arr.getJSONObject(i);
					if (obj != null) {
						MyJiFenBean jfBean = new MyJiFenBean();
						jfBean.setDateline(JsonUtil.parseJsonBykey(obj, "dateline"));
						// When the "lists" text does not parse as an array, the exception is
						// caught here and the entry is still added without items.
						try {
							jfBean.setLists(parseMyJiFenItem(JsonUtil.parseJsonBykey(obj, "lists")));
						} catch (Exception e) {
							e.printStackTrace();
						}	
						list.add(jfBean);
					}
				}
			}
		}
		return list;
	}
	
	/**
	 * Throws when data is not JSON array text and returns null for an empty array, so callers must
	 * handle both cases.
	 */
	public static ArrayList<MyJiFenItemBean> parseMyJiFenItem(String data) throws Exception{	
		ArrayList<MyJiFenItemBean> list = null;
		JSONArray arr = new JSONArray(data);
		if (arr != null && arr.length()!=0) {
			list = new ArrayList<MyJiFenItemBean>();
			int l = arr.length();
			for (int i = 0; i < l; i++) {
				JSONObject obj = arr.getJSONObject(i);
				if (obj != null) {
					MyJiFenItemBean iBean = new MyJiFenItemBean();
					iBean.setTitle(JsonUtil.parseJsonBykey(obj, "title"));
					iBean.setRemark(JsonUtil.parseJsonBykey(obj, "remark"));
					iBean.setCredit1(JsonUtil.parseJsonBykey(obj, "credit1"));
					iBean.setCredit2(JsonUtil.parseJsonBykey(obj, "credit2"));
					iBean.setDateline(JsonUtil.parseJsonBykey(obj, "dateline")); 
					
					// A missing or non-object "icon" is logged and leaves the icon unset.
					try {
						JSONObject indexObj = obj.getJSONObject("icon");
						if (indexObj!=null) {
							iBean.setIcon(parsePic(indexObj));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}	
					list.add(iBean);
				}
			}
		}
		return list;
	}
	
	/**
	 * Width and height are kept as the strings that were read; the URL pieces are joined as in
	 * getHomeBg.
	 */
	public static PicBean parsePic(JSONObject indexObj){
		String url = JsonUtil.parseJsonBykey(indexObj, "host")
				+ JsonUtil.parseJsonBykey(indexObj, "dir")
				+ JsonUtil.parseJsonBykey(indexObj, "filepath")
				+ JsonUtil.parseJsonBykey(indexObj, "filename");
		String imgwidth = JsonUtil.parseJsonBykey(indexObj, "imgwidth");
		String imgheight = JsonUtil.parseJsonBykey(indexObj, "imgheight");
		PicBean pBean = new PicBean();
		pBean.setUrl(url);
		pBean.setImgheight(imgheight);
		pBean.setImgwidth(imgwidth);
		return pBean;
	}
}
