package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK (not the real library): the map of one MapView. It keeps the
 * map's state (centre, zoom, map type, buildings, the my-location layer and its data) and the
 * overlays put on it, and hands taps on the view to the listeners: a tap on a marker's picture to
 * the OnMarkerClickListener, any other tap to the OnMapClickListener, a long press to the
 * OnMapLongClickListener. Nothing is drawn.
 */
public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView view;
	LatLng target = new LatLng(39.915, 116.404);
	float zoom = 12;
	private int mapType = MAP_TYPE_NORMAL;
	private boolean buildingsEnabled = true;
	private boolean myLocationEnabled;
	private MyLocationConfiguration myLocationConfiguration;
	private MyLocationData myLocationData;
	private final ArrayList<Overlay> overlays = new ArrayList<Overlay>();
	private OnMapClickListener mapClickListener;
	private OnMapLongClickListener mapLongClickListener;
	private OnMarkerClickListener markerClickListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	int width() {
		return view.getWidth();
	}

	int height() {
		return view.getHeight();
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.target != null) {
			target = update.target;
		}
		zoom = update.zoom;
		view.invalidate();
	}

	public void setBuildingsEnabled(boolean enabled) {
		buildingsEnabled = enabled;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
	}

	/** In FOLLOWING or COMPASS mode of an enabled my-location layer this centres the map on it. */
	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
		if (myLocationEnabled && data != null && myLocationConfiguration != null
				&& myLocationConfiguration.locationMode != MyLocationConfiguration.LocationMode.NORMAL) {
			target = new LatLng(data.latitude, data.longitude);
		}
		view.invalidate();
	}

	public MyLocationData getLocationData() {
		return myLocationData;
	}

	public void setMapType(int type) {
		mapType = type;
		view.invalidate();
	}

	public int getMapType() {
		return mapType;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mapLongClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay o = options.newOverlay();
		o.map = this;
		overlays.add(o);
		view.invalidate();
		return o;
	}

	void removeOverlay(Overlay o) {
		overlays.remove(o);
		view.invalidate();
	}

	/** Stand-in only (for tests): the overlays now on the map, in the order they were added. */
	public List<Overlay> getOverlays() {
		return Collections.unmodifiableList(new ArrayList<Overlay>(overlays));
	}

	/** A tap at (x, y) on the view: the top visible marker under it, else the map. */
	void tap(int x, int y, int slop) {
		Marker hit = null;
		for (Overlay o : overlays) {
			if (!(o instanceof Marker) || !o.visible) {
				continue;
			}
			Marker m = (Marker) o;
			Point p = getProjection().toScreenLocation(m.getPosition());
			int[] size = m.size();
			// the picture stands on its point, centred above it
			boolean in = x >= p.x - size[0] / 2 - slop && x <= p.x + size[0] / 2 + slop
					&& y >= p.y - size[1] - slop && y <= p.y + slop;
			if (in && (hit == null || m.zIndex >= hit.zIndex)) {
				hit = m;
			}
		}
		if (hit != null && markerClickListener != null && markerClickListener.onMarkerClick(hit)) {
			return;
		}
		if (hit == null && mapClickListener != null) {
			mapClickListener.onMapClick(getProjection().fromScreenLocation(new Point(x, y)));
		}
	}

	void longPress(int x, int y) {
		if (mapLongClickListener != null) {
			mapLongClickListener.onMapLongClick(getProjection().fromScreenLocation(new Point(x, y)));
		}
	}
}
