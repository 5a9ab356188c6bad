/*
 * Bare key strings for the bus module, without the slash-separated prefixes some other constant
 * classes use. The first eight carry Chinese labels and the last six do not.
 */
package com.zenbefen.android.factory.constants;

/**常量**/
public class BusApi {

	/** 公交实时动态**/
	public static final String REALTIME = "realtime";
	/**公交站牌**/
	public static final String STAND = "stand";
	/**公交互动**/
	public static final String ABOUTHC = "gjhc";
	/**公交资讯**/
	public static final String ABOUTZD = "gjzd";
	/**关于公交**/
	public static final String ABOUTGJ = "aboutgj";	
	/** 公交栏目 **/
	public static final String GONGJIAO_COLUMN = "gongjiao_column";
	/** 公交免责声明 **/
	public static final String DISCLAIMER = "disclaimer";
	/** 公交免责声明url **/
	public static final String DISCLAIMER_URL = "disclaimer_url";	

	/**
	 * LINE, LINE_INFO and STATION_LINE2 are separate keys whose values differ only by suffix, so a
	 * mistyped one reads another entry.
	 */
	public static final String LINE = "line";
	
	public static final String LINE_INFO = "line_info";
	
	public static final String STATION_LINE2 = "station_line2";
	
	public static final String LOCATION = "location";

	public static final String GJPIC = "gjpic";

	public static final String CHANGE = "change";

}
