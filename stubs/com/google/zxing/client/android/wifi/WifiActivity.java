// Stand-in for ZXing's Android client class WifiActivity: started with the extras SSID, TYPE (WEP,
// WPA or none) and PASSWORD, it adds that network to the device's Wi-Fi settings, joins it and closes.
package com.google.zxing.client.android.wifi;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;

public class WifiActivity extends Activity {
	public enum NetworkType {
		NETWORK_WEP, NETWORK_WPA, NETWORK_NOPASS
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String type = getIntent().getStringExtra("TYPE");
		NetworkType networkType = "WEP".equalsIgnoreCase(type) ? NetworkType.NETWORK_WEP
				: type != null && type.toUpperCase().startsWith("WPA") ? NetworkType.NETWORK_WPA : NetworkType.NETWORK_NOPASS;
		String password = getIntent().getStringExtra("PASSWORD");
		connect(new NetworkSetting(getIntent().getStringExtra("SSID"), password == null ? "" : password, networkType));
		finish();
	}

	private void connect(NetworkSetting setting) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = '"' + setting.ssid + '"';
		if (setting.networkType == NetworkType.NETWORK_WPA) {
			config.preSharedKey = '"' + setting.password + '"';
		} else {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			if (setting.networkType == NetworkType.NETWORK_WEP) {
				config.wepKeys[0] = '"' + setting.password + '"';
				config.wepTxKeyIndex = 0;
			}
		}
		WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		int id = wifi.addNetwork(config);
		if (id >= 0) {
			wifi.enableNetwork(id, true);
		}
	}
}
