/*
 * Three lower-case keys for news search: textsearch, search_type and search_list.
 */
package com.zenbefen.android.factory.constants;

public class NewsSearchApi {

	/**  新闻全文搜索 **/
	public static final String TEXTSEARCH = "textsearch";
	
	public static final String SEARCH_TYPE = "search_type";
	
	public static final String SEARCH_LIST = "search_list";
}
