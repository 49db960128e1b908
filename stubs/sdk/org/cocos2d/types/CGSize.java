// Stand-in for the cocos2d-android engine (not the real library).
package org.cocos2d.types;

/** A width and a height. */
public class CGSize {
	public float width;
	public float height;

	public CGSize() {
	}

	public CGSize(float w, float h) {
		width = w;
		height = h;
	}

	public static CGSize make(float w, float h) {
		return new CGSize(w, h);
	}

	public static CGSize zero() {
		return new CGSize(0, 0);
	}

	public static CGSize getZero() {
		return new CGSize(0, 0);
	}
}
