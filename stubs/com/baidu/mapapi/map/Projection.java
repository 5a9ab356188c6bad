// Stand-in for the Baidu map SDK's Projection: converts between map positions and MapView pixels
// with a plain linear projection around the map's centre (256 * 2^zoom pixels per 360 degrees).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
	private final LatLng center;
	private final double pixelsPerDegree;
	private final int width, height;

	Projection(LatLng center, float zoom, int width, int height) {
		this.center = center;
		// Latitude gets the same scale as longitude here, unlike the Mercator projection the real
		// map draws with.
		this.pixelsPerDegree = 256 * Math.pow(2, zoom) / 360;
		this.width = width;
		this.height = height;
	}

	public Point toScreenLocation(LatLng position) {
		return new Point((int) Math.round(width / 2.0 + (position.longitude - center.longitude) * pixelsPerDegree),
				(int) Math.round(height / 2.0 - (position.latitude - center.latitude) * pixelsPerDegree));
	}

	public LatLng fromScreenLocation(Point point) {
		return new LatLng(center.latitude - (point.y - height / 2.0) / pixelsPerDegree,
				center.longitude + (point.x - width / 2.0) / pixelsPerDegree);
	}
}
