package com.baidu.mapapi.map.offline;

import java.util.ArrayList;

/**
 * Stand-in for the Baidu map SDK (not the real library): a city (or province, or the whole
 * country) of the offline-map catalogue. cityType 0 is the country, 1 a province with its
 * childCities, 2 a city; size is the map's size in bytes.
 */
public class MKOLSearchRecord {
	public int cityID;
	public String cityName;
	public int size;
	public int cityType;
	public ArrayList<MKOLSearchRecord> childCities;
}
