package com.baidu.mapapi.map;

import android.os.Bundle;

/**
 * Stand-in for the Baidu map SDK (not the real library): something put on the map with
 * BaiduMap.addOverlay. It keeps its extra info, z index and visibility; remove() takes it off the
 * map, and its extra info can still be read afterwards.
 */
public abstract class Overlay {
	BaiduMap map;
	int zIndex;
	boolean visible = true;
	Bundle extraInfo;

	public void remove() {
		if (map != null) {
			map.removeOverlay(this);
			map = null;
		}
	}

	/** The bundle given as extra info (the same object, not a copy), or null. */
	public Bundle getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}
}
