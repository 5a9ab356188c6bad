// Stand-in for ZXing's Android client class LocaleManager: the Google domain ending for product
// searches in the device's country ("com" where there is no country site).
package com.google.zxing.client.android;

import java.util.Locale;

public final class LocaleManager {
	private LocaleManager() {
	}

	public static String getProductSearchCountryTLD() {
		// Only four countries are mapped here; ZXing's own table names many more.
		String country = Locale.getDefault().getCountry();
		if ("GB".equals(country)) {
			return "co.uk";
		} else if ("JP".equals(country)) {
			return "co.jp";
		} else if ("DE".equals(country)) {
			return "de";
		} else if ("FR".equals(country)) {
			return "fr";
		}
		return "com";
	}
}
