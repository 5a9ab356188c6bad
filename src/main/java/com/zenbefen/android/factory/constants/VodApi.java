/*
 * Keys for the on-demand video module, all flat lower-case names such as vod, column and item.
 * LIST_HINT and LIST_HINT_EN are separate keys, the second marked en.
 */
package com.zenbefen.android.factory.constants;

public class VodApi {
 
	public static final String VOD = "vod";
	
	//详情的样式，返回的json里style
	public static final String VOD_DETAIL_STYLE = "vod_detail_style";
	//内容和专题点播，依赖的模块列表  VodDetail
	public static final String VOD_RELATED = "vod_related";
	
	public static final String COLUMN = "column";
	
	public static final String SUB_COLUMN = "sub_column";
	
	public static final String CCOLUMN = "ccolumn";
	
	public static final String ITEM = "item";
	
	public static final String VOD_SLIDE = "vod_slide";
	
	public static final String LIST_HINT = "list_hint";
	
	/**
	 * LIVE_DETAIL here holds live_detail, while LiveApi.LIVE_DETAIL holds LiveDetail; the two
	 * constants share a name but not a value.
	 */
	public static final String LIVE_DETAIL = "live_detail";
	
	
	public static final String LIST_HINT_EN = "list_hint_en";
}
