/*
 * Wraps one MapView and the BaiduMap it returns, fetched once in the constructor so that every
 * call works on the same map. Screens call the zoom, traffic, location and marker methods while
 * the view is shown. They must forward their own onResume, onPause and onDestroy to the matching
 * methods here, because the MapView keeps its own lifecycle. Marker taps reach the screen through
 * the listener it passes, and each marker carries its bundle as extra info so the screen can read
 * back which item was tapped.
 */
package com.zenbefen.android.factory.util;

import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.zenbefen.android.factory.listeners.CurrentLocationListener;
import com.zenbefen.android.factory.location.LocationUtil;

import java.util.List;

/**
 * The road screens' helper around one MapView: zoom, the live-traffic layer, centring on the
 * user's position, markers (each with its data bundle) and the info window, and the MapView's
 * lifecycle.
 */
public class BaiduMapUtils {

	private final MapView mMapView;
	private final BaiduMap mBaiduMap;

	public BaiduMapUtils(MapView mapView) {
		mMapView = mapView;
		// Taken once, so the map object stays tied to this view for the helper's whole life.
		mBaiduMap = mapView.getMap();
	}

	public BaiduMap getBaiduMap() {
		return mBaiduMap;
	}

	public void mapZoomIn() {
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomIn());
	}

	public void mapZoomOut() {
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomOut());
	}

	/** Shows or hides the live-traffic layer. */
	public void openNowMap(boolean open) {
		mBaiduMap.setTrafficEnabled(open);
	}

	/** Locates the user once and moves the map there. */
	public void getLocation() {
		// Only the success callback is handled; if no position is reported, the map stays where it
		// is.
		LocationUtil.getLocation(mMapView.getContext(), false, new CurrentLocationListener() {
			@Override
			public void onReceiveLocationSuccess(String lat, String lon) {
				// lat and lon arrive as text, and a value that is not a number throws
				// NumberFormatException inside the callback.
				LatLng ll = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(ll));
			}
		});
	}

	/**
	 * Replaces the map's markers: one per position, with the icon and data bundle of the same
	 * index; a tap on one goes to the listener. The map moves to the first.
	 */
	public void addMultiMapMarker(List<LatLng> positions, List<Bundle> bundles,
			List<BitmapDescriptor> icons, BaiduMap.OnMarkerClickListener listener) {
		// Clearing first removes every overlay added before, so each call shows only this set.
		mBaiduMap.clear();
		// The three lists are read by the same index, so bundles and icons must be at least as
		// long as positions or get() throws.
		for (int i = 0; i < positions.size(); i++) {
			mBaiduMap.addOverlay(new MarkerOptions().position(positions.get(i))
					.icon(icons.get(i)).extraInfo(bundles.get(i)));
		}
		// One listener serves the whole map, so this replaces any listener set by an earlier call.
		mBaiduMap.setOnMarkerClickListener(listener);
		// An empty list leaves the map cleared without moving it.
		if (!positions.isEmpty()) {
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(positions.get(0)));
		}
	}

	/** Adds one marker at the given coordinates (text); coordinates that are no numbers add none. */
	public void addSingleMapMarker(String latitude, String longitude, BitmapDescriptor icon,
			BaiduMap.OnMarkerClickListener listener) {
		try {
			LatLng ll = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
			mBaiduMap.addOverlay(new MarkerOptions().position(ll).icon(icon));
			mBaiduMap.setOnMarkerClickListener(listener);
		} catch (Exception e) {
		}
	}

	public void showInfoWindow(View view, LatLng position) {
		// The 0 is the window's vertical offset from the point, so the view is drawn right at the
		// position.
		mBaiduMap.showInfoWindow(new InfoWindow(view, position, 0));
	}

	public void hideInfoWindow() {
		mBaiduMap.hideInfoWindow();
	}

	public void onResume() {
		mMapView.onResume();
	}

	public void onPause() {
		mMapView.onPause();
	}

	public void onDestroy() {
		mMapView.onDestroy();
	}
}
