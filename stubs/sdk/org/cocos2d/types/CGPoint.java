// Stand-in for the cocos2d-android engine (not the real library).
package org.cocos2d.types;

/** A 2D point with public float fields. */
public class CGPoint {
	public float x;
	public float y;

	public CGPoint() {
	}

	public CGPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public static CGPoint ccp(float x, float y) {
		return new CGPoint(x, y);
	}

	public static CGPoint make(float x, float y) {
		return new CGPoint(x, y);
	}

	public static CGPoint zero() {
		return new CGPoint(0, 0);
	}

	public static CGPoint getZero() {
		return new CGPoint(0, 0);
	}

	public static CGPoint ccpAdd(CGPoint a, CGPoint b) {
		return new CGPoint(a.x + b.x, a.y + b.y);
	}

	public static float ccpDistance(CGPoint a, CGPoint b) {
		return (float) Math.hypot(a.x - b.x, a.y - b.y);
	}

	public static boolean equalToPoint(CGPoint a, CGPoint b) {
		return a.x == b.x && a.y == b.y;
	}
}
