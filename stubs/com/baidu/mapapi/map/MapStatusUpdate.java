// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of the map's centre and/or zoom level.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
	final LatLng target;
	final float zoomBy;

	MapStatusUpdate(LatLng target, float zoomBy) {
		this.target = target;
		this.zoomBy = zoomBy;
	}
}
