package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK (not the real library): a point of interest found by a search.
 */
public class PoiInfo {
	public String name;
	public LatLng location;
}
