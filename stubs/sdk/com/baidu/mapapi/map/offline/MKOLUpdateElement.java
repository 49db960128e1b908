package com.baidu.mapapi.map.offline;

/**
 * Stand-in for the Baidu map SDK (not the real library): the state of a city's offline map on the
 * device: bytes stored (size) of the map's bytes (serversize), and the percentage (ratio).
 */
public class MKOLUpdateElement {
	public int cityID;
	public String cityName;
	public int size;
	public int serversize;
	public int ratio;
}
