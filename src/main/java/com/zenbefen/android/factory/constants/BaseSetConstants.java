/*
 * Keys under the baseset prefix, the same string ApiConstants.BASE_SET holds, each naming one base
 * setting such as showPhone.
 */
package com.zenbefen.android.factory.constants;

public class BaseSetConstants {


	public static final String  Show_Phone = "baseset/showPhone";

	public static final String ADVERTISEMENT = "baseset/advertisement";
	
	public static final String  APP_Right  = "baseset/app_right";
	
	public static final String Order_Detail_Alipay = "baseset/orderDetailAlipay";

}
