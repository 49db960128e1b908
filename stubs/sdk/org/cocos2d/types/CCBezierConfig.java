// Stand-in for the cocos2d-android engine (not the real library).
package org.cocos2d.types;

/** The two control points and the end of a cubic bezier path. */
public class CCBezierConfig {
	public CGPoint controlPoint_1;
	public CGPoint controlPoint_2;
	public CGPoint endPosition;
}
