/*
 * Holds the style table for a theme, mapping css ids to CssStyle, plus slide and column settings;
 * get() looks styles up with fallback ids.
 */
package com.zenbefen.android.factory.views.css;

import java.util.HashMap;

public class ThemeStyle {

	public HashMap<String, CssStyle> cssids;
	public boolean showSlide = false;
	public int slideHeight ;
	public int slidePicCount ;
	public int columnNum = 1;

	public int padding = 0;



	/**
	 * Returns the style for _cssid, else the one under "3", else under "1" (null if none); when
	 * cssids is null the lookup throws, the exception is swallowed and null is returned.
	 */
	public CssStyle get(String _cssid) {
		CssStyle style = null;
		try {
			if (cssids != null && cssids.containsKey(_cssid)) {
				style = cssids.get(_cssid);
			} else if (cssids.containsKey("3")) {
				style = cssids.get("3");
			} else {
				style = cssids.get("1");
			}
		} catch (Exception e) {
		}
		return style;
	}

	/**
	 * Replaces the table with a new map holding the given entries, so later changes to the
	 * caller's map are not seen here.
	 */
	public void putAll(HashMap<String, CssStyle> items) {
		this.cssids = new HashMap<String, CssStyle>();
		this.cssids.putAll(items);
	}

}
