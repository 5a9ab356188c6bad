/*
 * Adapts a Baidu location callback to OnGetLocation: a null fix is passed on as null, while a real
 * fix first stops GPS's shared client and is then handed over.
 */
package com.zenbefen.android.factory.location;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

public class MyLocationListener implements BDLocationListener {
	private OnGetLocation getLocation;

	public MyLocationListener(OnGetLocation getLocation) {
		this.getLocation = getLocation;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null) {
			getLocation.getLocation(null);
		} else {
			GPS.stop();
			getLocation.getLocation(location);
		}
	}

	public void onReceivePoi(BDLocation poiLocation) {

	}

}
