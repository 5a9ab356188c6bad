// Stand-in for the Baidu location SDK's BDLocation: one position fix, with its address when asked for.
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final String addrStr;
	private final String city;
	private final String district;

	BDLocation(double latitude, double longitude, String addrStr, String city, String district) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
		this.city = city;
		this.district = district;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	/** 161: a fix from the network. */
	public int getLocType() {
		return 161;
	}

	public float getRadius() {
		// Always 0 here; Baidu's SDK gives the fix's accuracy radius in metres.
		return 0f;
	}
}
