// Stand-in for ZXing's Android client class NetworkSetting: a Wi-Fi network to join (name, password, security type).
package com.google.zxing.client.android.wifi;

public final class NetworkSetting {
	final String ssid;
	final String password;
	final WifiActivity.NetworkType networkType;

	public NetworkSetting(String ssid, String password, WifiActivity.NetworkType networkType) {
		this.ssid = ssid;
		this.password = password;
		this.networkType = networkType;
	}
}
