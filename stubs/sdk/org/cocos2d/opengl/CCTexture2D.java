// Stand-in for the cocos2d-android engine (not the real library).
package org.cocos2d.opengl;

import java.io.InputStream;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;

import org.cocos2d.types.CGSize;

/**
 * An image from the app's assets, known by its path and pixel size (read with BitmapFactory,
 * bounds only). A missing or unreadable file gives a 64x64 texture and a log line. Nothing is
 * uploaded to GL.
 */
public class CCTexture2D {
	public static final int DEFAULT_SIZE = 64;

	private final String path;
	private float width = DEFAULT_SIZE;
	private float height = DEFAULT_SIZE;

	public CCTexture2D(Context context, String path) {
		this.path = path;
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		try {
			InputStream in = context.getAssets().open(path);
			try {
				BitmapFactory.decodeStream(in, null, o);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			o.outWidth = 0;
		}
		if (o.outWidth > 0 && o.outHeight > 0) {
			width = o.outWidth;
			height = o.outHeight;
		} else {
			Log.w("CCTexture2D", "cannot read asset " + path + ", using " + DEFAULT_SIZE + "x" + DEFAULT_SIZE);
		}
	}

	public String getPath() {
		return path;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public CGSize getContentSize() {
		return CGSize.make(width, height);
	}
}
