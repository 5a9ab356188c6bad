// Stand-in for the Baidu map SDK's Overlay: something added to a BaiduMap, shown by its view.
package com.baidu.mapapi.map;

import android.view.View;

public abstract class Overlay {
	View view;
}
