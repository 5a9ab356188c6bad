/*
 * Holds three configuration strings for the QR-code screen-sync calls, each looked up by a key
 * path in ConfigureUtils.api_map.
 */
package com.google.zxing;

import com.zenbefen.android.factory.constants.ApiConstants;
import com.zenbefen.android.factory.util.ConfigureUtils;

/**
 * Settings of the QR-code screen-sync service that Sync3ScreenControlActivity calls, read from the
 * loaded configuration (api section): API_HOST is the service's base URL, ending in "/".
 */
public class EwmConstants {
	/**
	 * Static finals are fixed when the class is first loaded, so the configuration must already be
	 * loaded by then; later changes to it are not seen here.
	 */
	public static final String API_HOST = ConfigureUtils.getMultiValue(ConfigureUtils.api_map, "ewm/api_host", "");

	/**
	 * The key path joins "baseset/" with the key name from ApiConstants; APP_ID below is built the
	 * same way.
	 */
	public static final String APP_KEY = ConfigureUtils.getMultiValue(ConfigureUtils.api_map,
			"baseset/" + ApiConstants.ANDROID_APP_KEY, "");

	public static final String APP_ID = ConfigureUtils.getMultiValue(ConfigureUtils.api_map,
			"baseset/" + ApiConstants.ANDROID_APP_ID, "");
}
