/*
 * Holds one constant, the app_list key, labelled in Chinese as public accounts.
 */
package com.zenbefen.android.factory.constants;

public class AppsApi {

	/**公众号**/
	public static final String APPLIST = "app_list";


}
