/*
 * Three keys for the special module: special, special_content and special_detail, all lower case.
 */
package com.zenbefen.android.factory.constants;

public class SpecialApi {
	
	public static final String SPECIAL = "special";
	public static final String SPECIAL_CONTENT = "special_content";
	public static final String SPECIAL_DETAIL = "special_detail";

}
