/*
 * Three keys for the road module: road and its _sort and _detail variants.
 */
package com.zenbefen.android.factory.constants;

public class RoadApi {

	public static final String road = "road";
	
	public static final String road_sort = "road_sort";
	
	public static final String road_detail = "road_detail";
	

}
