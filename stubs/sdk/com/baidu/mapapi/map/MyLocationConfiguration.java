package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK (not the real library): how the my-location layer shows. In
 * FOLLOWING and COMPASS mode each new my-location data centres the map on it.
 */
public class MyLocationConfiguration {

	public enum LocationMode {
		NORMAL, FOLLOWING, COMPASS
	}

	final LocationMode locationMode;
	final boolean enableDirection;
	final BitmapDescriptor customMarker;

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
		this.locationMode = mode;
		this.enableDirection = enableDirection;
		this.customMarker = customMarker;
	}
}
