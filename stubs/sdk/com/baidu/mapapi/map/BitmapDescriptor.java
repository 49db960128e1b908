package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/**
 * Stand-in for the Baidu map SDK (not the real library): a marker image. It holds its own copy of
 * the picture (or none, when the source could not be read); a marker made from it keeps that
 * picture, so recycle() only lets go of the descriptor's hold.
 */
public class BitmapDescriptor {
	private Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** The picture, or null once recycled or when there was none. */
	Bitmap getBitmap() {
		return bitmap;
	}

	public void recycle() {
		bitmap = null;
	}
}
