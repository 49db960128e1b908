// Stand-in for the cocos2d-android engine (not the real library).
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

/** Moves the node in a straight line from where it is when the step starts to an absolute point. */
public class CCMoveTo extends CCIntervalAction {
	private final CGPoint end;
	private CGPoint start;

	protected CCMoveTo(float d, CGPoint p) {
		super(d);
		end = CGPoint.ccp(p.x, p.y);
	}

	public static CCMoveTo action(float d, CGPoint p) {
		return new CCMoveTo(d, p);
	}

	public void startWithTarget(CCNode aTarget) {
		super.startWithTarget(aTarget);
		start = aTarget.getPosition();
	}

	protected void update(float t) {
		target.setPosition(start.x + (end.x - start.x) * t, start.y + (end.y - start.y) * t);
	}
}
