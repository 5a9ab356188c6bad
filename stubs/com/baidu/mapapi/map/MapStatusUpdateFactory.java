// Stand-in for the Baidu map SDK's MapStatusUpdateFactory: makes centre and zoom changes.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {
	public static MapStatusUpdate newLatLng(LatLng target) {
		return new MapStatusUpdate(target, 0);
	}

	public static MapStatusUpdate zoomIn() {
		return new MapStatusUpdate(null, 1);
	}

	public static MapStatusUpdate zoomOut() {
		return new MapStatusUpdate(null, -1);
	}
}
