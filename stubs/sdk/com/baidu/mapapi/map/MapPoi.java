package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK (not the real library): a point of interest on the map. The
 * stand-in draws no map and so has no points of interest to hand a click on.
 */
public class MapPoi {
}
