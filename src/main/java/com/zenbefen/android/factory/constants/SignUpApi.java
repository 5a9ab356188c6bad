/*
 * Two keys, list and feedback_list, with no module prefix in their values.
 */
package com.zenbefen.android.factory.constants;

public class SignUpApi {
	
	public static final String list = "list";
	
	public static final String feedback_list = "feedback_list";

}
