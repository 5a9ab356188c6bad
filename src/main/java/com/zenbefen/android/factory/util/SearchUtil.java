/*
 * Turns search-related JSON text from a server into lists of strings and beans. It also offers two
 * display helpers: one wraps labelled spans in font tags for HTML, and one recolors a bitmap icon.
 * Each parser reads fields through parseJsonBykey, which yields an empty string instead of
 * throwing, so a missing key leaves an empty value rather than aborting a record. The parsers
 * favour partial results: bad input gives an empty list or a fallback entry. Only
 * getNewsSearchFactor lets an unparseable top-level object escape as an exception.
 */
package com.zenbefen.android.factory.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.zenbefen.android.factory.bean.NewsResultBean;
import com.zenbefen.android.factory.bean.NewsSearchBean;
import com.zenbefen.android.factory.bean.SearchType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class SearchUtil {

	/**
	 * Returns "" when the object is null, lacks the key, or getString fails, so callers can store
	 * or concatenate the result without null checks.
	 */
	public static String parseJsonBykey(JSONObject str, String key) {
		String strs = "";
		if (str != null && str.has(key)) {
			try {
				strs = str.getString(key);
			} catch (JSONException e) {
			}
		}
		return strs;
	}

	public static ArrayList<String> getHotWord(String data) {
		ArrayList<String> finishList = new ArrayList<String>();
		JSONArray hotArray = null;
		try {
			// Malformed text leaves hotArray null, and the method then returns an empty list
			// rather than throwing.
			hotArray = new JSONArray(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (hotArray != null && hotArray.length() > 0) {
			int length = hotArray.length();
			for (int i = 0; i < length; i++) {
				try {
					// An element that is not an object throws here and is skipped, and empty
					// objects are skipped too; an object without a title still adds "".
					JSONObject jbj = hotArray.getJSONObject(i);
					if (jbj != null && jbj.length() > 0) {
						try {
							finishList.add(parseJsonBykey(jbj, "title"));
						} catch (Exception e) {
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return finishList;
	}

	// 获取搜索要素
	public static NewsSearchBean getNewsSearchFactor(String data)
			throws Exception {
		// Unlike the other parsers, a body that is not a JSON object throws out of this method to
		// the caller.
		NewsSearchBean newsSearchBean = new NewsSearchBean();
		JSONObject obj = new JSONObject(data);
		SearchType searchType;
		JSONArray columnArray;
		try {
			// Each of the three sections is parsed in its own try, so a failure in one leaves the
			// others intact.
			columnArray = obj.getJSONArray("column");

			// The list is built locally and set only after the loop, so any bad element discards
			// the whole section in favour of the single fallback entry below.
			ArrayList<SearchType> searchColumnList = new ArrayList<SearchType>();
			int columnLength = columnArray.length();
			for (int j = 0; j < columnLength; j++) {
				JSONObject json = columnArray.getJSONObject(j);
				SearchType Type = new SearchType();
				Type.setId_other(parseJsonBykey(json, "id"));
				Type.setName_title(parseJsonBykey(json, "name"));
				searchColumnList.add(Type);
			}
			newsSearchBean.setSearchColumn(searchColumnList);
		} catch (Exception e) {

			// Fallback entry with an empty id and the title "全部", used when "column" is missing or
			// malformed.
			ArrayList<SearchType> searchColumnList = new ArrayList<SearchType>();
			searchType = new SearchType();
			searchType.setId_other("");
			searchType.setName_title("全部");
			searchColumnList.add(searchType);
			newsSearchBean.setSearchColumn(searchColumnList);
			e.printStackTrace();
		}

		JSONArray typeArray;
		try {
			typeArray = obj.getJSONArray("type");
			ArrayList<SearchType> searchTypeList = new ArrayList<SearchType>();
			int length = typeArray.length();
			for (int j = 0; j < length; j++) {
				JSONObject json = typeArray.getJSONObject(j);
				SearchType type = new SearchType();
				// Type entries take their id from "bundle_id" and their name from "title".
				if (parseJsonBykey(json, "bundle_id") != null) {
					type.setId_other(parseJsonBykey(json, "bundle_id"));
				} else {
					type.setId_other("");
				}
				type.setName_title(parseJsonBykey(json, "title"));
				searchTypeList.add(type);
			}
			newsSearchBean.setSearchType(searchTypeList);
		} catch (Exception e) {
			ArrayList<SearchType> searchTypeList = new ArrayList<SearchType>();
			searchType = new SearchType();
			searchType.setId_other("");
			searchType.setName_title("全部");
			searchTypeList.add(searchType);
			newsSearchBean.setSearchType(searchTypeList);
			e.printStackTrace();
		}

		JSONArray timeArray;
		try {
			timeArray = obj.getJSONArray("time");

			ArrayList<SearchType> searchTimeList = new ArrayList<SearchType>();
			int timelength = timeArray.length();
			for (int j = 0; j < timelength; j++) {
				JSONObject json = timeArray.getJSONObject(j);
				SearchType Type = new SearchType();
				// Time entries use the "day" value as their id.
				Type.setId_other(parseJsonBykey(json, "day"));
				Type.setName_title(parseJsonBykey(json, "title"));
				searchTimeList.add(Type);
			}
			newsSearchBean.setSearchTime(searchTimeList);
		} catch (Exception e) {

			ArrayList<SearchType> searchTimeList = new ArrayList<SearchType>();
			searchType = new SearchType();
			// The time fallback uses id "0", where the column and type fallbacks use "".
			searchType.setId_other("0");
			searchType.setName_title("全部");
			searchTimeList.add(searchType);
			newsSearchBean.setSearchTime(searchTimeList);
			e.printStackTrace();
		}

		return newsSearchBean;

	}

	/**
	 * 获取搜索结果List<NewsResultBean>
	 */
	public static ArrayList<NewsResultBean> getNewsResultBeanList(String data) {
		System.currentTimeMillis();
		ArrayList<NewsResultBean> resultList = new ArrayList<NewsResultBean>();
		JSONArray resultArray = null;
		NewsResultBean resultBean = null;
		JSONObject jbj;
		try {
			// Only a failure to parse the array itself yields an empty list; per-element failures
			// are caught inside the loop.
			resultArray = new JSONArray(data);
			if (resultArray != null && resultArray.length() > 0) {
				int length = resultArray.length();
				for (int i = 0; i < length; i++) {
					resultBean = new NewsResultBean();
					try {
						// If an element is not an object, the bean is still added with whatever
						// fields were set before the failure, so list positions match array
						// positions.
						jbj = resultArray.getJSONObject(i);
						resultBean.setId(parseJsonBykey(jbj, "id"));
						resultBean.setTitle(parseJsonBykey(jbj, "title")); 

						resultBean.setColumn_name(parseJsonBykey(jbj,
								"column_name"));
						resultBean .setIshaveimg( parseJsonBykey(jbj,
										"is_have_indexpic"));

						resultBean.setBundle_id(parseJsonBykey(jbj, "bundle_id"));
						resultBean.setContent_fromid(parseJsonBykey(jbj,
								"content_fromid"));
						resultBean.setModule_id(parseJsonBykey(jbj, "module_id"));
						resultBean.setOutlink(parseJsonBykey(jbj, "outlink"));

						JSONObject img_obj = null;
						try {
							// A missing indexpic yields "", whose parse throws and leaves the
							// image URL unset. The URL is host, dir, filepath and filename joined
							// with no separator, e.g. "h/", "d/", "p/", "n.jpg" give
							// "h/d/p/n.jpg".
							img_obj = new JSONObject(parseJsonBykey(jbj,
									"indexpic"));
							resultBean
									.setImg_url(parseJsonBykey(img_obj, "host")
											+ parseJsonBykey(img_obj, "dir")
											+ parseJsonBykey(img_obj, "filepath")
											+ parseJsonBykey(img_obj, "filename"));
						} catch (Exception e) {
						}
					} catch (Exception e) {
					}
					resultList.add(resultBean);
				}
			}
		} catch (Exception e) {
		}
		return resultList;
	}

	public static String setWordColorByLabel(String str, String color,
			String label) {
		// replaceAll treats the label as a regex and treats "$" or "\" in the color as replacement
		// escapes; with label "em" and color "#f00", "<em>a</em>" becomes "<font
		// color=\"#f00\">a</font>".
		str = str.replaceAll("<" + label + ">", "<font color=\"" + color + "\">");
		str = str.replaceAll("</" + label + ">", "</font>");
		return str;
	}

	/**
	 * 彩色图片
	 * 
	 * @param drawable
	 * @param mColor
	 * @return
	 */
	public static BitmapDrawable getColorBitmapDrawable(Drawable drawable,
			int mColor) {
		// The drawable must be a BitmapDrawable; any other type fails this cast with
		// ClassCastException.
		BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
		// 取 drawable 的长宽
		Bitmap bitmap = bitmapDrawable.getBitmap();
		// 建立对应 bitmap
		Bitmap mAlphaBitmap = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);

		// 创建对应 bitmap 的画布
		Canvas mCanvas = new Canvas(mAlphaBitmap);
		Paint mPaint = new Paint();
		/**
		 * 关键实现代码
		 * **/
		// 设定颜色
		mPaint.setColor(mColor);
		// extractAlpha keeps only the alpha channel. Drawing it with the paint fills each visible
		// pixel with mColor at its original opacity and leaves transparent pixels clear, giving a
		// same-sized single-color silhouette.
		Bitmap alphaBitmap = bitmap.extractAlpha();
		// 用设定的颜色绘制源图的透明度轮廓
		mCanvas.drawBitmap(alphaBitmap, 0, 0, mPaint);
		BitmapDrawable bitmapDrawable2 = new BitmapDrawable(mAlphaBitmap);
		return bitmapDrawable2;
	}
}
