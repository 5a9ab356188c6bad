/*
 * Receives the result of GPS.request, which is null on failure.
 */
package com.zenbefen.android.factory.location;

import com.baidu.location.BDLocation;

public interface OnGetLocation {

	void getLocation(BDLocation location);
}
