// Stand-in for the cocos2d-android engine (not the real library).
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CCBezierConfig;
import org.cocos2d.types.CGPoint;

/** Moves the node along a cubic bezier from where it is when the step starts, through two control points, to an end point. */
public class CCBezierTo extends CCIntervalAction {
	private final CGPoint c1, c2, end;
	private CGPoint start;

	protected CCBezierTo(float d, CCBezierConfig c) {
		super(d);
		c1 = CGPoint.ccp(c.controlPoint_1.x, c.controlPoint_1.y);
		c2 = CGPoint.ccp(c.controlPoint_2.x, c.controlPoint_2.y);
		end = CGPoint.ccp(c.endPosition.x, c.endPosition.y);
	}

	public static CCBezierTo action(float d, CCBezierConfig c) {
		return new CCBezierTo(d, c);
	}

	public void startWithTarget(CCNode aTarget) {
		super.startWithTarget(aTarget);
		start = aTarget.getPosition();
	}

	protected void update(float t) {
		target.setPosition(bezier(start.x, c1.x, c2.x, end.x, t), bezier(start.y, c1.y, c2.y, end.y, t));
	}

	private static float bezier(float a, float b, float c, float d, float t) {
		float u = 1 - t;
		return u * u * u * a + 3 * u * u * t * b + 3 * u * t * t * c + t * t * t * d;
	}
}
