package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

/**
 * Stand-in for the Baidu map SDK (not the real library): the description of a marker. The marker
 * takes the pictures of the icons when it is added, so the caller may clear the icon list and
 * recycle the descriptors afterwards.
 */
public class MarkerOptions extends OverlayOptions {
	private LatLng position;
	private BitmapDescriptor icon;
	private ArrayList<BitmapDescriptor> icons;
	private int period = 20;
	private int zIndex;
	private boolean draggable;
	private String title;
	private Bundle extraInfo;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions icons(ArrayList<BitmapDescriptor> icons) {
		this.icons = icons;
		return this;
	}

	/** Frames between two icons of an animated marker. */
	public MarkerOptions period(int period) {
		this.period = period;
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions extraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
		return this;
	}

	@Override
	Overlay newOverlay() {
		if (position == null) {
			throw new IllegalArgumentException("a marker needs a position");
		}
		ArrayList<Bitmap> pictures = new ArrayList<Bitmap>();
		if (icons != null && !icons.isEmpty()) {
			for (BitmapDescriptor d : icons) {
				pictures.add(d == null ? null : d.getBitmap());
			}
		} else if (icon != null) {
			pictures.add(icon.getBitmap());
		}
		Marker m = new Marker(position, pictures, period, draggable, title);
		m.zIndex = zIndex;
		m.extraInfo = extraInfo;
		return m;
	}
}
