/*
 * Runs a one-shot Baidu location request and reports the result through an OnGetLocation callback.
 * The shared static option is configured once at class load. request builds a fresh client, wraps
 * the callback in MyLocationListener, starts the client and asks for a fix. MyLocationListener
 * calls stop once a fix arrives, which halts whichever client was created last.
 */
package com.zenbefen.android.factory.location;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.zenbefen.android.factory.base.BaseApplication;
import com.zenbefen.android.factory.util.Util;

public class GPS {
	public static LocationClient mLocationClient = null;
	public static BDLocationListener myListener;
	public static LocationClientOption option = new LocationClientOption();
	static {
		option.setOpenGps(false);// 不打开GPS
		option.setIsNeedAddress(true);
		option.setCoorType("bd09ll");// 设置坐标类型
		option.setTimeOut(5000);
		option.setLocationMode(LocationMode.Battery_Saving);
	}

	public static void request(OnGetLocation getLocation) {
		try {
			myListener = new MyLocationListener(getLocation);
			mLocationClient = new LocationClient(BaseApplication.getInstance());
			mLocationClient.registerLocationListener(myListener);
			mLocationClient.setLocOption(option);
			mLocationClient.start();
			// If start has not taken effect, no request is sent and only a log line is written.
			if (mLocationClient != null && mLocationClient.isStarted()) {
				mLocationClient.requestLocation();
			} else {
				Util.log("locClient is null or not started");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// An exception during setup reaches the caller as a null location.
			getLocation.getLocation(null);
		}
	}
	public static void stop() {
		Util.log("stop gps");
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
	}
}
