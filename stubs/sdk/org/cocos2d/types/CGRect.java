// Stand-in for the cocos2d-android engine (not the real library).
package org.cocos2d.types;

/** A rectangle (origin and size). */
public class CGRect {
	public CGPoint origin = new CGPoint();
	public CGSize size = new CGSize();

	public CGRect set(float x, float y, float w, float h) {
		origin.x = x;
		origin.y = y;
		size.width = w;
		size.height = h;
		return this;
	}
}
