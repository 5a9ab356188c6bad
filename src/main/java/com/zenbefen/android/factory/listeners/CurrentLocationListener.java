/*
 * Location callback base whose methods default to no-ops, so subclasses override only the results
 * they need.
 */
package com.zenbefen.android.factory.listeners;

import java.util.List;

public abstract class CurrentLocationListener {

	public void onReceiveLocationSuccess(String lat,String lon){};
	
	public void onReceiveLocationFail(){};
	
	public void onGetAccurateLocation(List<String> list,String city,String district){};

}
