// Stand-in for the Baidu map SDK's MapView (a renderer): a plain FrameLayout with no map tiles that
// shows what is added to its BaiduMap (marker icons, the info window) at their projected places.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context) {
		super(context);
		setBackgroundColor(0xFFE8E4DA);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFE8E4DA);
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * These lifecycle calls do nothing here; the real view pauses, resumes and frees its map
	 * renderer in them.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		map.place();
	}
}
