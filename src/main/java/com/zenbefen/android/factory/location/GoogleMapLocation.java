/*
 * Turns the device's last known position into Chinese-language addresses using the Google
 * geocoding service. getLocation reads a cached fix from Android's LocationManager and formats it
 * as "lat,lon". getAddress sends that string to the geocoder through FinalHttp. It then reports to
 * a CurrentLocationListener every formatted address, plus the city and district it finds. An empty
 * location skips the request and reports a default city.
 */
package com.zenbefen.android.factory.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import com.zenbefen.android.factory.base.BaseApplication;
import com.zenbefen.android.factory.listeners.CurrentLocationListener;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleMapLocation {

	/** 获取当前位置 **/
	public String getLocation() {
		LocationManager lm = (LocationManager) BaseApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		// Asks for a free, coarse provider; with enabledOnly set to true, getBestProvider returns
		// null when no matching provider is enabled.
		criteria.setCostAllowed(false);
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		String providerName = lm.getBestProvider(criteria, true);// 从可用的位置提供器中，匹配以上标准的最佳提供器
		if (providerName != null) {
			Location location = lm.getLastKnownLocation(providerName);
			if (location == null) {
				location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			Util.log("location provider:%0", location == null ? "无法获取位置" : location.getProvider());
			if (location != null) {
				double latitude = location.getLatitude(); // 纬度
				double longitude = location.getLongitude(); // 经度
				Util.log("latitude:%0,longitude:%1", latitude, longitude);
				// Example: 31.2 and 121.5 become "31.2,121.5", the latlng form the geocoder URL
				// expects.
				return latitude + "," + longitude;
			}
		}
		// An empty string means there was no provider or no cached fix, and getAddress treats it
		// as the no-location case.
		return "";
	}

	public void getAddress(final CurrentLocationListener listener) {
		getAddress(getLocation(), listener);
	}

	/**
	 * Except in the empty case, the listener is called later from FinalHttp's callback rather than
	 * before this method returns.
	 */
	public void getAddress(String location, final CurrentLocationListener listener) {
		if (TextUtils.isEmpty(location)) {
			Util.log("无位置,测试侧滑城市:上海");
			// With no coordinates, the listener at once gets an empty address list,
			// Variable.CITY_NAME as the city and an empty district.
			listener.onGetAccurateLocation(new ArrayList<String>(), Variable.CITY_NAME, "");
		} else {
			String url = "http://maps.googleapis.com/maps/api/geocode/json?latlng=" + location + "&sensor=true&language=zh-CN";
			FinalHttp finalHttp = Util.getFinalHttp();
			finalHttp.get(url, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String data, String url) {
					if (TextUtils.isEmpty(data)) {
						listener.onReceiveLocationFail();
					} else {
						try {
							JSONObject obj = new JSONObject(data);
							// parseJsonBykey yields "" for a missing status, so such a reply
							// counts as a failure.
							if (parseJsonBykey(obj, "status").equalsIgnoreCase("ok")) {
								JSONArray arr = new JSONArray(parseJsonBykey(obj, "results"));
								List<String> addresses = new ArrayList<String>();

								String cityName = null;
								String districtName = null;
								// Each result adds its formatted address. City and district come
								// from the first address component of results whose first type is
								// locality or sublocality_level_1. A later match overwrites an
								// earlier one, and either name stays null if nothing matches.
								for (int i = 0; i < arr.length(); i++) {
									JSONObject lobj = arr.getJSONObject(i);
									addresses.add(parseJsonBykey(lobj, "formatted_address"));
									JSONArray types = null;
									try {
										types = lobj.getJSONArray("types");
										try {
											if (types.getString(0).equals("locality")) {
												cityName = lobj.getJSONArray("address_components").getJSONObject(0).getString("long_name");
											}
										} catch (Exception e) {
											// This reports a failure, yet the loop continues, so
											// onGetAccurateLocation can still be called
											// afterwards.
											listener.onReceiveLocationFail();
										}
										if (types.getString(0).equals("sublocality_level_1")) {
											districtName = lobj.getJSONArray("address_components").getJSONObject(0).getString("long_name");
										}
									} catch (Exception e) {

									}
								}
								listener.onGetAccurateLocation(addresses, cityName, districtName);
							} else {
								listener.onReceiveLocationFail();
							}
						} catch (JSONException e) {
							listener.onReceiveLocationFail();
						}
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					listener.onReceiveLocationFail();
				}

			});
		}
	}

	/**
	 * Returns the key's value as a string, or "" when the object is null, lacks the key or the
	 * read throws.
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
}
