// Stand-in for the Baidu location SDK's LocationClient: there is no device position here, so a fix
// is made from settings (system properties location.latitude, location.longitude, location.city,
// location.district, location.address) and handed to the registered listeners on the main thread
// after start() or requestLocation(); one fix per pending request, none once stopped.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	private boolean pending;

	/**
	 * The context is ignored and no location service is bound, unlike Baidu's client.
	 */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		deliver();
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	public void requestLocation() {
		if (started) {
			deliver();
		}
	}

	private void deliver() {
		if (pending) {
			return;
		}
		pending = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				pending = false;
				if (!started) {
					return;
				}
				BDLocation location = currentFix(option.needAddress);
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(location);
				}
			}
		});
	}

	private static BDLocation currentFix(boolean withAddress) {
		double lat = Double.parseDouble(System.getProperty("location.latitude", "38.4872"));
		double lon = Double.parseDouble(System.getProperty("location.longitude", "106.2309"));
		if (!withAddress) {
			return new BDLocation(lat, lon, null, null, null);
		}
		String city = System.getProperty("location.city", "银川市");
		String district = System.getProperty("location.district", "兴庆区");
		String address = System.getProperty("location.address", city + district);
		return new BDLocation(lat, lon, address, city, district);
	}
}
