package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK (not the real library): turns points on the map into pixels on
 * the MapView and back, by the Web Mercator projection (256-pixel world at zoom 0, doubling with
 * each zoom level) around the map's centre, which sits in the middle of the view.
 */
public class Projection {
	private final BaiduMap map;

	Projection(BaiduMap map) {
		this.map = map;
	}

	public Point toScreenLocation(LatLng latLng) {
		double[] p = world(latLng, map.zoom);
		double[] c = world(map.target, map.zoom);
		return new Point((int) Math.round(p[0] - c[0] + map.width() / 2.0),
				(int) Math.round(p[1] - c[1] + map.height() / 2.0));
	}

	public LatLng fromScreenLocation(Point point) {
		double[] c = world(map.target, map.zoom);
		double size = 256 * Math.pow(2, map.zoom);
		double x = c[0] + point.x - map.width() / 2.0;
		double y = c[1] + point.y - map.height() / 2.0;
		double lon = x / size * 360 - 180;
		double n = Math.PI - 2 * Math.PI * y / size;
		double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
		return new LatLng(lat, lon);
	}

	private static double[] world(LatLng ll, float zoom) {
		double size = 256 * Math.pow(2, zoom);
		double sin = Math.sin(Math.toRadians(ll.latitude));
		sin = Math.min(Math.max(sin, -0.9999), 0.9999);
		double x = (ll.longitude + 180) / 360 * size;
		double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
		return new double[] { x, y };
	}
}
