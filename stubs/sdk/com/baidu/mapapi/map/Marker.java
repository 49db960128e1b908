package com.baidu.mapapi.map;

import android.graphics.Bitmap;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK (not the real library): a marker at a point, with its pictures
 * (one, or the frames of an animation shown every period frames), title and drag flag. A tap on
 * its picture on the MapView reaches BaiduMap's OnMarkerClickListener.
 */
public class Marker extends Overlay {
	/** Size of the tap area of a marker without a picture, in pixels. */
	static final int PLAIN_SIZE = 32;

	private final LatLng position;
	private final List<Bitmap> icons;
	final int period;
	final boolean draggable;
	final String title;

	Marker(LatLng position, List<Bitmap> icons, int period, boolean draggable, String title) {
		this.position = position;
		this.icons = new ArrayList<Bitmap>(icons);
		this.period = period;
		this.draggable = draggable;
		this.title = title;
	}

	public LatLng getPosition() {
		return position;
	}

	/** Width and height of the tap area: the first picture's, or a plain square. */
	int[] size() {
		for (Bitmap b : icons) {
			if (b != null) {
				return new int[] { b.getWidth(), b.getHeight() };
			}
		}
		return new int[] { PLAIN_SIZE, PLAIN_SIZE };
	}
}
