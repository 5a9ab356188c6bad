/*
 * Gets one high-accuracy fix from the Baidu location SDK and, when asked, an address for it.
 * getLocation keeps a new client in the static mLocClient. Its listener tears that client down on
 * the first callback, reports the coordinates, then either uses Baidu's own address or calls
 * getAccurateLocation. That method queries the Google geocoder through loadUrl on a new thread.
 * Results and failures all go to one CurrentLocationListener.
 */
package com.zenbefen.android.factory.location;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.zenbefen.android.factory.base.BaseApplication;
import com.zenbefen.android.factory.listeners.CurrentLocationListener;
import com.zenbefen.android.factory.util.Util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationUtil {

	/**
	 * Holds the client from the latest getLocation call; a second call replaces it, and onDestroy
	 * stops and clears whichever client is held.
	 */
	public static LocationClient mLocClient = null;

	public static void onDestroy(Context c) {
		try {
			if (mLocClient != null) {
				mLocClient.stop();
				mLocClient = null;
			}
		} catch (Exception e) {
			Util.log("wuxi", "百度地图初始化定位 ， onDestory error : " + e);
			e.printStackTrace();
		}
	}

	public static void getLocation(final Context c, final boolean isGetAccurateLocation, final CurrentLocationListener l) {
		try {
			BaseApplication context = BaseApplication.getInstance();
			mLocClient = new LocationClient(context);
			mLocClient.registerLocationListener(new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation location) {
					// Stops and clears the shared client before handling the result, so the
					// request ends with this callback.
					onDestroy(c);
					if (location == null) {
						if (l != null)
							l.onReceiveLocationFail();
						return;
					}
					Util.log("地址:%0", location.getAddrStr());// 返回地址信息
					Util.log("定位类型:%0", location.getLocType());// get定位类型
					Util.log("定位精度:%0", (location.getRadius() + "m"));
					Util.log("latitude:%0", location.getLatitude());
					Util.log("longitude:%0", location.getLongitude());// 获取经纬度
					String latitude = String.valueOf(location.getLatitude());
					String longitude = String.valueOf(location.getLongitude());
					if (l != null) {
						l.onReceiveLocationSuccess(latitude, longitude);
					}
					// Coordinates are reported as decimal strings before any address result, and
					// the address step runs only when the caller asked for it.
					if (isGetAccurateLocation && l != null) {
						final String address = location.getAddrStr();
						final String cityName = location.getCity();
						String districtName = location.getDistrict();
						List<String> addresses = new ArrayList<String>();
						addresses.add(address);
						// Baidu's address is used only when both address and city are present;
						// otherwise the coordinates are reverse-geocoded, and the answer comes
						// later from a background thread.
						if (TextUtils.isEmpty(address) || TextUtils.isEmpty(cityName)) {
							getAccurateLocation(latitude, longitude, l);
						} else {
							l.onGetAccurateLocation(addresses, cityName, districtName);
						}
					}
				}
			});

			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);// 允许打开gps
			option.setCoorType("bd09ll");// 设置为百度地图格式，定位结果为百度地图格式
			// Unlike GPS, this request allows GPS and uses high-accuracy mode, and it takes the
			// product name from c's package name.
			option.setLocationMode(LocationMode.Hight_Accuracy);
			option.setIsNeedAddress(true);
			option.setProdName(c.getPackageName());
			option.setTimeOut(5000);
			mLocClient.setLocOption(option);
			mLocClient.start();
		} catch (Exception e) {
			e.printStackTrace();
			l.onReceiveLocationFail();
		}
	}

	/**
	 * Runs on a new thread because loadUrl blocks, so every listener call made here arrives on
	 * that thread, not the caller's.
	 */
	public static void getAccurateLocation(final String latitude, final String longitude, final CurrentLocationListener l) {
		new Thread() {
			public void run() {
				try {
					String url = "http://maps.googleapis.com/maps/api/geocode/json?latlng=" + latitude + "," + longitude + "&sensor=true&language=zh-CN";
					String data = loadUrl(url);
					// An empty body leads to no listener call; a status other than ok, or any
					// exception, including a network error from loadUrl, reports a failure.
					if (!TextUtils.isEmpty(data)) {
						JSONObject obj = new JSONObject(data);
						if (parseJsonBykey(obj, "status").equalsIgnoreCase("ok")) {
							JSONArray arr = new JSONArray(parseJsonBykey(obj, "results"));
							List<String> list = new ArrayList<String>();
							String cityName = null;
							String districtName = null;
							// Matching is the same as in GoogleMapLocation: every formatted
							// address is kept, and the later locality or sublocality_level_1
							// result wins.
							for (int i = 0; i < arr.length(); i++) {

								JSONObject lobj = arr.getJSONObject(i);
								list.add(parseJsonBykey(lobj, "formatted_address"));
								JSONArray types = null;
								try {
									types = lobj.getJSONArray("types");
									boolean isFail = false;
									try {
										if (types.getString(0).equals("locality")) {
											cityName = lobj.getJSONArray("address_components").getJSONObject(0).getString("long_name");
										}
									} catch (Exception e) {
										isFail = true;
									}
									// A failed city read reports a failure, but the loop continues
									// and onGetAccurateLocation can still follow.
									if (isFail) {
										l.onReceiveLocationFail();
									}
									if (types.getString(0).equals("sublocality_level_1")) {
										districtName = lobj.getJSONArray("address_components").getJSONObject(0).getString("long_name");
									}
								} catch (Exception e) {

								}

							}
							l.onGetAccurateLocation(list, cityName, districtName);
						} else {
							l.onReceiveLocationFail();
						}
					}
				} catch (Exception e) {
					l.onReceiveLocationFail();
				}
			};
		}.start();
	}

	/**
	 * Same as GoogleMapLocation.parseJsonBykey: returns "" for a null object, a missing key or a
	 * read error.
	 */
	public static String parseJsonBykey(JSONObject obj, String key) {
		String value = "";
		if (obj != null) {
			if (obj.has(key)) {
				try {
					value = obj.getString(key);
				} catch (JSONException e) {
				}
			}
		}
		return value;
	}
	/**
	 * 发送http 请求， 获得json数据 参数url 请求url
	 * 
	 * @throws Exception
	 */
	public static String loadUrl(String url) throws Exception {
		// Lines are joined without separators because readLine strips them, and the bytes are
		// decoded with the platform default charset.
		StringBuilder sb = new StringBuilder();
		URL u = new URL(url);
		HttpURLConnection connection = (HttpURLConnection) u.openConnection();
		connection.setUseCaches(true);
		// Both timeouts are 30 seconds; an HTTP error status makes getInputStream throw, which
		// getAccurateLocation reports as a failure.
		connection.setConnectTimeout(30000);
		connection.setReadTimeout(30000);
		BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		String line;
		while ((line = in.readLine()) != null) {
			sb.append(line);
		}
		return sb.toString();
	}
}
