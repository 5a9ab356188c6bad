package com.zenbefen.android.factory.constants;

/**
 * Alipay merchant keys: set from the configuration's aliPay section at start, and replaced by an
 * order reply that carries its own keys.
 */
public class AlipayKeys {

	// 合作者身份ID
	public static String DEFAULT_PARTNER = "";
	// 卖家支付宝账号
	public static String DEFAULT_SELLER = "";
	// 商户私钥
	public static String PRIVATE = "";
	// 支付宝公钥
	public static String PUBLIC = "";
}
