// Stand-in for the Baidu map SDK's BaiduMap: keeps the overlays added to it in a list, a centre and
// a zoom level; markers show as their icons in the MapView (a tap goes to the marker click
// listener) and the info window as its view, placed by a plain linear projection.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	private final MapView mapView;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private OnMarkerClickListener markerClickListener;
	private InfoWindow infoWindow;
	LatLng center = new LatLng(Double.parseDouble(System.getProperty("location.latitude", "38.4872")),
			Double.parseDouble(System.getProperty("location.longitude", "106.2309")));
	float zoom = 12;
	private float minZoom = 3, maxZoom = 21;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public Projection getProjection() {
		return new Projection(center, zoom, mapView.getWidth(), mapView.getHeight());
	}

	public void setMaxAndMinZoomLevel(float max, float min) {
		maxZoom = max;
		minZoom = min;
		setZoom(zoom);
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.target != null) {
			center = update.target;
		}
		setZoom(zoom + update.zoomBy);
		place();
	}

	/**
	 * Jumps to the new centre and zoom at once in this stub; the real BaiduMap animates the change
	 * over time.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	private void setZoom(float z) {
		zoom = Math.max(minZoom, Math.min(maxZoom, z));
	}

	/** There is no traffic data here, so the traffic layer shows nothing either way. */
	public void setTrafficEnabled(boolean enabled) {
	}

	/**
	 * This stub calls back on the next main-thread turn, whether or not anything has been drawn;
	 * the real map calls back only once it has finished loading.
	 */
	public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onMapLoaded();
			}
		});
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public Overlay addOverlay(OverlayOptions options) {
		// Only MarkerOptions get through this cast, so other overlay options that the real SDK
		// draws, such as polylines, fail here.
		final Marker marker = ((MarkerOptions) options).build();
		ImageView icon = new ImageView(mapView.getContext());
		if (marker.icon != null) {
			icon.setImageResource(marker.icon.resId);
		}
		icon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (markerClickListener != null) {
					markerClickListener.onMarkerClick(marker);
				}
			}
		});
		marker.view = icon;
		overlays.add(marker);
		mapView.addView(icon, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return marker;
	}

	public void clear() {
		for (Overlay o : overlays) {
			mapView.removeView(o.view);
		}
		overlays.clear();
		hideInfoWindow();
	}

	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		infoWindow = window;
		mapView.addView(window.view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void hideInfoWindow() {
		if (infoWindow != null) {
			mapView.removeView(infoWindow.view);
			infoWindow = null;
		}
	}

	/** Moves each shown view so that it stands on its position: markers by their bottom centre. */
	void place() {
		Projection projection = getProjection();
		for (Overlay o : overlays) {
			Point p = projection.toScreenLocation(((Marker) o).getPosition());
			o.view.setTranslationX(p.x - o.view.getWidth() / 2f);
			o.view.setTranslationY(p.y - o.view.getHeight());
		}
		if (infoWindow != null) {
			Point p = projection.toScreenLocation(infoWindow.position);
			infoWindow.view.setTranslationX(p.x - infoWindow.view.getWidth() / 2f);
			infoWindow.view.setTranslationY(p.y + infoWindow.yOffset - infoWindow.view.getHeight());
		}
	}
}
