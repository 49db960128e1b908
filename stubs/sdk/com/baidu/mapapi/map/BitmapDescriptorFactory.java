package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.mapapi.SDKInitializer;

/**
 * Stand-in for the Baidu map SDK (not the real library): makes marker images from a resource, a
 * file or a bitmap. Each descriptor holds a copy, so the caller may recycle or reuse its source.
 * A resource or file that cannot be read gives a descriptor without a picture.
 */
public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		Bitmap b = null;
		if (resourceId != 0) {
			b = BitmapFactory.decodeResource(SDKInitializer.getContext().getResources(), resourceId);
		}
		return new BitmapDescriptor(b);
	}

	public static BitmapDescriptor fromPath(String absolutePath) {
		return new BitmapDescriptor(BitmapFactory.decodeFile(absolutePath));
	}

	public static BitmapDescriptor fromBitmap(Bitmap image) {
		Bitmap copy = null;
		if (image != null && !image.isRecycled()) {
			copy = image.copy(image.getConfig() != null ? image.getConfig() : Bitmap.Config.ARGB_8888, false);
		}
		return new BitmapDescriptor(copy);
	}
}
